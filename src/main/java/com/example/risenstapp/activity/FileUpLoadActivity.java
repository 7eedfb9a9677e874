package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.risenstapp.R;
import com.example.risenstapp.adapter.FileUpLoadAdapter;
import com.example.risenstapp.model.FileDesc;
import com.example.risenstapp.view.HeadBar;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 本地文件选择：浏览存储卡目录，勾选文件后点"确定"，
 * 以广播"com.uploadFile"送出选中的文件路径(filesPath，多个用@@@连接)
 */
public class FileUpLoadActivity extends BaseActivity {

	private FileUpLoadAdapter adapter;
	// 已勾选的文件，切换目录后仍保留
	private Set<String> selected = new LinkedHashSet<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_upload);
		HeadBar headBar = (HeadBar) findViewById(R.id.headBar);
		headBar.setTitle("选择文件");
		headBar.setLeftText("返回");
		headBar.setBackIsHide(false);
		headBar.setTvRightText("确定");
		headBar.setRightIsHide(false);
		headBar.setHeadBarOnclick(this);

		adapter = new FileUpLoadAdapter(this);
		ListView lvFiles = (ListView) findViewById(R.id.lvFiles);
		lvFiles.setAdapter(adapter);
		lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the current path, row 1 is "Back" when a parent exists, and directory
				// entries follow.
				FileDesc fd = adapter.filelist.get(position);
				File file = new File(fd.getFilePath());
				if (file.isDirectory()) {
					// 第一行"当前路径"不跳转
					if (position > 0 && file.canRead()) {
						showDir(file);
					}
				} else if (file.canRead()) {
					fd.setChecked(!fd.isChecked());
					adapter.notifyDataSetChanged();
				}
			}
		});
		showDir(Environment.getExternalStorageDirectory());
	}

	/**
	 * 列出目录：当前路径、返回上级(Back)，然后是目录下的文件夹和文件(按名称排序)
	 */
	private void showDir(File dir) {
		// This must run before the list is cleared, or the ticks made in the current directory are
		// lost.
		keepChecked();
		adapter.filelist.clear();
		adapter.filelist.add(new FileDesc("当前路径:" + dir.getPath(), dir.getPath()));
		// The root directory has no parent, so it gets no "Back" row.
		if (dir.getParentFile() != null) {
			adapter.filelist.add(new FileDesc("Back", dir.getParent()));
		}
		// listFiles returns null for an unreadable directory, which then shows only the header
		// rows.
		File[] files = dir.listFiles();
		if (files != null) {
			// File's natural order compares full paths, so folders and files are mixed in one
			// order.
			Arrays.sort(files);
			for (File f : files) {
				FileDesc fd = new FileDesc(f.getName(), f.getPath());
				fd.setChecked(selected.contains(f.getPath()));
				adapter.filelist.add(fd);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void keepChecked() {
		for (FileDesc fd : adapter.filelist) {
			// Header rows point at directories and are skipped. Unticking a file removes it from
			// the set.
			if (new File(fd.getFilePath()).isFile()) {
				if (fd.isChecked()) {
					selected.add(fd.getFilePath());
				} else {
					selected.remove(fd.getFilePath());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tvBack) {
			finish();
		} else if (v.getId() == R.id.ivRight) {
			// This picks up ticks made in the directory now shown before the set is read.
			keepChecked();
			if (selected.isEmpty()) {
				toast("请选择文件");
				return;
			}
			StringBuilder filesPath = new StringBuilder();
			for (String path : selected) {
				// Two files give "a@@@b", and one file gives just its path.
				if (filesPath.length() > 0) {
					filesPath.append("@@@");
				}
				filesPath.append(path);
			}
			Intent intent = new Intent("com.uploadFile");
			intent.putExtra("filesPath", filesPath.toString());
			// Only receivers registered for "com.uploadFile" get the paths.
			sendBroadcast(intent);
			finish();
		}
	}
}
