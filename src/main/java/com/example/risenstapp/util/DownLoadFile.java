package com.example.risenstapp.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.example.risenstapp.R;
import com.lorvinia.TCComActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 附件下载：在子线程下载到本地下载目录，用广播"com.download"报告进度
 * （double "data" 为0~1的进度，"fileUrl" 为本地文件路径；data为1表示下载完成）
 */
public class DownLoadFile {

	private Context context;
	/**
	 * Bound to the main looper, so the failure Toast can be shown from the download thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public DownLoadFile(Context context) {
		this.context = context;
	}

	/**
	 * @param fileSize 服务器给的大小文字（如"12kb"、"1.5MB"），只在响应没有Content-Length时用来算进度
	 */
	public void donwloadFile(final String url, final String fileName, final String fileSize) {
		new Thread() {
			@Override
			public void run() {
				File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
				// 只取文件名部分，文件不会写到下载目录之外
				File file = new File(dir, new File(fileName).getName());
				try {
					dir.mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// getContentLength is -1 when the response has no length. The size text is
					// then used, and if it cannot be read either, no progress is sent until the
					// end.
					long length = conn.getContentLength();
					if (length <= 0) {
						length = toBytes(fileSize);
					}
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buf = new byte[10 * 1024];
					long count = 0;
					int percent = 0;
					int ch;
					while ((ch = is.read(buf)) != -1) {
						fos.write(buf, 0, ch);
						count += ch;
						// 进度按整百分比变化时才广播，下载完成（1）只在文件写完后广播一次
						if (length > 0 && count * 100 / length > percent && count < length) {
							percent = (int) (count * 100 / length);
							sendProgress((double) count / length, file.getPath());
						}
					}
					fos.close();
					is.close();
					conn.disconnect();
					// 1 is always sent once after the file is closed, even when the total size was
					// unknown.
					sendProgress(1, file.getPath());
				} catch (IOException e) {
					e.printStackTrace();
					// On failure no broadcast is sent and a partial file may remain.
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	private void sendProgress(double data, String path) {
		Intent intent = new Intent("com.download");
		intent.putExtra("data", data);
		intent.putExtra("fileUrl", path);
		context.sendBroadcast(intent);
	}

	// "12kb" -> 12288，"1.5MB" -> 1572864，"300" -> 300；无法识别时返回-1
	private static long toBytes(String fileSize) {
		// Matches the whole text in lower case: a number with optional decimals, optional spaces,
		// an optional k/m/g and an optional b. A null size becomes "null", which fails, so -1 is
		// returned.
		Matcher m = Pattern.compile("([0-9]+(?:\\.[0-9]+)?)\\s*([kmg]?)b?")
				.matcher(String.valueOf(fileSize).trim().toLowerCase());
		if (!m.matches()) {
			return -1;
		}
		String unit = m.group(2);
		// The power of 1024 is 0 with no unit, 1 for k, 2 for m and 3 for g.
		return (long) (Double.parseDouble(m.group(1)) * Math.pow(1024, unit.equals("") ? 0 : "kmg".indexOf(unit) + 1));
	}

	/**
	 * 按文件类型（MIME）用手机上的应用打开本地文件
	 */
	public void openDonwload(String path) {
		// The extension is the text after the last "." in the path. If there is no dot, the whole
		// path is used.
		Intent intent = TCComActivity.openDonwload(path, path.substring(path.lastIndexOf(".") + 1));
		if (intent != null) {
			try {
				context.startActivity(intent);
				return;
			} catch (ActivityNotFoundException e) {
				// 手机上没有能打开该类型的应用
			}
		}
		Toast.makeText(context, "该文件无法打开", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 按扩展名返回文件图标的资源id
	 */
	public int getMIMEType(String fileName) {
		String name = String.valueOf(fileName).toLowerCase();
		// With no dot the whole name is taken as the extension, which matches nothing and falls
		// through to text_icon.
		String end = name.substring(name.lastIndexOf(".") + 1);
		if (end.equals("doc") || end.equals("docx") || end.equals("wps")) {
			return R.mipmap.word;
		} else if (end.equals("xls") || end.equals("xlsx")) {
			return R.mipmap.excel;
		} else if (end.equals("ppt") || end.equals("pptx")) {
			return R.mipmap.ppt;
		} else if (end.equals("pdf")) {
			return R.mipmap.pdf;
		} else if (end.equals("txt") || end.equals("log")) {
			return R.mipmap.txt;
		} else if (end.equals("zip") || end.equals("rar") || end.equals("7z")) {
			return R.mipmap.rar;
		} else if (end.equals("apk")) {
			return R.mipmap.apk_icon;
		} else if (end.equals("jpg") || end.equals("jpeg") || end.equals("png") || end.equals("gif") || end.equals("bmp")) {
			return R.mipmap.picture_icon;
		} else if (end.equals("mp3") || end.equals("amr") || end.equals("wav") || end.equals("m4a") || end.equals("aac")) {
			return R.mipmap.audio_icon;
		}
		return R.mipmap.text_icon;
	}
}
