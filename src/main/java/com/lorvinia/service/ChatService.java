/*
 * Keeps an XMPP chat session running in the background and turns incoming chat messages into
 * stored rows and notifications. onStart puts the login name and password into static fields,
 * taken from the start intent or from the "Area" preferences. It then logs in on a worker thread
 * and starts a timer that re-checks the connection every three minutes. After a successful login,
 * getInfo attaches listeners that parse tags out of each message's XML, drop repeats, pass
 * messages from others to insertUserMsg and notifiActionManager, and re-login on connection
 * events. Results reach the rest of the app only as "ServiceSend" and "ServiceSendMessage"
 * broadcasts.
 */
package com.lorvinia.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.risen.tclibrary.R;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TimeUtile;
import com.lorvinia.util.XmppConnectTool;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * 聊天服务 启动聊天并后台驻留 登录聊天 接收聊天信息并显示通知
 */
public class ChatService extends Service {

	// 登录用户名和密码
	public static String uName = "";
	/**
	 * Static and shared by every re-login from the timer and the connection listener. It is
	 * replaced only when a start intent carries a "password" extra.
	 */
	public static String password = "PASSWORD_PLACEHOLDER";
	/**
	 * Set true only after login and getInfo both succeed in loadXmpp, and set false when they
	 * throw. The not-connected branch leaves it unchanged.
	 */
	public static boolean isLoad = false;

	// XMPP通道
	static XMPPConnection con;

	// 应用上下文
	Context mContext;

	// 聊天信息
	public static ChatManager cm = null;
	/**
	 * These per-message fields are written by the message listener and read later by
	 * insertUserMsg. fileUrl and fileSize are only overwritten when the new XML has their tags, so
	 * they keep the previous message's value otherwise.
	 */
	String msg = "";
	/**
	 * "1" for text, "2" for file and "3" for image, chosen from the <type> tag of the message XML.
	 */
	String type="";//接收消息时附带文件类型
	String fileUrl = "";//接收消息时附带的文件路径
	String fileSize = "";//接收消息时附带的文件大小
	/**
	 * Used as the notification id and, plus one, as the PendingIntent request code. It is
	 * incremented after every notify, so each notification gets its own id.
	 */
	int notifiActionIndex = 0;
	/**
	 * Holds the whole XML of the last accepted message; an incoming message with identical XML is
	 * dropped.
	 */
	String histMsgXml = "";//最后一条消息的XML格式

	SharedPreferences sp;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and is only used through startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	// 登陆时启动服务
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		mContext = this.getApplicationContext();
		// The "Area" preferences keep the full login name, so a restart with a null intent or
		// without a "userName" extra can still log in.
		sp = mContext.getSharedPreferences("Area", MODE_PRIVATE);
		it =intent;
		if (intent != null) {
			if (intent.getStringExtra("userName") != null) {
				// The name is lowercased and suffixed before it is used and saved, so "Abc"
				// becomes "abc@gsqzf". The same value is compared with parsed sender ids later.
				uName = intent.getStringExtra("userName").toLowerCase()
						+ "@gsqzf";

				sp.edit().putString("AreaUserName", intent.getStringExtra(
						"userName").toLowerCase()
						+ "@gsqzf").commit();;
			}else{
				// Falls back to the saved name, which is the empty string if none was ever stored
				// or the account was kicked off.
				uName = mContext.getSharedPreferences("Area",
						MODE_PRIVATE).getString("AreaUserName", "");
			}

			if (intent.getStringExtra("password") != null) {
				password = intent.getStringExtra("password");
			}
		}else{
			uName = mContext.getSharedPreferences("Area",
					MODE_PRIVATE).getString("AreaUserName", "");
		}
		// 线程启动聊天
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				Log.v("--isConnected--", "--tags-form-- 服务启动链接及时通讯无服务器");
				// Getting the connection and logging in do network I/O, which Android does not
				// allow on the main thread, so they run on this thread.
				con = XmppConnectTool.getConnection();
				loadXmpp(uName, password);
			}
		});
		thread.start();
		// The timer starts at once in parallel with the login thread. Its first tick can also see
		// con as null or not logged in and call loadXmpp itself.
		startConnectionWatch();
	}




	Intent it;

	// 登录
	private boolean loadXmpp(String uName, String uPassword) {
		// Always broadcasts "ServiceSend" with "type" set to "ChatCL" and a "state" text. The text
		// is the success string after login, and the failure string when the connection is down or
		// login throws.
		Intent intent = new Intent("ServiceSend");
		try {
			if (con.isConnected()) {// 连接成功
					// The resource "lkmobile" is what later shows up as the "/lkmobile" suffix
					// that is stripped from addresses.
					con.login(uName, uPassword, "lkmobile");
					// Listeners are attached only after login. Each successful call registers a
					// new chat listener and a new connection listener on the shared connection.
					getInfo(uName); // 开始接受消息
					isLoad = true;
					intent.putExtra("state", getString(R.string.tsclcg));
				 } else {
					intent.putExtra("state", getString(R.string.tsclsb));

			}
		} catch (Exception e) {
			// 声明未登陆
			isLoad = false;
			intent.putExtra("state", getString(R.string.tsclsb));
		}
		intent.putExtra("type", "ChatCL");
		sendBroadcast(intent);
		return isLoad;
	}


    //监听接收的消息,本人发送的只发广播,否则存入数据库并显示通知;同时监听连接状态
	private void getInfo(String pUSERID) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				cm = con.getChatManager();

				cm.addChatListener(new ChatManagerListener() {
					@Override
					public void chatCreated(Chat chat, boolean able) {
						chat.addMessageListener(new MessageListener() {
							@Override
							public void processMessage(Chat message_chat,
													   Message message) {

								Log.v("--tags--", "--tags-form--" + message.getFrom());
								Log.v("--tags--", "--tags-message--" + message.getBody());
								// Messages without a body are ignored before the duplicate check,
								// so they never replace histMsgXml.
								if (message.getBody() == null) {
									return;
								}
								String txml =  message.toXML();
								Log.v("debugXML",txml);
								//与上一条消息相同时丢掉重复的消息
								if(!txml.equals(histMsgXml))
								{
									histMsgXml =  txml;
									// The type is found by plain substring search on the raw XML,
									// and image is tested before file.
									if(txml.contains("<type>image</type>"))
									{
										type = "3";
									}else if(txml.contains("<type>file</type>")){
										type = "2";
									}else {
										type = "1";
									}

									// The file URL is taken from between the first <url> and the
									// first </url>, so "<url>a/b.png</url>" gives "a/b.png".
									int ui = txml.indexOf("<url>");
									if(ui!=-1){
										int ui2 = txml.indexOf("</url>");
										fileUrl = txml.substring(ui+"<url>".length(), ui2);
									}

									int si = txml.indexOf("<size>");
									if(si!=-1){
										int si2 = txml.indexOf("</size>");
										fileSize = txml.substring(si+"<size>".length(), si2);
									}

									// Found before the group branch and used after it to pick the
									// sender id.
									int startIndex = txml.indexOf("<fromid>");
									String groupName = "";
									// Only XML containing the group host is checked against the
									// database for re-pushed copies and has its <groupname> read.
									if(txml.contains("linktimegroup.gsqzf"))
									{
										DatabaseManager
												.initializeInstance(new DBOpenHelper(getApplicationContext()));
										SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
										String todatesqlStr = "select * from UserMsg where sendUserId=? and receiveUserId=? and msgContent = ?";

										String getFrom="";

										// Drops everything from the last slash, so
										// "room@host/user" becomes "room@host".
										int fi = message.getFrom().lastIndexOf("/");
										if(fi!=-1)
										{
											getFrom = message.getFrom().substring(0, fi);
										}else{
											getFrom =  message.getFrom();
										}

										// 判断服务器是否已经推送同一条消息过来
										if (!getFrom.equals(""))
										{
											// Binds uName to sendUserId and the stripped sender to
											// receiveUserId, together with the body. Any match
											// returns before anything is stored or notified.
											Cursor todatecs = db.rawQuery(
													todatesqlStr,
													new String[] { uName,
															getFrom
															,
															message.getBody() });

											if (todatecs.getCount() > 0) {
												// 该消息已经存在,不需要插入数据库了
												return;
											}
										}

										int groupIndex = txml.indexOf("<groupname>");
										if(groupIndex>0)
										{
											groupName = txml.substring(groupIndex+"<groupname>".length(), txml.indexOf("</groupname>"));
										}
									}
									String fromId ;
									// A <fromid> tag gives the real sender, so
									// "<fromid>abc</fromid>" gives "abc@gsqzf". Without the tag,
									// the from address is used.
									if(startIndex!=-1){
										int endIndex = txml.indexOf("</fromid>");
										fromId =  txml.substring(startIndex+"<fromid>".length(), endIndex);
										//拼接全名
										fromId = fromId + "@gsqzf";
									}else{
										fromId = message.getFrom();
									}
									// Client resources are removed so the id can be compared with
									// uName.
									fromId = fromId.replace("/lkmobile", "").replace("/Smack", "");

									String sendName = "";
									int sendIndex =txml.indexOf("<fromname>");
									if(sendIndex>0)
									{
										sendName = txml.substring(sendIndex+"<fromname>".length(), txml.indexOf("</fromname>"));
									}

									// Copies of the user's own messages only trigger a refresh
									// broadcast and are never stored or notified.
									if(fromId.equals(uName)){//自己发的消息
										Intent messageIntent = new Intent("ServiceSendMessage");
										sendBroadcast(messageIntent);
										return;
									}
									String sendTime = "";

									int sti = txml.indexOf("<sendtime>");
									if(sti!=-1){
										// The closing tag is found with lastIndexOf, unlike the
										// other tags.
										int si2 = txml.lastIndexOf("</sendtime>");
										sendTime = txml.substring(sti+"<sendtime>".length(), si2);
									}

									String sendMessage = message.getFrom()
											+ message.getBody() + TimeUtile.getDate();
									msg = sendMessage;
									// A sender whose address contains the user's own id at this
									// fixed host is only logged, never stored or notified.
									if (message.getFrom()
											.contains(pUSERID + "@dev-pc.example")) {
										String titleLogin = "IN";
										String[] inserts = {pUSERID,message.getBody(),TimeUtile.getDate(),titleLogin};
										Log.d("debugXmpp1",inserts.toString());
									} else {
										String bodyStr ;
										// Line breaks are removed before storing, so "a\nb" is
										// saved as "ab".
										if(message.getBody().contains("\n"))//涉及换行问题
										{
											bodyStr = message.getBody().replace("\n", "");
										}else{
											bodyStr = message.getBody();
										}
										// The stripped from address becomes sendUserId. The parsed
										// fromId is passed as receiveUserName, and insertUserMsg
										// uses it to look up the sender's name.
										insertUserMsg(message.getFrom().replace("/lkmobile", "").replace("/Smack", "").replace("/"+"ios", ""), bodyStr,
												message.getTo().replace("/lkmobile", ""), sendTime, fromId, sendName);

										// With code 10036, group messages are titled with the
										// group name and others with the sender name; any other
										// code always uses the sender name. Images get "image"
										// appended, so "##mediadata##" becomes
										// "##mediadata##image" and matches the picture key in
										// notifiActionManager.
										if(TCHttpUrlUtil.TCCode==10036)
										{
											if(!groupName.equals(""))
											{
												if(type.equals("3"))
												{
													notifiActionManager( message.getBody() +"image",
															message.getFrom().replace("/lkmobile", "").replace("/Smack", "").replace("/"+"ios", ""), groupName);
												}else{
													notifiActionManager( message.getBody(),
															message.getFrom().replace("/lkmobile", "").replace("/Smack", "").replace("/"+"ios", ""), groupName);
												}
											}else{
												if(type.equals("3"))
												{
													notifiActionManager( message.getBody() +"image",
															message.getFrom().replace("/lkmobile", "").replace("/Smack", "").replace("/"+"ios", ""), sendName);
												}else{
													notifiActionManager( message.getBody(),
															message.getFrom().replace("/lkmobile", "").replace("/Smack", "").replace("/"+"ios", ""), sendName);
												}

											}
										}else{
											if(type.equals("3"))
											{
												notifiActionManager( message.getBody() +"image",
														message.getFrom().replace("/lkmobile", "").replace("/Smack", "").replace("/"+"ios", ""), sendName);
											}else{
												notifiActionManager( message.getBody(),
														message.getFrom().replace("/lkmobile", "").replace("/Smack", "").replace("/"+"ios", ""), sendName);
											}

										}
									}
								}
							}
						});
					}
				});

				// 连接状态监听
				con.addConnectionListener(new ConnectionListener() {
					@Override
					public void connectionClosed() {
						Log.e("XmppOfflineService", getResources().getString(R.string.xmppljgb));
					}

					@Override
					public void connectionClosedOnError(Exception e) {
						// A null error message ends handling without logging or reconnecting.
						String errorMessage = e.getMessage();
						if (errorMessage == null) {
							return;
						}
						// On a conflict, the service broadcasts the offline action with "isFile"
						// "0", closes the connection and stops itself. It clears the saved name so
						// the timer cancels on its next tick, and posts the toast to the main
						// looper because this callback runs off the main thread. stopService runs
						// onDestroy, which starts the service again with an empty saved name.
						if (errorMessage.contains("stream:error (conflict)")) {
							// 账号冲突,通知下线并停止服务
							Intent in = new Intent();
							in.setAction("XmppOfflineService");
							in.putExtra("isFile", "0");
							sendBroadcast(in);
							Log.e("XmppOfflineService", getResources().getString(R.string.xmppbjdx));
							XmppConnectTool.closeConnection();
							Intent iService = new Intent(ChatService.this,
									ChatService.class);
							mContext.stopService(iService);
							SharedPreferences.Editor spArea = getSharedPreferences("Area", MODE_PRIVATE).edit();
							spArea.putString("AreaUserName", "");
							spArea.commit();
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mContext, getResources().getString(R.string.xmppbjdx), Toast.LENGTH_SHORT).show();
								}
							});
						} else if (errorMessage.contains("Connection timed out")) {
							Log.e("XmppOfflineService", getResources().getString(R.string.xmppljcs));
							// A timeout triggers an immediate login attempt with the static
							// credentials.
							loadXmpp(uName, password);
						}
					}

					@Override
					public void reconnectingIn(int seconds) {
						Log.e("XmppOfflineService", getResources().getString(R.string.xmppcl));
						// Both the reconnect notice and reconnect success call loadXmpp, and each
						// successful login adds further listeners.
						loadXmpp(uName, password);
					}

					@Override
					public void reconnectionFailed(Exception e) {
						Log.e("XmppOfflineService", getResources().getString(R.string.xmppljsb));
					}

					@Override
					public void reconnectionSuccessful() {
						Log.e("XmppOfflineService", getResources().getString(R.string.xmppclcf));
						loadXmpp(uName, password);
					}
				});
			}
		});
		thread.start();
	}


	/**
	 * 通知栏管理
	 */
	@SuppressLint("NewApi")
	private void notifiActionManager(String _msg, String sender, String receivername) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		// The compared strings are constants and none of them match, so the icon always stays
		// gongshu_icon.
		int icon = R.mipmap.gongshu_icon;
		if("gsqzf".equals("risenmobile")){
			icon = R.mipmap.xihu_icon;
		}else if("gsqzf".equals("yiwu")){
			icon = R.mipmap.yiwu_icon;
		}else if("gsqzf".equals("zjbgt")){
			icon = R.mipmap.icon_zshw;
		}
		CharSequence tickerText = getResources().getString(R.string.tszwt);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		Context context = getApplicationContext();
		CharSequence title = getResources().getString(R.string.tszwt);
		String key1 = "##mediadata##";
		String key2 = "##mediadata##image";

		// key2 must be replaced first because key1 is its prefix. In the other order,
		// "##mediadata##image" would become the file text followed by "image".
		_msg = _msg.replace(key2,getString(R.string.tsjspic)).replace(key1,getString(R.string.tsjs));
		Intent notificationIntent = new Intent();
		// Under code 10036, a notification is posted only when connected. If another app is in
		// front, the notification opens the app's launch intent. Otherwise it is skipped while a
		// chat screen is on top.
		if(TCHttpUrlUtil.TCCode==10036)
		{
			if (XmppConnectTool.getConnection().isConnected())// 是否登陆
			{
				if ( isApplicationBroughtToBackground())
				{
						notificationIntent = context.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
						notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					// Giving each notification a distinct request code keeps the PendingIntents
					// from being treated as the same one.
					PendingIntent contentIntent = PendingIntent.getActivity(this,
							notifiActionIndex + 1, notificationIntent, 0);
					notification.deleteIntent = PendingIntent.getBroadcast(
							context, 0, notificationIntent, 0);
					notification.contentIntent = contentIntent;
					notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					notification.defaults |= Notification.DEFAULT_LIGHTS;
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					mNotificationManager.notify(notifiActionIndex++,
							notification);
				} else {
					// 获得当前运行的activity
					String namecmpNotifiActivity = getActivityName();
					String namecmpString = "ToChatActivity";
					// Matching is by substring of the top activity's class name, so any class
					// containing "ToChatActivity" suppresses the notification.
					if (!namecmpNotifiActivity
							.contains(namecmpString)) {
						String useridlow = sender
								.toLowerCase();

						notificationIntent.setClass(context,
								ToChatActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("friendName1", useridlow);
						bundle.putString("receiveName", receivername);
						notificationIntent.putExtras(bundle);
						// FLAG_UPDATE_CURRENT makes the PendingIntent carry this call's friend and
						// receiver extras.
						PendingIntent contentIntent = PendingIntent
								.getActivity(
										this,
										notifiActionIndex + 1,
										notificationIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						notification.deleteIntent = PendingIntent
								.getBroadcast(context, 0,
										notificationIntent, 0);
						notification.contentIntent = contentIntent;
						notification.sound =  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						notification.defaults |= Notification.DEFAULT_LIGHTS;
						notification.defaults |= Notification.DEFAULT_VIBRATE;
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						mNotificationManager.notify(
								notifiActionIndex++, notification);
					}
				}

			} else {
				// 请注销，重新登陆
				Toast.makeText(context, "已断开连接,请重新登录", Toast.LENGTH_SHORT).show();
			}	
		}
		else
		{
			// In this branch a notification is always posted. When disconnected, its content
			// intent is a bare Intent with no target, and FLAG_AUTO_CANCEL is not set here.
			if (XmppConnectTool.getConnection().isConnected())// 是否登陆
			{
				notificationIntent.setClass(context,
						ToChatActivity.class);
				String useridlow = sender
						.toLowerCase();
				notificationIntent.putExtra(
						"friendName1", useridlow);
				notificationIntent.putExtra(
						"receiveName", receivername);
			} else {
				// 请注销，重新登陆
				Toast.makeText(context, "已断开连接,请重新登录", Toast.LENGTH_SHORT).show();
			}

			PendingIntent contentIntent = PendingIntent.getActivity(this,
					notifiActionIndex + 1, notificationIntent, 0);
			notification.deleteIntent = PendingIntent.getBroadcast(
					context, 0, notificationIntent, 0);
			notification.contentIntent = contentIntent;
			notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			mNotificationManager.notify(notifiActionIndex++,
					notification);
		}
	}

        /**
         * Returns true only when the top activity of the most recent task belongs to another
         * package. A null or empty task list gives false.
         */
        public boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
        ComponentName topActivity = tasks.get(0).topActivity;
        if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
        return true;
        }
        }
        return false;
        }

	/**
	 * Returns the class name of the top activity in the most recent task, which
	 * notifiActionManager checks against the chat screen.
	 */
	private String getActivityName() {
		String ActivityName = "";
		ActivityManager am = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
		ActivityName = runningTasks.get(0).topActivity.getClassName();

		Log.d("getActivityName", ActivityName);
		return ActivityName;
	}
	//接收消息存入数据库
	private void insertUserMsg(String sendUserId, String sendMsg,
							   String receiveUserId, String data, String receiveUserName,String sendUserName){
		DatabaseManager.initializeInstance(new DBOpenHelper(
				getApplicationContext()));
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		// When no sender name was parsed, the name is read from column 1 of UserMember rows whose
		// userId is the given id, and the last matching row wins.
		if(sendUserName.equals(""))
		{
			String sql = "select * from UserMember where userId= ? ";
			Cursor cs = db.rawQuery(sql, new String[] { receiveUserName });// 给userId

			if (cs.getCount() > 0) {
				while (cs.moveToNext()) {
					sendUserName = cs.getString(1);
				}
			}
			cs.close();
		}

		Log.d("debugCs", receiveUserName);

		ContentValues cv = new ContentValues();

		cv.put("sendUserName",
				sendUserName);
		cv.put("sendUserId", sendUserId);

		// An "##remind##" body is stored as the sender name followed by the mention text.
		cv.put("msgContent", sendMsg.equals("##remind##")?sendUserName+getResources().getString(R.string.tsdd):sendMsg);  //接收@消息
		cv.put("receiveUserName",receiveUserName);
		cv.put("receiveUserId", receiveUserId);
		cv.put("sendTime", data);
		cv.put("receiveTime", TimeUtile.getDate());
		cv.put("isreaded", "false");// false接收方未读//true接收方已读
		cv.put("msgType", type);
		// File path and size are saved only for file ("2") and image ("3") messages.
		if(type.equals("2")|type.equals("3"))
		{
			cv.put("filepath",fileUrl);
			cv.put("fileSize",fileSize);
		}
		int i  = (int) db.insert("UserMsg", null, cv);
		DatabaseManager.getInstance().closeDatabase();

		// After the insert, both refresh broadcasts are sent so listening screens reload.
		Intent intent = new Intent("ServiceSend");
		intent.putExtra("type", "ServiceSend");
		sendBroadcast(intent);

		Intent messageIntent = new Intent("ServiceSendMessage");
		sendBroadcast(messageIntent);
	}



	// 定时检查连接状态,已登录时发送心跳
	public void startConnectionWatch() {
		// First run is immediate, then every 180000 ms (three minutes). Each onStart creates
		// another Timer.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// An empty saved name, for example after an account conflict, stops this timer
				// permanently.
				if(sp.getString("AreaUserName","").equals(""))
				{
					Log.v("isServiceRunning", "-1");
					timer.cancel();
				}
				else if (con == null) {
					Log.v("isServiceRunning", "0");
					con = XmppConnectTool.getConnection();
					loadXmpp(uName, password);
				}else if (con.getUser() == null) {
					// 未登录则重新登录
					Log.v("isServiceRunning", "1————————" + uName);
					con = XmppConnectTool.getConnection();
					loadXmpp(uName, password);
				} else {
					Log.v("isServiceRunning", "2");
					// Only a logged-in session sends the heartbeat.
					socketSend();
				}
			}

		}, 0, 180000L);
	}



	@Override
	public void onDestroy() {
		Intent localIntent = new Intent();
		// Starting the service from onDestroy brings it back whenever it is stopped, including
		// from the conflict handler.
		localIntent.setClass(this, ChatService.class); // 销毁时重新启动Service
		this.startService(localIntent);
	}

	/**
	 * Only sends a "ServiceSend" broadcast with no extras and always returns false.
	 */
	public boolean isBackground(Context context) {
		Intent intent = new Intent("ServiceSend");
		sendBroadcast(intent);
		return false;
	}

	// 向服务器发送心跳
	private void socketSend() {
		Socket clientSocket = null;
		try {
			// Host and port come from the "xmpp.host" and "xmpp.port" system properties,
			// defaulting to TCHttpUrlUtil.host and 5222. A new socket is opened on every
			// heartbeat.
			clientSocket = new Socket(System.getProperty("xmpp.host", TCHttpUrlUtil.host), Integer.getInteger("xmpp.port", 5222));

			clientSocket.setSoTimeout(5000);
			clientSocket.setTcpNoDelay(true);
			clientSocket.setSoLinger(true, 30);
			clientSocket.setSendBufferSize(4096);
			clientSocket.setReceiveBufferSize(4096);
			clientSocket.setKeepAlive(true);
			OutputStream osSend = clientSocket.getOutputStream();
			OutputStreamWriter osWrite = new OutputStreamWriter(osSend);
			BufferedWriter bufWrite = new BufferedWriter(osWrite);
			clientSocket.setOOBInline(true);
			// One urgent byte is sent before the text line, with out-of-band data set to arrive
			// inline.
			clientSocket.sendUrgentData(0x44);
			bufWrite.write("Login|SampleUser,PASSWORD_PLACEHOLDER \r\n"
					+ "\r\n");
			bufWrite.flush();

		} catch (UnknownHostException e) {
			// Failures are only printed, and the next timer tick tries again.
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}
}
