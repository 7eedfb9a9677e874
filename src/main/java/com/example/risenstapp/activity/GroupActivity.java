/*
 * Shows the user's groups in an OtherGroupFrament inside rlContent and lets the user create a new
 * group from a dialog. On create it clears the app's notifications, sets up the header, and adds
 * the fragment unless the fragment manager already holds one from a saved state.
 * initGroupAndMember fetches groups and users on a worker thread and passes the result to
 * JsonUtile. It then messages handler, which calls group.getGroupList on the main thread. addGroup
 * sends a create request with a random group id on its own thread, and if the reply contains
 * "true" it fetches the groups again.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.fragment.OtherGroupFrament;
import com.lorvinia.TCComActivity;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.view.TCHeadBar;

import java.net.URLEncoder;
import java.util.UUID;

public class GroupActivity extends TCComActivity implements View.OnClickListener {
	private Button btnGroupMember, btnCreate, btnClear;// 添加群组按钮
	/**
	 * Static and public, so it holds the header of the most recently created instance and can be
	 * reached without a reference to the activity.
	 */
	public static TCHeadBar headBar;// 标题头
	LinearLayout layoutHead;
	Dialog alertDialog;
	EditText edtGroupName;// 群组名称
	Bundle savedInstanceState;
	FragmentManager fragmentManager;
	RelativeLayout rlContent;
	/**
	 * A new fragment is made first, then swapped for the restored one if the fragment manager
	 * already has it.
	 */
	OtherGroupFrament group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		// 清除通知
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels every notification this app has posted.
		mNotificationManager.cancelAll();
		this.savedInstanceState = savedInstanceState;
		group=new OtherGroupFrament();
		rlContent = (RelativeLayout) findViewById(R.id.rlContent);
		btnGroupMember = (Button) findViewById(R.id.btnGroupMember);
		btnGroupMember.setOnClickListener(this);
		layoutHead = (LinearLayout) findViewById(R.id.layoutHead);
		headBar = (TCHeadBar) findViewById(R.id.HeadBra01);
		headBar.setTitle("群组");
		headBar.setWidgetClickListener(this);
		// This configuration code gets a red header with the right image hidden; every other code
		// shows the group-menu image.
		if (MyApplication.CONFIGCODE == 10036) {
			headBar.setHeadBarBackground(getResources().getColor(R.color.red01));
			headBar.getImgRight().setVisibility(View.INVISIBLE);
		} else {
			headBar.setRightImg(R.drawable.bg_groupmenus);
		}
		// The right image toggles the layoutHead panel, which btnGroupMember also hides when it
		// opens the dialog.
		headBar.getImgRight().setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (layoutHead.getVisibility() == View.VISIBLE)
							layoutHead.setVisibility(View.GONE);
						else
							layoutHead.setVisibility(View.VISIBLE);

					}
				});
		fragmentManager = getSupportFragmentManager();
		// After a restore the fragment manager already holds the fragment, and reusing it avoids
		// adding a second copy.
		if (fragmentManager.findFragmentById(R.id.rlContent) instanceof OtherGroupFrament)
			group = (OtherGroupFrament) fragmentManager.findFragmentById(R.id.rlContent);
		else {
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Bundle b = new Bundle();
		// The fragment gets the phonebook URL through its arguments.
		b.putString("phonebookurl", MyApplication.PHONEBOOK);
		group.setArguments(b);
		fragmentTransaction.add(R.id.rlContent,
				group);
		// commitAllowingStateLoss does not throw if the activity's state has already been saved.
		fragmentTransaction.commitAllowingStateLoss();
		}
		initGroupAndMember();
	}

	/** 关闭键盘 **/
	@SuppressLint("NewApi")
	public void closeInputMethod() {
		try {
			// If nothing has focus, getCurrentFocus returns null; the exception is caught and
			// ignored, so the call does nothing.
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏软键盘
		} catch (Exception e) {
		}
	}

	/**
	 * 初始化群组
	 * 
	 */
	private void initGroupAndMember() {
		// The HTTP call runs off the main thread, and only the list refresh goes back through
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TCHttpUtil u = new TCHttpUtil();
					// The owner is the user name with "@gsqzf" removed; for example "user1@gsqzf"
					// becomes "user1".
					String result = u.httpGet(TCHttpUrlUtil.UPDATAGROUP + "?"
							+ "act=getGroupsAndUsers&" + "owner="
							+ getAreaUserName().replace("@gsqzf", ""));
					JsonUtile j = new JsonUtile(GroupActivity.this);
					j.parenJson(result);
					// The refresh message is sent only after the request and parse succeed; an
					// exception skips it.
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Created on the thread that builds the activity, so dispatchMessage runs there. It refreshes
	 * the list for any message, whatever its content.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			group.getGroupList();
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.Btn_Back06) {
			closeInputMethod();
			finish();
		} else if (id == R.id.btnGroupMember) {
			// Each tap inflates a new dialog view and rebinds btnCreate, btnClear and
			// edtGroupName, whose clicks come back to this method.
			View vl = getLayoutInflater().inflate(R.layout.layout_creategroup,
					null);
			btnCreate = (Button) vl.findViewById(R.id.btnCreate);
			btnCreate.setOnClickListener(this);
			btnClear = (Button) vl.findViewById(R.id.btnClear);
			btnClear.setOnClickListener(this);
			edtGroupName = (EditText) vl.findViewById(R.id.edtGroupName);
			alertDialog = new Dialog(this);
			alertDialog.requestWindowFeature(1);
			alertDialog.show();
			// The content view is set after show on the dialog's window.
			alertDialog.getWindow().setContentView(vl);
			layoutHead.setVisibility(View.GONE);
		} else if (id == R.id.btnCreate) {
			// Names that are blank after trimming are rejected; the untrimmed text is passed on,
			// and addGroup trims it.
			if (!edtGroupName.getText().toString().trim().equals("")) {
				addGroup(edtGroupName.getText() + "");
				alertDialog.dismiss();
			} else
				Toast.makeText(this, "请输入群名称", Toast.LENGTH_LONG).show();
		} else if (id == R.id.btnClear) {
			alertDialog.dismiss();
		}

	}

	/**
	 * 添加群组 sGroupName群名称
	 * 
	 */
	private void addGroup(final String sGroupName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A random UUID without hyphens gives a 32-character hex group id.
					String value = UUID.randomUUID().toString().replace("-", "");
					// The group name is URL encoded as UTF-8 before it goes into the query string.
					String url = TCHttpUrlUtil.UPDATAGROUP + "?"
							+ "act=createGroup&" + "groupid=" + value + "&"
							+ "groupname=" + URLEncoder.encode(sGroupName.trim(), "UTF-8") + "&"
							+ "members="
							+ getAreaUserName().replace("@gsqzf", "") + "&"
							+ "managers="
							+ getAreaUserName().replace("@gsqzf", "");
					TCHttpUtil u = new TCHttpUtil();
					String result = u.httpGet(url);
					// Any reply containing "true" counts as success. The reload is called from
					// this worker thread and starts its own thread.
					if (result.toString().contains("true"))
						initGroupAndMember();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
