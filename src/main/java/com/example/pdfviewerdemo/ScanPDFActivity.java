package com.example.pdfviewerdemo;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.util.DownLoadFile;
import com.example.risenstapp.view.HeadBar;

import java.io.File;

/**
 * 本地PDF查看(filePaths为已下载的本地文件路径)。
 * 这是PDF阅读器的替身：阅读器(文档渲染引擎)无法获得，这里只显示文件名和大小，并可用手机上的其他应用打开该文件。
 */
public class ScanPDFActivity extends BaseActivity {

	/**
	 * When the extra is absent this holds the text "null" rather than null, so new File(...) and
	 * the open button never receive a null path.
	 */
	private String filePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_document);
		filePath = String.valueOf(getIntent().getStringExtra("filePaths"));
		File file = new File(filePath);
		HeadBar headBar = (HeadBar) findViewById(R.id.headBar);
		headBar.setTitle(file.getName());
		headBar.setLeftText("返回");
		headBar.setBackIsHide(false);
		headBar.setRightIsHide(true);
		headBar.setHeadBarOnclick(this);
		((TextView) findViewById(R.id.tvFileName)).setText(file.getName());
		((TextView) findViewById(R.id.tvFileSize)).setText(file.exists()
				? Formatter.formatFileSize(this, file.length()) : "文件不存在");
		findViewById(R.id.btnOpen).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tvBack) {
			finish();
		} else if (v.getId() == R.id.btnOpen) {
			// Opening is left to DownLoadFile, which is given the same local path that the labels
			// show.
			new DownLoadFile(this).openDonwload(filePath);
		}
	}
}
