/*
 * Shows one file received in a message: its name, sender, time and a type icon, all taken from
 * intent extras. One button either opens the local copy under external storage "/AndroidMobile/"
 * or starts FileService to download it. The button's label acts as the state: bindView sets "打开"
 * when the file already exists, and broadcasts with action "ServiceSend" update it with download
 * progress. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.lorvinia.mainfun.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.service.FileService;
import com.lorvinia.view.TCHeadBar;

import java.io.File;

/**
 * 消息-文件信息
 */
public class FileManagerActivity extends TCComActivity {
	ImageView ivType;	//文件类型
	TCHeadBar headBar;
	TextView tvFileName, tvSendName, tvSendTime;	//文件名，发送人，发送时间
	Button btnAction;	//打开或下载文件
	String sendName, sendTime, sendId;
	String fileName, fileSize, fileUrl;
	/**
	 * Set from getIntent in onCreate; init and bindView read their extras from it.
	 */
	Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiti_filemanager);
		intent = getIntent();

		// init must run first, because bindView writes into the views that init looks up.
		init();
		bindView();
		//注册广播
		registerReceiver(broadcastReceiver, new IntentFilter("ServiceSend"));
	}

	/**
	 * 初始化
	 */
	private void init() {
		headBar = (TCHeadBar) findViewById(R.id.headBar);
		headBar.setTitle("");
		headBar.getImgRight().setVisibility(View.INVISIBLE);
		headBar.getBtnBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ivType = (ImageView) findViewById(R.id.ivType);
		tvFileName = (TextView) findViewById(R.id.tvFileName);
		tvSendName = (TextView) findViewById(R.id.tvSendName);
		tvSendTime = (TextView) findViewById(R.id.tvSendTime);
		btnAction = (Button) findViewById(R.id.btnAction);
		btnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label decides the action. bindView or the progress receiver sets "打开" once
				// the local file exists.
				if (btnAction.getText().toString().contains("打开")) {// 如果是打开文件
					String strHz = "";
					// Takes the extension with its dot, lowercased; for example, "Report.PDF"
					// gives ".pdf", and a name without a dot gives "".
					if (fileName.lastIndexOf(".") != -1) {
						strHz = fileName.substring(fileName.lastIndexOf("."), fileName.length()).toLowerCase();
					}
					// A null intent from openDonwload leads to the "cannot open" toast below.
					Intent intent = openDonwload(Environment.getExternalStorageDirectory() + "/AndroidMobile/" + fileName, strHz);
					if (intent == null) {
						Toast.makeText(FileManagerActivity.this, "该文件无法打开", Toast.LENGTH_SHORT).show();
					} else {
						startActivity(intent);
					}
				} else {// 如果是下载
					Intent intent = new Intent(FileManagerActivity.this, FileService.class);
					intent.putExtra("fileName", fileName);// 文件名称name
					intent.putExtra("filePath", fileUrl);// 服务端文件路径
					intent.putExtra("fileType", "download");// 服务执行操作
					intent.putExtra("mapIndex", 0);
					startService(intent);
				}
			}
		});

		//根据configCode设置界面颜色
		if(intent.hasExtra("configCode")){
			// Only the value 10036 switches the head bar and button to red01; any other value, or
			// no extra, keeps the layout colours.
			if(intent.getIntExtra("configCode", 0) == 10036){
				headBar.setHeadBarBackground(getResources().getColor(R.color.red01));
				btnAction.setBackgroundColor(getResources().getColor(R.color.red01));
			}
		}
	}

	private void bindView() {
		sendName = intent.getStringExtra("sendName");
		sendTime = intent.getStringExtra("sendTime");
		sendId = intent.getStringExtra("sendId");
		fileName = intent.getStringExtra("fileName");
		if (fileName != null) {
			// Keeps only the last path segment; for example, "a/b/c.doc" becomes "c.doc".
			fileName = new File(fileName).getName();
		}
		fileSize = intent.getStringExtra("fileSize");
		fileUrl = intent.getStringExtra("fileUrl");

		tvFileName.setText(fileName);
		// The "" + turns a missing extra into the text "null" instead of passing null.
		tvSendName.setText("" + sendName);
		tvSendTime.setText("" + sendTime);
		ivType.setImageResource(getImgId(fileName));

		String sdkFilePath = Environment.getExternalStorageDirectory() + "/AndroidMobile/" + fileName;
		File file = new File(sdkFilePath);
		// When no local copy exists, the button keeps its label from the layout, so a click starts
		// a download.
		if (file.exists()) {// 如果文件已经下载则为打开文件
			btnAction.setText("打开");
		}
	}

	/**
	 * 根据文件类型返回对应图标
	 */
	private int getImgId(String s) {
		int id = R.mipmap.ico_filed;
		// Keeps the text after the last dot. With no dot, lastIndexOf gives -1 and the +1 makes it
		// 0, so the whole name is compared. The checks are case-sensitive, so "DOC" falls back to
		// ico_filed.
		s = s.substring(s.lastIndexOf(".") + 1, s.length());
		if (s.equals("docx") | s.equals("doc")) {
			id = R.mipmap.bg_filew;
		} else if (s.equals("xls")) {
			id = R.mipmap.bg_filex;
		} else if (s.equals("ppt") || s.equals("pptx")) {
			id = R.mipmap.bg_filep;
		} else if (s.equals("log") | s.equals("txt")) {
			id = R.mipmap.bg_filex;
		} else if (s.equals("zip") | s.equals("rar")) {
			id = R.mipmap.ico_filez;
		}
		return id;
	}

	/**
	 * 获取广播数据
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only "ServiceProgressBar" messages are handled. For example, a progress of 42 shows
			// "下载中(42%)", and 100 or more switches the label to "打开".
			String type = intent.getStringExtra("type");// 获取消息类型;
			if (type.equals("ServiceProgressBar")) {// 更新进度条
				int pro = intent.getIntExtra("progress", 0);// 获取广播中的进度值;
				if (pro < 100) {
					btnAction.setText("下载中(" + pro + "%)");
				} else {
					btnAction.setText("打开");
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(broadcastReceiver);
	}
}
