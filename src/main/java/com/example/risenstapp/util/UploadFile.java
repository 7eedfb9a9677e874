/*
 * Uploads one file at a time as multipart/form-data from a worker thread, saving it on the server
 * under "/<time>/<name>". It reports progress and outcome through MyHandler, which updates an
 * optional TextView and sends broadcasts. After each successful upload the server path is appended
 * to the static MyApplication.filePath or voicePath, joined with "@@@". One instance's time value
 * is shared by all its uploads, so they land in the same folder.
 */
package com.example.risenstapp.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.activity.ReportEvaluationActivity;
import com.example.risenstapp.view.CustomXmlListView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/*
 * 上传文件，每个UploadFile实例以时间戳作为保存目录，
 * 每次上传文件占用一个文件夹
 */
public class UploadFile {

	Context mContext;
	/**
	 * Folder name used for every upload from this instance, both in savePath and in the recorded
	 * paths.
	 */
	public String time="";
	/**
	 * Created during construction, so messages are handled on the constructing thread's Looper;
	 * construct on the UI thread so the TextView updates are allowed.
	 */
	MyHandler mHandler=new MyHandler();
	/**
	 * Resets the shared path strings so that uploads from this instance start a fresh "@@@" list.
	 */
	public UploadFile(Context context){
		mContext=context;
		Date date=new Date();
		SimpleDateFormat sf=new SimpleDateFormat("yyyyMMddHHmmss");
		Random r=new Random(date.getTime());
		// The 14-digit timestamp is followed by a number from 1000 to 10000 appended as text;
		// r.nextInt(10) returning 2 appends "3000".
		time=sf.format(date)+(r.nextInt(10)+1)*1000;
		MyApplication.filePath="";
		MyApplication.voicePath="";
		MyApplication.onePicPath="";
	}
	
	/**
	 * textView may be null; it then gets no progress, and only success produces a broadcast.
	 */
	public void uploadFile(final String uploadFile, final String uploadUrl, final TextView textView){
		new Thread() {
			@Override
			public void run() {
				try {
					Log.i("time", time+"");
					File targetFile;
					URL url = new URL(uploadUrl);
					// 压缩图片
					if (MyApplication.CONFIGCODE==10001) {
						// Matches ".jpg" or ".png" anywhere in the path, not only at the end.
						if (uploadFile.contains(".jpg") || uploadFile.contains(".png")) {
							targetFile = new File(
									"/sdcard/newpic_" + new File(uploadFile).getName());
							if (targetFile.exists()) {
								targetFile.delete();
							}
							BitmapFactory.Options o=new BitmapFactory.Options();
							// inSampleSize 2 halves each dimension, so a 4000x3000 image decodes
							// as 2000x1500 and is written as PNG under the new name.
							o.inSampleSize=2;
							Bitmap bm = BitmapFactory.decodeFile(uploadFile, o);
							FileOutputStream fos = new FileOutputStream(
									targetFile);
							if (bm.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
								fos.flush();
								fos.close();
							}
						} else {
							targetFile = new File(uploadFile);
						}
					}else {
						targetFile = new File(uploadFile);
					}
 


					Log.i("url",uploadUrl);
					Log.d("targetFile",targetFile.length()+"");
	
					// Must match both the Content-Type header and every delimiter written into the
					// body.
					String BOUNDARY = "---------7d4a6d158c9"; // 定义数据分隔线
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST"); // Post方式
					conn.setRequestProperty("connection", "Keep-Alive");
					conn.setRequestProperty("user-agent",
							"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
					conn.setRequestProperty("Charsert", "UTF-8");
					conn.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=" + BOUNDARY);
					// 设置 超时时间以及连接时间，防止连接不到服务器会卡在那
					conn.setReadTimeout(30*1000);
					conn.setConnectTimeout(30*1000);
					conn.connect();

					OutputStream out = new DataOutputStream(
							conn.getOutputStream());
					byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n")
							.getBytes();// 定义最后数据分隔线，即--加上BOUNDARY再加上--。

					// Body layout: a "savePath" field holding "/time/name", then the "risenUpload"
					// file part header, the raw file bytes, a CRLF and the closing delimiter.
					StringBuilder sb = new StringBuilder();
					sb.append("--");
					sb.append(BOUNDARY);
					sb.append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"savePath\"");
					sb.append("\r\n");
					sb.append("\r\n");
					sb.append("/" + time + "/" + targetFile.getName());
					sb.append("\r\n");

					sb.append("--");
					sb.append(BOUNDARY);
					sb.append("\r\n");
					
					sb.append("Content-Disposition: form-data;name=\"risenUpload\";filename=\""
							+ targetFile.getName() + "\"\r\n");
					
					sb.append("Content-Type:application/octet-stream\r\n\r\n");
					Log.i("urldata", sb.toString());
					byte[] data = sb.toString().getBytes("UTF-8");
					out.write(data);

					DataInputStream in = new DataInputStream(
							new FileInputStream(targetFile));
					int bytes = 0;
					byte[] bufferOut = new byte[1024];
					double uploadToal=0;
					double fLength=targetFile.length();
					Long time1= Calendar.getInstance().getTimeInMillis();
					while ((bytes = in.read(bufferOut)) != -1) {
						out.write(bufferOut, 0, bytes);
						uploadToal+=bytes*1.0;
						double p=uploadToal/fLength;
						
						// Rounds the ratio to two decimals, so 0.996 formats as "1.00" and reports
						// 100, while 0.5 formats as ".50" and reports 50.
						DecimalFormat df=new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));
						p=Float.parseFloat(df.format(p));
						Long time2=Calendar.getInstance().getTimeInMillis();
						// 每隔2秒或上传完成时通知进度
						if((time2-time1)>2*1000||(int)(p*100)>=100){
							time1=time2;
							Message msg=mHandler.obtainMessage();
							msg.obj=textView;
							msg.what=200;
							msg.arg1=(int)(p*100);
							mHandler.sendMessage(msg);
						}
					}
					// Ends the file part; the closing delimiter must follow it.
					out.write("\r\n".getBytes()); // 多个文件时，二个文件之间加入这个
					in.close();
					out.write(end_data);
					out.flush();
					out.close();

					Map<String, List<String>> m = conn.getHeaderFields();
					for (Map.Entry<String, List<String>> entry : m.entrySet()){
						System.out.println(entry.getKey() + " = " + entry.getValue());
					}

					// Maps the status to a handler code: 500 gives 2, 404 gives 3, 200 gives 0,
					// any other status with an error stream gives 4, and anything else gives 5. An
					// exception anywhere gives 1.
					if(conn.getResponseCode()==500){
						Message msg=new Message();
						msg.what=2;
						msg.obj=textView;
						mHandler.sendMessage(msg);

						
					}else if(conn.getResponseCode()==404){
						Message msg=new Message();
						msg.what=3;
						msg.obj=textView;
						mHandler.sendMessage(msg);

						
					
					}else if(conn.getResponseCode()==200){
						// A name containing ".mp3" is recorded only in voicePath. Other files are
						// recorded in filePath and onePicPath, and count as an attachment only
						// when a TextView was given.
						if (targetFile.getName().contains(".mp3")) {
							if (MyApplication.voicePath.equals("")) {
								MyApplication.voicePath = MyApplication.voicePath +time + "/" +targetFile.getName();
							}else {
								MyApplication.voicePath = MyApplication.voicePath + "@@@" +time + "/" +targetFile.getName();
							}
						}else {
							if (textView!=null) {
								// 为了计数附件个数
								++CustomXmlListView.attachment;
								++ReportEvaluationActivity.attachment;
							}
							
							// 拼接filePath（文件间拼接符号为@@@）
							if (MyApplication.filePath.equals("")) {
								MyApplication.filePath = MyApplication.filePath +time + "/" +  targetFile.getName();
							}else {
								MyApplication.filePath = MyApplication.filePath + "@@@" +time + "/" +targetFile.getName();
							}
							MyApplication.onePicPath = time + "/" + targetFile.getName();
							
							
						}
						
						Log.e("filePath", MyApplication.filePath);
						Log.e("voicePath", MyApplication.voicePath);
						Log.e("onePicPath", MyApplication.onePicPath);
						
						
							Message msg=new Message();
							msg.what=0;
							msg.obj=textView;
							mHandler.sendMessage(msg);
						
					}else if(conn.getErrorStream()!=null){
						
							Message msg=new Message();
							msg.what=4;
							msg.obj=textView;
							mHandler.sendMessage(msg);

						
					}else{
							Message msg=new Message();
							msg.what=5;
							msg.obj=textView;
							mHandler.sendMessage(msg);

						
					}
				} catch (Exception e) {
					Log.i("uploadFile", e.toString());
					Message msg=new Message();
					msg.what=1;
					msg.obj=textView;
					mHandler.sendMessage(msg);

			
				}
			}
		}.start();

		

	}
	/**
	 * Turns the worker's codes into UI updates on this handler's thread. With a TextView, every
	 * final code sets a status text and broadcasts "com.submitReturnState". Without one, only
	 * success does anything.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 成功
				if (msg.obj != null) {
					((TextView) msg.obj).setText("上传成功");
					Intent intent = new Intent("com.submitReturnState");
					mContext.sendBroadcast(intent);
				} else {
					// Success with no TextView clears CustomXmlListView.FILEPATH and broadcasts
					// "com.submitLC" instead.
					CustomXmlListView.FILEPATH = "";
					Intent intent = new Intent("com.submitLC");
					mContext.sendBroadcast(intent);
				}
				break;

			case 1://上传文件失败
				if(msg.obj!=null){
					((TextView) msg.obj).setText("上传失败");
					Intent intent = new Intent("com.submitReturnState");
					mContext.sendBroadcast(intent);
				}
				break;
			case 2://500错误：请求服务器错误
				if(msg.obj!=null){
					((TextView) msg.obj).setText("请求服务器错误");
					Intent intent = new Intent("com.submitReturnState");
					mContext.sendBroadcast(intent);
					
				}
				break;
			case 3://404错误：网络错误,请检查您的网络
				if(msg.obj!=null){
					((TextView) msg.obj).setText("网络错误,请检查您的网络");
					Intent intent = new Intent("com.submitReturnState");
					mContext.sendBroadcast(intent);
				}
				break;
			case 4:// 文件写入错误
				if(msg.obj!=null){
					((TextView) msg.obj).setText("文件写入错误");
					Intent intent = new Intent("com.submitReturnState");
					mContext.sendBroadcast(intent);
				}
				break;
			case 5:// 上传错误
				if(msg.obj!=null){
					((TextView) msg.obj).setText("上传错误");
					Intent intent = new Intent("com.submitReturnState");
					mContext.sendBroadcast(intent);
				}
				
				break;
			case 200:
				if(msg.obj!=null){	
					// At 100 the bytes are all sent but the server has not answered yet, so a
					// "uploading" text is shown instead of a percentage.
					if(msg.arg1>=100){
						((TextView) msg.obj).setText("正在上传");
					}else{
						((TextView) msg.obj).setText(msg.arg1+"%");
					}
					
				}
				break;

			}

		}

	}
	
}
