package com.example.risenstapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.TCApplication;
import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.UploadFile;
import com.example.risenstapp.view.camera.CameraContainer;
import com.example.risenstapp.view.camera.CameraView;
import com.lorvinia.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanningPictureActivity extends BaseActivity implements CameraContainer.TakePictureListener, View.OnClickListener {
	private TextView tvFileSize;
	private ImageView imgBack;
	private Handler handler;
	private String action;
	private String reqUrl;
	private UploadFile uploadFile;
	private UpLoadBroadcastReceiver upLoadBroadcastReceiver;
	private CameraContainer mContainer;
	private ActionUtil actionUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanning_picture_activity);
		init();
		initSurfaceView();
		handler = new Handler();
		// Takes the first picture automatically after 3 seconds; later pictures are triggered by
		// upload results in the receiver.
		handler.postDelayed(mRunnable, 3000);
	}

	private void initSurfaceView() {
		mContainer = (CameraContainer) findViewById(R.id.container);
		mContainer.setFlashMode(CameraView.FlashMode.OFF);
		mContainer.setRootPath(TCApplication.photoPath);
	}

	private void init() {
		tvFileSize = (TextView) findViewById(R.id.tv_file_size);
		imgBack = (ImageView) findViewById(R.id.iv_back);
		action = getIntent().getStringExtra("action");

		uploadFile = new UploadFile(this);
		actionUtil=new ActionUtil(this);
		// The last piece of the action that contains "http" becomes the callback url; if none
		// does, reqUrl stays null and onReceive throws.
		String[] str = actionUtil.subTxtArray(action);
		for (String string : str) {
			if (string.contains("http")) {
				reqUrl = string;
			}
		}
		imgBack.setOnClickListener(this);
		upLoadBroadcastReceiver = new UpLoadBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.submitReturnState");
		registerReceiver(upLoadBroadcastReceiver, intentFilter);

	}

	/** 保存图片至SD卡 */
	private void saveToSDCard(byte[] data) throws IOException {
		String filename = FileUtils.setFileName() + ".jpg"; // 照片命名
		File file = new File(TCApplication.photoPath, filename); // 建立文件对象
		FileOutputStream outputStream = new FileOutputStream(file); // 建立文件输出流会自动建立文件
		outputStream.write(data); // 写入sd卡中
		outputStream.close();
		// Uploads after the stream is closed, so the file is completely written.
		uploadFile.uploadFile(file.getPath(), MyApplication.UPLOADFILE, tvFileSize);
	}

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			mContainer.takePicture(ScanningPictureActivity.this);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the callback stops a pending capture from running after the activity has been
		// destroyed.
		handler.removeCallbacks(mRunnable);
		if (upLoadBroadcastReceiver != null) {
			unregisterReceiver(upLoadBroadcastReceiver);
		}
	}

	@Override
	public void onTakePictureEnd(Bitmap bm, String filePath) {
		uploadFile.uploadFile(filePath, MyApplication.UPLOADFILE, tvFileSize);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}

	}

	class UpLoadBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The upload outcome is read from the text UploadFile writes into tvFileSize, so these
			// literal strings have to match that text exactly.
			String state = tvFileSize.getText().toString();
			if (state.equals("上传成功")) {
				String onChange = "";
				if (reqUrl.contains("http")) {
					onChange = reqUrl;
					if (onChange.contains("this.filePath")) {
						// The path of the uploaded picture is put into the callback url in place
						// of the placeholder.
						onChange = onChange.replace("this.filePath", MyApplication.onePicPath);
					}
				}

				if (!TextUtils.isEmpty(onChange)) {
					onChange = getHttpUrl(onChange);
					new StringRequestUtil(ScanningPictureActivity.this, onChange, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.e("debug", "response -> " + response);
							boolean isTrue = false;
							if (response.contains("true")) {
								isTrue = true;
							}
							// The reply counts as success only if it contains "true" and is not an
							// HTML page; any other reply triggers a new capture.
							if (!response.contains("html") & isTrue) {
								try {
									// finish() does not stop this method, so the JSON is still
									// parsed and the video action still runs afterwards.
									finish();
									JSONObject jsonObject = new JSONObject(response);
									if (jsonObject.has("imgUrl")) {
										String videoUrl=jsonObject.get("imgUrl").toString();
										if (!TextUtils.isEmpty(videoUrl)) {
											videoUrl="openWebView('视频播放','"+videoUrl+"')";
											actionUtil.setOnclick(videoUrl);
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								mContainer.takePicture(ScanningPictureActivity.this);
							}
						}

					});
				}
			} else if (state.equals("上传失败") || state.equals("请求服务器错误") || state.equals("网络错误,请检查您的网络") || state.equals("文件写入错误")
					|| state.equals("上传错误")) {
				// Each of the listed upload failures triggers a retry by taking a new picture; any
				// other status text is ignored.
				mContainer.takePicture(ScanningPictureActivity.this);
			}
		}
	}

	@Override
	public void onAnimtionEnd(Bitmap bm, boolean isVideo) {

	}

}
