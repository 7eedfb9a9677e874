/*
 * Uploads a local file as a multipart POST, or hands a download to TCHttpUtil, each on its own
 * worker thread, and reports progress and results through broadcasts. onStart copies the intent
 * extras into shared fields under the service lock. uploadFileOrImg then snapshots those fields
 * into finals before starting its thread, so a later start cannot change a running upload. After a
 * 200 response for a non-head upload, the snapshot is written back to the fields under the same
 * lock. savaData stores a UserMsg row from those fields, and sendMsg sends an XMPP chat message
 * carrying the file's download link and metadata.
 */
package com.lorvinia.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.model.UserMsg;
import com.lorvinia.util.ChatMessage;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.util.TimeUtile;
import com.lorvinia.util.XmppConnectTool;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.UUID;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;

import sun.misc.BASE64Encoder;

public class FileService extends Service {
	/**
	 * Assigned only just before savaData reads it, both inside the lock held by the upload thread.
	 */
	File targetFile;
	/**
	 * Holds the "fileType" extra: "upload" and "uploadHead" select an upload, and any other value
	 * selects a download; "uploadHead" also routes upload results to "ServiceHead" broadcasts
	 * instead of a chat message.
	 */
	String isUp;
	String sendUserId;
	String receiverUserId;
	String receiveName;
	/**
	 * Defaults to 3 when the intent carries no "msgType" extra.
	 */
	int msgType;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only by start intents.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent starts no work.
		if (intent != null) {
			String path = intent.getStringExtra("filePath");
			// Holding the service monitor keeps these fields consistent with the write-back the
			// upload thread performs under the same monitor.
			synchronized (this) {
				isUp = intent.getStringExtra("fileType");
				receiverUserId = intent.getStringExtra("receiverUserId");
				receiveName = intent.getStringExtra("receiveName");
				sendUserId = intent.getStringExtra("sendUserId");
				msgType = intent.getIntExtra("msgType", 3);
			}
			String mapIndex = intent.getStringExtra("mapIndex");
			if (isUp.equals("upload") | isUp.equals("uploadHead")) {
				uploadFileOrImg(path, mapIndex);
			} else {
				String name = intent.getStringExtra("fileName");
				downloadFileOrImg(path, mapIndex, name);
			}

		}
	}

	private void uploadFileOrImg(final String path, final String mapIndex) {
		// Snapshot the fields so the thread uses this request's values even if another onStart
		// overwrites them meanwhile.
		final String isUp = this.isUp;
		final String sendUserId = this.sendUserId;
		final String receiverUserId = this.receiverUserId;
		final String receiveName = this.receiveName;
		final int msgType = this.msgType;
		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL("http://10.71.80.21:81/upload/upload.action");
					File targetFile = new File(path);
					// For a missing file no request is made and nothing is broadcast.
					if (targetFile.exists()) {
						Log.d("targetFile", targetFile.length() + "");
						String BOUNDARY = "---------7d4a6d158c9"; // 数据分隔线
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setDoOutput(true);
						conn.setDoInput(true);
						conn.setUseCaches(false);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("connection", "Keep-Alive");
						conn.setRequestProperty("user-agent",
								"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
						conn.setRequestProperty("Charsert", "UTF-8");
						conn.setRequestProperty("Content-Type",
								"multipart/form-data; boundary=" + BOUNDARY);

						conn.setReadTimeout(30000);
						conn.setConnectTimeout(30000);
						conn.connect();

						// The body is a "savePath" text part holding "/" plus the file name, then
						// a "risenUpload" file part with the raw bytes, then the closing boundary.
						OutputStream out = new DataOutputStream(
								conn.getOutputStream());
						byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n")
								.getBytes();// 定义最后数据分隔线

						StringBuilder sb = new StringBuilder();

						sb.append("--");
						sb.append(BOUNDARY);
						sb.append("\r\n");
						sb
								.append("Content-Disposition: form-data; name=\"savePath\"");
						sb.append("\r\n");
						sb.append("\r\n");
						sb.append("/" + targetFile.getName());
						sb.append("\r\n");

						sb.append("--");
						sb.append(BOUNDARY);
						sb.append("\r\n");
						sb
								.append("Content-Disposition: form-data;name=\"risenUpload\";filename=\""
										+ targetFile.getName() + "\"\r\n");
						sb.append("Content-Type:application/octet-stream\r\n\r\n");

						byte[] data = sb.toString().getBytes("UTF-8");
						out.write(data);
						FileInputStream in = new FileInputStream(targetFile);
						double uploadToal = 0;
						double fLength = targetFile.length();
						byte[] bufferOut = new byte[2048];
						int bytes = 0;
						Log.i("debugFileService", mapIndex + "");
						// An empty file reads -1 at once, so no progress broadcast is sent and the
						// division by a zero length never runs.
						while ((bytes = in.read(bufferOut)) != -1) {
							out.write(bufferOut, 0, bytes);
							uploadToal += bytes;
							double p = uploadToal / fLength;
							Intent i = new Intent("ServiceSend");
							i.putExtra("type",
									"ServiceProgressBar");
							i.putExtra("mapUploadIndexl", mapIndex);
							DecimalFormat df = new DecimalFormat("###.00",
									new DecimalFormatSymbols(Locale.US));
							// For example, 1536 of 2048 bytes gives p = 0.75, formatted as ".75"
							// with Locale.US so the decimal point parses on any device locale; 75
							// is sent.
							p = Float.parseFloat(df.format(p));
							// If more bytes are read than the length measured earlier, progress is
							// clamped to 100.
							i.putExtra("progress", (uploadToal > fLength ? 100
									: (int) (p * 100f)));
							sendBroadcast(i);
						}

						out.write("\r\n".getBytes()); // 多个文件时，二个文件之间加入这个
						in.close();

						out.write(end_data);
						out.flush();
						out.close();

						// Every failure branch sends "ServiceHead" type "0" for head uploads,
						// while success sends type "1".
						if (conn.getResponseCode() == 500) {
							if (isUp.equals("uploadHead")) {
								Intent i = new Intent(
										"ServiceHead");
								i.putExtra("type", "0");
								FileService.this.sendBroadcast(i);
							}
							Message msg = new Message();
							msg.what = 2;
							msg.obj = path;
						} else if (conn.getResponseCode() == 404) {

							if (isUp.equals("uploadHead")) {
								Intent i = new Intent(
										"ServiceHead");
								i.putExtra("type", "0");
								FileService.this.sendBroadcast(i);
							}
							Message msg = new Message();
							msg.what = 3;
							msg.obj = path;
						} else if (conn.getResponseCode() == 200) {
							if (!isUp.equals("uploadHead")) {
								// savaData reads the fields, not these locals, so the snapshot is
								// written back first, under the lock that onStart also uses.
								synchronized (FileService.this) {
								FileService.this.targetFile = targetFile;
								FileService.this.sendUserId = sendUserId;
								FileService.this.receiverUserId = receiverUserId;
								FileService.this.receiveName = receiveName;
								FileService.this.msgType = msgType;
								if (savaData()) {
									// msgType 2 or 21 maps to "file"; 3, 31 and every other value
									// stay "image", so the default 3 gives "image".
									String st = "image";
									// 文件类型
									if (("" + msgType).equals("2")
											| ("" + msgType).equals("21")) {
										st = "file";
									} else if (("" + msgType).equals("3")
											| ("" + msgType).equals("31")) {
										st = "image";
									}
									// The link is DOWNLOADURL plus "/" and the file name, the id
									// is a random UUID with its dashes removed (32 hex
									// characters), and size is the file length in bytes as text.
									sendMsg(TCHttpUrlUtil.DOWNLOADURL + "/"
											+ targetFile.getName(), UUID
											.randomUUID().toString().replace("-",
													""), "http", targetFile
											.length()
											+ "", st, targetFile.getName(), 3);
								}
								}

							} else {
								Intent i = new Intent(
										"ServiceHead");
								i.putExtra("type", "1");
								FileService.this.sendBroadcast(i);
							}
							Message msg = new Message();
							msg.what = 0;
							msg.obj = "上传成功";

						} else if (conn.getErrorStream() != null) {
							if (isUp.equals("uploadHead")) {
								Intent i = new Intent(
										"ServiceHead");
								i.putExtra("type", "0");
								FileService.this.sendBroadcast(i);
							}
							Message msg = new Message();
							msg.what = 4;
							msg.obj = path;

						} else {
							if (isUp.equals("uploadHead")) {
								Intent i = new Intent(
										"ServiceHead");
								i.putExtra("type", "0");
								FileService.this.sendBroadcast(i);
							}
							Message msg = new Message();
							msg.what = 5;
							msg.obj = path;

						}

					}
				} catch (Exception e) {
					// Any exception, including a 30-second connect or read timeout, reports
					// head-upload failure the same way as a bad status.
					if (isUp.equals("uploadHead")) {
						Intent i = new Intent("ServiceHead");
						i.putExtra("type", "0");
						FileService.this.sendBroadcast(i);
					}
					Log.i("uploadFile", e.toString());
					Message msg = new Message();
					msg.what = 1;
					msg.obj = path;
				}
			}
		}.start();
	}

	private void downloadFileOrImg(final String path, final String mapIndex,
			final String name) {
		// The path extra is used directly as the download URL and name as the saved file name.
		final String url = path;
		new Thread() {
			@Override
			public void run() {
				TCHttpUtil tcHttpUtil = new TCHttpUtil();
				boolean iscg = tcHttpUtil.downloadFileOrImg(url, "sss", name,
						getApplicationContext(), mapIndex);
				// Only success is broadcast, as "ServiceHead" type "2" with the file name; the two
				// branches send the same intent whatever isUp holds.
				if (iscg) {
					if (isUp.equals("uploadHead")) {
						Intent i = new Intent("ServiceHead");
						i.putExtra("type", "2");
						i.putExtra("fileName", name);
						sendBroadcast(i);
					} else {
						Intent i = new Intent("ServiceHead");
						i.putExtra("type", "2");
						i.putExtra("fileName", name);
						sendBroadcast(i);
					}
				}
			}
		}.start();
	}

	private boolean savaData() {
		// The manager is initialized on every call before opening. The row is marked read, and its
		// send and receive times are both the current date.
		DatabaseManager.initializeInstance(new DBOpenHelper(
				getApplicationContext()));
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues cv = new ContentValues();
		cv.put("sendUserName", "我");
		cv.put("sendUserId", sendUserId);
		cv.put("msgContent", targetFile.getName() + "");
		cv.put("receiveUserName", receiveName);
		cv.put("receiveUserId", receiverUserId);
		cv.put("sendTime", TimeUtile.getDate());
		cv.put("receiveTime", TimeUtile.getDate());
		cv.put("isreaded", "true");
		cv.put("filepath", targetFile.getPath());
		cv.put("msgType", msgType + "");
		cv.put("fileSize", targetFile.length());
		int i = (int) db.insert("UserMsg", null, cv);
		DatabaseManager.getInstance().closeDatabase();
		// insert returns -1 on failure, so only a stored row lets the caller send the chat
		// message.
		return i > 0;
	}

	private void sendMsg(final String url, final String id,
			final String protocol, final String size, final String type,
			final String name, final int i) {
		final String receiverUserId = this.receiverUserId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without a live connection the message is dropped without notice.
				if (XmppConnectTool.getConnection().isConnected()) {
					String userId = "";
					// A bare id gets "@gsqzf" appended, while an id already containing "gsqzf" is
					// used as is.
					if (receiverUserId.contains("gsqzf")) {
						userId = receiverUserId;
					} else {
						userId = receiverUserId + "@gsqzf";
					}
					ChatManager chatmanager = XmppConnectTool.getConnection()
							.getChatManager();
					Chat newChat = chatmanager.createChat(userId + "", null);
					try {
						ChatMessage cmsg = new ChatMessage();
						BASE64Encoder encoder = new BASE64Encoder();
						// The name is encoded as GB2312 bytes and then Base64, so any characters
						// it holds travel as plain ASCII inside the XML payload.
						String fileName = encoder.encodeBuffer(name
								.getBytes("GB2312"));
						String s = "<mediadata><id>" + id + "</id><protocol>"
								+ protocol + "</protocol><url>" + url
								+ "</url><size>" + size + "</size><type>"
								+ type + "</type><name>" + fileName
								+ "</name></mediadata>";
						// The metadata travels in the "linktime:x:msg" extension, while the body
						// holds only the fixed "##mediadata##" marker.
						cmsg.setX("linktime:x:msg", s);
						cmsg.setType(ChatMessage.Type.chat);
						cmsg.setBody("##mediadata##");
						newChat.sendMessage(cmsg);
						Log.d("FileServiceSendMsg", cmsg.toXML());
					} catch (Exception e) {
					}
				}
			}
		}).start();
	}

	/**
	 * Handles only what 0, building a UserMsg from the current shared fields and using msg.obj as
	 * its file name.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String path = msg.obj + "";
				UserMsg u = new UserMsg();
				u.setReaded(false);
				u.setSendTime(TimeUtile.getDate());
				u.setSendUserName("我");
				u.setSendUserId(sendUserId);
				u.setFile(true);
				u.setMsgType(3);
				u.setMsgContent("测试文件");
				u.setReceiveTime(TimeUtile.getDate());
				u.setReceiveUserId(receiverUserId);
				u.setReceiveUserName(receiveName);
				u.setFileName(path);

				break;
			}
		}
	}
}
