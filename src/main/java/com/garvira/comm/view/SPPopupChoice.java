package com.garvira.comm.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.garvira.comm.utils.SPFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 单选列表与文件选择框
 */
public class SPPopupChoice {
	/**
	 * For singleChoice, which is the item index. For choiceFile, which is the row in the current
	 * listing, counting "..", and text is the absolute path.
	 */
	public interface SPChoiceCallback {
		void OnPopupChoicedIndex(int which, CharSequence text);
	}

	/**
	 * 单选列表，选中即关闭并回调所选序号和文字。
	 */
	public static AlertDialog singleChoice(Context context, String title, final String[] items, int checked,
										   final SPChoiceCallback callback) {
		return new AlertDialog.Builder(context, SPPopup.theme())
				.setTitle(title)
				.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The dialog is dismissed before the callback runs.
						callback.OnPopupChoicedIndex(which, items[which]);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * 从SD卡根目录开始浏览，列出子目录和指定后缀的文件；选中文件后回调其绝对路径。
	 */
	public static void choiceFile(Context context, String[] suffixes, SPChoiceCallback callback) {
		String root = SPFileUtil.getSdCardPath();
		// When no SD card path is known, browsing starts at the filesystem root.
		browse(context, new File(root == null ? "/" : root), suffixes, callback);
	}

	private static void browse(final Context context, final File dir, final String[] suffixes,
							   final SPChoiceCallback callback) {
		final List<File> files = new ArrayList<File>();
		final List<String> names = new ArrayList<String>();
		// The ".." row always comes first, except at the root, where getParentFile is null.
		if (dir.getParentFile() != null) {
			files.add(dir.getParentFile());
			names.add("..");
		}
		// listFiles returns null for a directory that can't be read; then only ".." is listed.
		File[] list = dir.listFiles();
		if (list != null) {
			// Entries sort by File's natural order, with directories and files mixed together.
			Arrays.sort(list);
			for (File f : list) {
				if (f.isDirectory()) {
					files.add(f);
					names.add(f.getName() + "/");
				} else {
					String lname = f.getName().toLowerCase(Locale.ENGLISH);
					for (String suffix : suffixes) {
						// The match ignores case, so "A.PDF" matches ".pdf". Without the dot,
						// "pdf" would also match "xpdf".
						if (lname.endsWith(suffix.toLowerCase(Locale.ENGLISH))) {
							files.add(f);
							names.add(f.getName());
							break;
						}
					}
				}
			}
		}
		new AlertDialog.Builder(context, SPPopup.theme())
				.setTitle(dir.getAbsolutePath())
				.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File f = files.get(which);
						if (f.isDirectory()) {
							// Each directory level opens a new dialog.
							browse(context, f, suffixes, callback);
						} else {
							callback.OnPopupChoicedIndex(which, f.getAbsolutePath());
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
