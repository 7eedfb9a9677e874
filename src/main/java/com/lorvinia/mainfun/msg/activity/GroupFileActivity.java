package com.lorvinia.mainfun.msg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lorvinia.TCComActivity;
import com.lorvinia.mainfun.msg.adapter.GroupFileAdapter;
import com.lorvinia.model.FavoriteFiles;
import com.lorvinia.model.GroupFile;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.view.TCHeadBar;
import com.risen.tclibrary.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 讨论组文件（参数 groupId）或我的收藏（参数 groupOrfavorite 为 favoritePersonallInfo）列表；
 * 下载进度由 Adapter 广播（ft 文字、index 行号）写到对应行的按钮上。
 */
public class GroupFileActivity extends TCComActivity {
	/** 正在下载的行号 -> 该行的下载按钮 */
	public Map<String, Button> map = new HashMap<String, Button>();
	GroupFileAdapter adapter;
	boolean favorite;
	String groupId;
	BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tc_groupfile);
		// A missing extra or any other value means group mode, which needs groupId.
		favorite = "favoritePersonallInfo".equals(getIntent().getStringExtra("groupOrfavorite"));
		groupId = getIntent().getStringExtra("groupId");
		TCHeadBar headBar = (TCHeadBar) findViewById(R.id.headBar);
		headBar.setTitle(getString(favorite ? R.string.tc_favorite_title : R.string.tc_groupfile_title));
		headBar.getImgRight().setVisibility(View.INVISIBLE);
		headBar.getBtnResh().setVisibility(View.GONE);
		headBar.getBtnSend().setVisibility(View.GONE);
		headBar.setWidgetClickListener(this);
		adapter = new GroupFileAdapter(this);
		((ListView) findViewById(R.id.lvGroupFile)).setAdapter(adapter);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Rows are keyed by the index string in the broadcast; indexes that are not in map
				// are ignored.
				Button btn = map.get(intent.getStringExtra("index"));
				if (btn != null) {
					btn.setText(intent.getStringExtra("ft"));
				}
			}
		};
		// Registered here and unregistered in onDestroy, so it lives exactly as long as the
		// activity.
		registerReceiver(receiver, new IntentFilter("Adapter"));
		loadFiles();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** 后台取列表（接口 act 名按 linktimefile 插件的命名推定） */
	private void loadFiles() {
		new Thread() {
			@Override
			public void run() {
				String base = TCHttpUrlUtil.URL + "plugins/linktimefile/linktimefile";
				String url = favorite
						? base + "?act=getFavoriteFiles&owner=" + getAreaUserName().replace("@gsqzf", "")
						: base + "?act=getGroupFiles&groupid=" + groupId.replace("@linktimegroup.gsqzf", "");
				String json = new TCHttpUtil().httpGet(url);
				JsonUtile jsonUtile = new JsonUtile(GroupFileActivity.this);
				// Parsing happens on the worker thread. obj is a List<FavoriteFiles> or a
				// List<GroupFile>, depending on favorite.
				handler.sendMessage(handler.obtainMessage(0, favorite ? jsonUtile.getFavoriteFiles(json) : jsonUtile.parenGroupFile(json)));
			}
		}.start();
	}

	@SuppressWarnings("unchecked")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (favorite) {
				adapter.setfList((List<FavoriteFiles>) msg.obj);
			} else {
				adapter.setList((List<GroupFile>) msg.obj);
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Btn_Back06) {
			finish();
		}
	}

	/** 打开本地文件 path，ext 为扩展名；类型未知时交给系统选择打开方式 */
	public Intent openFile(String path, String ext) {
		Intent intent = openDonwload(path, ext);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(path)), "*/*");
		}
		return intent;
	}
}
