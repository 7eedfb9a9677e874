package com.lorvinia.mainfun.msg.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvinia.TCComActivity;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.mainfun.msg.adapter.ToChatAdapter;
import com.lorvinia.model.UserMsg;
import com.lorvinia.service.FileService;
import com.lorvinia.util.CrameUtils;
import com.lorvinia.util.PullXmlUtil;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.util.TimeUtile;
import com.lorvinia.util.XmppConnectTool;
import com.lorvinia.view.TCHeadBar;
import com.risen.tclibrary.R;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面（单聊或讨论组）：显示本地保存的聊天记录，发送文字、文件和图片。
 * 打开时的参数：friendName1 聊天对象（name@gsqzf 或 组id@linktimegroup.gsqzf）、receiveName 对方名称，
 * 可选 avatarid 对方头像、username 我的名称、phonebookurl、configCode。
 */
public class ToChatActivity extends TCComActivity {
	/** 各消息行的状态文字（下载、上传进度），按消息 id */
	public static Map<String, TextView> pdMap = new HashMap<String, TextView>();
	/** 我的显示名称 */
	public static String myname = "";
	/** 我的头像 id 与对方头像 id，没有时为 "" */
	public String sendAvatar = "";
	public String receiveAvatar = "";

	String friendId;
	String receiveName;
	String myId;
	String phonebookurl;
	TCHeadBar headBar;
	ListView lvChat;
	EditText edtMsg;
	ToChatAdapter adapter;
	BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tochat);
		Intent intent = getIntent();
		friendId = intent.getStringExtra("friendName1");
		receiveName = intent.getStringExtra("receiveName");
		phonebookurl = intent.getStringExtra("phonebookurl");
		myId = getAreaUserName();
		if (intent.getStringExtra("username") != null && !intent.getStringExtra("username").equals("")) {
			myname = intent.getStringExtra("username");
		} else if (myname.equals("")) {
			myname = "我";
		}
		String avatarid = intent.getStringExtra("avatarid");
		receiveAvatar = avatarid == null || avatarid.equals("null") ? getSpAvatarid(friendId) : avatarid;
		sendAvatar = getSpAvatarid(myId);

		headBar = (TCHeadBar) findViewById(R.id.headBar);
		headBar.setTitle(receiveName == null ? friendId : receiveName);
		headBar.setWidgetClickListener(this);
		headBar.getBtnSend().setVisibility(View.GONE);
		if (friendId.contains("linktimegroup")) {// 讨论组：右侧进入群成员，刷新键进入群文件
			headBar.setRightImg(R.drawable.bg_groupmenus);
			headBar.getBtnResh().setVisibility(View.VISIBLE);
		} else {
			headBar.getImgRight().setVisibility(View.INVISIBLE);
			headBar.getBtnResh().setVisibility(View.GONE);
		}
		lvChat = (ListView) findViewById(R.id.lvChat);
		edtMsg = (EditText) findViewById(R.id.edtMsg);
		findViewById(R.id.btnSendMsg).setOnClickListener(this);
		findViewById(R.id.btnAddFile).setOnClickListener(this);
		adapter = new ToChatAdapter(this, myId, intent.getIntExtra("configCode", 0));
		lvChat.setAdapter(adapter);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent in) {
				if ("ServiceProgressBar".equals(in.getStringExtra("type"))) {
					TextView tv = pdMap.get(in.getStringExtra("mapUploadIndexl"));
					if (tv != null) {
						tv.setVisibility(View.VISIBLE);
						tv.setText(in.getIntExtra("progress", 0) + "%");
					}
				}
				loadMsg();
			}
		};
		IntentFilter filter = new IntentFilter("ServiceSend");
		filter.addAction("ServiceSendMessage");
		registerReceiver(receiver, filter);
		loadHistory(this, myId, friendId);
	}

	/** 本机没有与对方的消息时从服务器取聊天历史（histMsg）存入 UserMsg；再告诉服务器对方的消息已读（clearMsgNum） */
	public static void loadHistory(final Context ctx, final String myId, final String friendId) {
		new Thread() {
			@Override
			public void run() {
				TCHttpUtil http = new TCHttpUtil();
				String who = "&owner=" + myId.replace("@gsqzf", "") + "&userid=" + friendId;
				DatabaseManager.initializeInstance(new DBOpenHelper(ctx));
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				if (readMsgs(db, myId, friendId).isEmpty()) {
					for (UserMsg u : PullXmlUtil.getUserMsg(http.httpGet(TCHttpUrlUtil.histMsg + who))) {
						ContentValues cv = new ContentValues();
						cv.put("sendUserName", u.getSendUserName());
						cv.put("sendUserId", u.getSendUserId());
						cv.put("msgContent", u.getMsgContent());
						cv.put("receiveUserName", u.getReceiveUserName());
						cv.put("receiveUserId", u.getReceiveUserId());
						cv.put("sendTime", u.getSendTime());
						cv.put("receiveTime", u.getReceiveTime());
						cv.put("isreaded", "true");
						cv.put("msgType", u.getMsgType() + "");
						cv.put("filepath", u.getFileName());
						cv.put("fileSize", u.getFileSize());
						db.insert("UserMsg", null, cv);
					}
				}
				DatabaseManager.getInstance().closeDatabase();
				http.httpGet(TCHttpUrlUtil.clearMsgNum + who);
				ctx.sendBroadcast(new Intent("ServiceSendMessage"));// 刷新聊天界面和消息列表
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadMsg();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** 从 UserMsg 表读出与对方的全部消息，按时间先后显示 */
	void loadMsg() {
		DatabaseManager.initializeInstance(new DBOpenHelper(this));
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		List<UserMsg> list = readMsgs(db, myId, friendId);
		DatabaseManager.getInstance().closeDatabase();
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		lvChat.setSelection(list.size() - 1);
	}

	/** 读出 a 与 b 之间的全部消息（UserMsg 表），按时间先后 */
	public static List<UserMsg> readMsgs(SQLiteDatabase db, String a, String b) {
		Cursor c = db.rawQuery("select * from UserMsg where (sendUserId=? and receiveUserId=?) or (sendUserId=? and receiveUserId=?) order by msgId",
				new String[] { a, b, b, a });
		List<UserMsg> list = new ArrayList<UserMsg>();
		while (c.moveToNext()) {
			UserMsg u = new UserMsg();
			u.setMsgId(c.getString(c.getColumnIndex("msgId")));
			u.setSendUserId(c.getString(c.getColumnIndex("sendUserId")));
			u.setSendUserName(c.getString(c.getColumnIndex("sendUserName")));
			u.setReceiveUserId(c.getString(c.getColumnIndex("receiveUserId")));
			u.setReceiveUserName(c.getString(c.getColumnIndex("receiveUserName")));
			u.setSendTime(c.getString(c.getColumnIndex("sendTime")));
			u.setReceiveTime(c.getString(c.getColumnIndex("receiveTime")));
			u.setFileName(c.getString(c.getColumnIndex("filepath")));
			u.setFileSize(c.getString(c.getColumnIndex("fileSize")));
			String type = c.getString(c.getColumnIndex("msgType"));
			u.setMsgType(type == null || type.equals("") ? 1 : Integer.parseInt(type));
			String content = c.getString(c.getColumnIndex("msgContent"));
			// 收到的文件消息正文是 ##mediadata##，文件名取自地址
			if ("##mediadata##".equals(content) && u.getFileName() != null) {
				content = u.getFileName().substring(u.getFileName().lastIndexOf("/") + 1);
			}
			u.setMsgContent(content);
			list.add(u);
		}
		c.close();
		return list;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.Btn_Back06) {
			finish();
		} else if (id == R.id.ib_right) {
			Intent in = new Intent(this, GroupMemberActivity.class);
			in.putExtra("groupId", friendId);
			in.putExtra("receiveName", receiveName);
			in.putExtra("phonebookurl", phonebookurl);
			startActivity(in);
		} else if (id == R.id.Btn_Backshuaxin) {
			Intent in = new Intent(this, GroupFileActivity.class);
			in.putExtra("groupId", friendId);
			startActivity(in);
		} else if (id == R.id.btnSendMsg) {
			String text = edtMsg.getText().toString();
			if (!text.trim().equals("")) {
				edtMsg.setText("");
				sendText(text);
			}
		} else if (id == R.id.btnAddFile) {
			Intent in = new Intent(Intent.ACTION_GET_CONTENT);
			in.setType("*/*");
			startActivityForResult(in, 1);
		}
	}

	/** 后台发送文字消息，成功后存入 UserMsg 并刷新 */
	private void sendText(final String text) {
		new Thread() {
			@Override
			public void run() {
				try {
					XMPPConnection con = XmppConnectTool.getConnection();
					if (!con.isAuthenticated()) {// 未登录聊天服务器
						handler.sendEmptyMessage(1);
						return;
					}
					Chat chat = con.getChatManager().createChat(friendId, null);
					chat.sendMessage(text);
					saveMsg(ToChatActivity.this, myId, friendId, receiveName, text);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/** 把自己发出的文字消息存入 UserMsg 表 */
	public static void saveMsg(Context ctx, String myId, String friendId, String receiveName, String text) {
		DatabaseManager.initializeInstance(new DBOpenHelper(ctx));
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues cv = new ContentValues();
		cv.put("sendUserName", "我");
		cv.put("sendUserId", myId);
		cv.put("msgContent", text);
		cv.put("receiveUserName", receiveName);
		cv.put("receiveUserId", friendId);
		cv.put("sendTime", TimeUtile.getDate());
		cv.put("receiveTime", TimeUtile.getDate());
		cv.put("isreaded", "true");
		cv.put("msgType", "1");
		db.insert("UserMsg", null, cv);
		DatabaseManager.getInstance().closeDatabase();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				loadMsg();
			} else {
				Toast.makeText(ToChatActivity.this, R.string.tc_send_fail, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** 选好文件后交给 FileService 上传并发送，图片按图片消息（3）发送，其余按文件（2） */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			String path = new CrameUtils().getPath(this, data.getData());
			if (path == null) {
				return;
			}
			String ext = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
			boolean image = ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif");
			Intent in = new Intent(this, FileService.class);
			in.putExtra("filePath", path);
			in.putExtra("fileType", "upload");
			in.putExtra("receiverUserId", friendId);
			in.putExtra("receiveName", receiveName);
			in.putExtra("sendUserId", myId);
			in.putExtra("msgType", image ? 3 : 2);
			in.putExtra("mapIndex", path);
			startService(in);
		}
	}
}
