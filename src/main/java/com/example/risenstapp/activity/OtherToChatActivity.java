package com.example.risenstapp.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.OtherToChatAdapter;
import com.example.risenstapp.view.HeadBar;
import com.lorvinia.TCComActivity;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.model.UserMsg;
import com.lorvinia.util.XmppConnectTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面(单聊和群聊)：friendName1为对方或群的账号，receiveName为标题。
 * 聊天记录取自本地UserMsg表(ChatService收到消息后写入并广播ServiceSend/ServiceSendMessage)，文字消息经XMPP发送。
 * 群聊(账号含linktimegroup)时右上角进入群成员。
 */
public class OtherToChatActivity extends BaseActivity {

	/** 文件消息的进度标签，按消息id(OtherToChatAdapter写入) */
	public static Map<String, TextView> pdMap = new HashMap<String, TextView>();
	/** 自己的名字，显示在自己发的消息上 */
	public static String myname = "";
	/** 自己和对方的头像id */
	public String sendAvatar = "";
	public String receiveAvatar = "";

	private String friendName1;
	private String receiveName;
	private OtherToChatAdapter adapter;
	private ListView lvChat;
	private EditText etContent;
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadMsg();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_tochat);
		// Missing extras become the text "null", never null.
		friendName1 = String.valueOf(getIntent().getStringExtra("friendName1"));
		receiveName = String.valueOf(getIntent().getStringExtra("receiveName"));
		myname = MyApplication.getName();
		sendAvatar = getSpAvatarid(TCComActivity.sendUserId);
		// The hasExtra check gives "" instead of "null" when no avatar is passed.
		receiveAvatar = getIntent().hasExtra("avatarid") ? String.valueOf(getIntent().getStringExtra("avatarid")) : "";

		HeadBar headBar = (HeadBar) findViewById(R.id.headBar);
		headBar.setTitle(receiveName);
		headBar.setLeftText("返回");
		headBar.setBackIsHide(false);
		headBar.setTvRightText("成员");
		// The members button is shown only for group accounts.
		headBar.setRightIsHide(!friendName1.contains("linktimegroup"));
		headBar.setHeadBarOnclick(this);
		etContent = (EditText) findViewById(R.id.etContent);
		findViewById(R.id.btnSend).setOnClickListener(this);
		lvChat = (ListView) findViewById(R.id.lvChat);
		adapter = new OtherToChatAdapter(this, TCComActivity.sendUserId);
		lvChat.setAdapter(adapter);

		IntentFilter filter = new IntentFilter("ServiceSend");
		filter.addAction("ServiceSendMessage");
		// From Android 13 the export flag is passed explicitly. Not exported means only broadcasts
		// from within the app reach this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(msgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(msgReceiver, filter);
		}
		loadMsg();
		ToChatActivity.loadHistory(this, TCComActivity.sendUserId, friendName1);
	}

	/**
	 * 读出与对方(或群)的全部消息，并把收到的消息记为已读
	 */
	private void loadMsg() {
		DatabaseManager.initializeInstance(new DBOpenHelper(getApplicationContext()));
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String me = TCComActivity.sendUserId;
		List<UserMsg> list = ToChatActivity.readMsgs(db, me, friendName1);
		ContentValues cv = new ContentValues();
		cv.put("isreaded", "true");
		// Only messages from the other party to this user are marked read. Those messages are
		// already included in the list read above.
		db.update("UserMsg", cv, "sendUserId=? and receiveUserId=?", new String[]{friendName1, me});
		// This pairs with openDatabase above and must run on every path.
		DatabaseManager.getInstance().closeDatabase();
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		// The list scrolls to the newest message.
		lvChat.setSelection(list.size() - 1);
	}

	/**
	 * 后台发送文字消息，成功后存入UserMsg并刷新
	 */
	private void sendText(final String text) {
		// Network I/O runs off the main thread, where Android would reject it.
		new Thread() {
			@Override
			public void run() {
				try {
					XmppConnectTool.getConnection().getChatManager().createChat(friendName1, null).sendMessage(text);
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toast("发送失败");
						}
					});
					// A failed send is not saved, so it never appears in the list.
					return;
				}
				// The message is stored only after XMPP accepted it, and the list is then reloaded
				// on the UI thread.
				ToChatActivity.saveMsg(getApplicationContext(), TCComActivity.sendUserId, friendName1, receiveName, text);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadMsg();
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tvBack) {
			finish();
		} else if (v.getId() == R.id.ivRight) {
			Intent intent = new Intent(this, OtherGroupMemberActivity.class);
			intent.putExtra("groupId", friendName1);
			intent.putExtra("receiveName", receiveName);
			startActivity(intent);
		} else if (v.getId() == R.id.btnSend) {
			String text = etContent.getText().toString();
			// Blank input is ignored. The text is sent untrimmed.
			if (text.trim().length() > 0) {
				etContent.setText("");
				sendText(text);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with registerReceiver in onCreate; skipping it leaks the receiver.
		unregisterReceiver(msgReceiver);
	}
}
