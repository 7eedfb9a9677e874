/*
 * Lets the user browse an organisation tree, tick people, and return their codes to the caller.
 * mapT acts as a navigation stack keyed 0 to size-1, each entry being either a parent uuid or
 * "uuid,searchText,title". Tapping an organisation row pushes its uuid and loads its children
 * through DBGetData into uiHandler, while tapping a person row toggles its checkbox and records
 * uuid to cractCode in mapGroup. Search text is queried about a second later by Inquiry on a
 * background thread, whose JSON reply togetJson parses and stores before posting it to uiHandler
 * as message 1. The send button joins the chosen codes with "$" and returns them with result code
 * 1000.
 */
package com.lorvinia.mainfun.addgroupmember;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.db.dbmanager.DBHelper;
import com.lorvinia.mainfun.msg.activity.MActivity;
import com.lorvinia.model.ActAndXiHUOrg;
import com.lorvinia.util.DBGetData;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.util.TimeUtile;
import com.lorvinia.view.TCHeadBar;
import com.lorvinia.view.TCListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 部门员工
 */
public class AddGroupMember extends TCComActivity implements TCListView.IXListViewListener{
	Intent intent;
	Bundle bl;
	Activity activity;
	TCListView lvContacts;
	AddGroupMemberAdapter adapter;
	ProgressDialog progressDialog;
	DBHelper dbHelper;
	TCHeadBar headBar;
	// 分页用的
	private Handler mHandler;
	/**
	 * Counted in pages; onLoadMore turns it into a record offset of currentPage * 200.
	 */
	public int currentPage = 0;
	public final int currentPageSize = 200;
	// 点击父节点 相应的子节点和父节点信息
	public String parentUuid = "589A2BED96F34EBD954AE6153E3A1753";
	public String searchName = "";

	public static UiHandler uiHandler;
	/**
	 * Navigation stack: keys stay contiguous from 0, so size() - 1 is always the top entry that
	 * remove and get use.
	 */
	public static Map<Integer, String> mapT;
	public Boolean isDitTimes = false;

	public static RelativeLayout searchView;
	public static EditText search;
	/**
	 * Set false while code itself changes the search text or the list, so the text watcher does
	 * not push a search entry for that change.
	 */
	public Boolean isSeaChange = true;

	ImageView iv_delete;
	/**
	 * Tells uiHandler to append the next fetched list instead of replacing the adapter's list;
	 * cleared once used.
	 */
	public Boolean isAddMore = false;
	/**
	 * Selected members as uuid to cractCode; static so the adapter can read it to restore each
	 * row's checkbox.
	 */
	public static Map<String, String> mapGroup;
	public Boolean isExit = true;
	Timer tExit = null;
	public static String titleName = "\u0368\u0476\u00bc";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_addgroupmember);

		mHandler = new Handler();
		dbHelper = new DBHelper(this);
		headBar = (TCHeadBar) findViewById(R.id.headBar);
		headBar.setWidgetClickListener(this);
		headBar.getImgRight().setVisibility(View.INVISIBLE);
		headBar.getBtnSend().setVisibility(View.VISIBLE);
		headBar.getBtnSend().setText(getResourcesString(R.string.tsqd));
		searchView = (RelativeLayout) findViewById(R.id.searchView1);
		search = (EditText) findViewById(R.id.search);
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (isSeaChange) {
					if (searchView.getVisibility() == View.VISIBLE) {
						// A non-empty searchName means the top stack entry is already a search
						// entry, so it is replaced, or just popped when the text is now empty;
						// otherwise a new search entry is pushed.
						if (!searchName.equals("")) {
							searchName = search.getText().toString();
							mapT.remove(mapT.size() - 1);

							if (!searchName.equals("")) {
								mapT.put(mapT.size(), parentUuid + ","
										+ searchName + "," + titleName);

							}
						} else {
							searchName = search.getText().toString();

							mapT.put(mapT.size(), parentUuid + "," + searchName
									+ "," + titleName);
						}
						// Each text change schedules its own query one second later.
						timerSearch();
					}
				}
			};

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (search.getText().toString() != null
						&& !search.getText().toString().equals("")) {
					isSeaChange = false;
					isDitTimes = false;
					isAddMore = false;
					search.setText("");
					// Pops the search entry; the new top supplies title, search text and parent,
					// and a plain uuid entry has no commas, so it supplies only the parent.
					mapT.remove(mapT.size() - 1);
					if (mapT.size() > 0) {
						String[] top = mapT.get(mapT.size() - 1).split(",");
						titleName = top.length > 2 ? top[2] : titleName;
						searchName = top.length > 1 ? top[1] : "";
						parentUuid = top[0];

					} else {
						// With the stack empty, the title returns to its default and the query
						// runs with no parent and no search text.
						titleName = "\u0368\u0476\u00bc";
						searchName = "";
						parentUuid = "";

					}
					// A new search always starts again from the first page.
					currentPage = 0;
					Inquiry(parentUuid, searchName, currentPage, currentPageSize);
					MActivity.headBar.setTitle(titleName);
					isSeaChange = true;
				}
			}
		});
		mapT = new HashMap<Integer, String>();
		// Seeds the stack with the root parent uuid at key 0.
		mapT.put(mapT.size(), parentUuid);
		mapGroup = new HashMap<String, String>();
		lvContacts = (TCListView) findViewById(R.id.lv_Org);
		activity = this;
		intent = new Intent();
		bl = new Bundle();
		// 写入 数据
		adapter = new AddGroupMemberAdapter(activity);

		lvContacts.setAdapter(adapter);
		lvContacts.setPullRefreshEnable(false);
		lvContacts.setPullLoadEnable(false);
		lvContacts.setXListViewListener(this);
		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				isSeaChange = false;
				isAddMore = false;
				isDitTimes = false;
				Log.d("log", adapter.getList().get(position).getCmmNodeType());
				boolean b1, b2;
				// Node types "U" and "0" are people that can be ticked; any other type is an
				// organisation that is opened. Both checks run because & does not short-circuit.
				b1 = !adapter.getList().get(position).getCmmNodeType()
						.equals("U");
				b2 = !adapter.getList().get(position).getCmmNodeType()
						.equals("0");

				if (b1 & b2) {
					parentUuid = adapter.getList().get(position).getUuid();

					mapT.put(mapT.size(), parentUuid);

					DBGetData.getLocationData("", parentUuid,
							uiHandler, AddGroupMember.this);
				} else {
					// The row's checkbox and mapGroup are updated together; the adapter later
					// rebuilds rows from mapGroup, so both must stay in step.
					CheckBox cb = (CheckBox) view
							.findViewById(R.id.checkBox);
					if (cb.isChecked()) {
						cb.setChecked(false);
						mapGroup.remove(adapter.getList().get(position).getUuid());
					} else {
						mapGroup.put(adapter.getList().get(position).getUuid(),
								adapter.getList().get(position).getCractCode());
						cb.setChecked(true);
					}
					
				}
				isSeaChange = true;
			}
		});
		// Created before the first load below, which delivers its result through this handler.
		uiHandler = new UiHandler();
		// 执行方法
		DBGetData.getLocationData("", "", uiHandler, this);

	}

	/**
	 * The task reads parentUuid and searchName when it runs rather than when it is scheduled, so
	 * it queries with the latest text; Inquiry then starts its own thread.
	 */
	private void timerSearch() {

		tExit = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Inquiry(parentUuid, searchName, currentPage, currentPageSize);
			}
		}; // 延迟
		tExit.schedule(task, 1000);
	}

	@SuppressLint("HandlerLeak")
	public class UiHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Message 1 comes from Inquiry and may append when loading more; message 4 always
			// replaces the list.
			switch (msg.what) {
			case 1:
				// The fetched list replaces the adapter's list, or is appended to it when loading
				// more.
				List<ActAndXiHUOrg> objList = (List<ActAndXiHUOrg>) msg.obj;
				if (!isAddMore) {
					adapter.setList(objList);
				} else {
					// Copies the current list and appends to the copy, then hands the adapter the
					// merged list.
					List<ActAndXiHUOrg> merged = new ArrayList<ActAndXiHUOrg>(adapter.getList());
					merged.addAll(objList);
					adapter.setList(merged);
					isAddMore = false;
				}

				adapter.notifyDataSetChanged();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				break;

			case 4:
				List<ActAndXiHUOrg> list = (List<ActAndXiHUOrg>) msg.obj;
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				break;

			}

		}
	}

	/**
	 * Appends the query parameters straight onto getAreaPhoneBookUrl, so that URL must already end
	 * ready for parameters; pagerSize is not read and the limit sent is always 200, matching
	 * currentPageSize.
	 */
	public void Inquiry(final String uuid, final String text, final int pagerNo,
			final int pagerSize) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<ActAndXiHUOrg> list = new ArrayList<ActAndXiHUOrg>();
				TCHttpUtil ht = new TCHttpUtil();

				String urlStr = ((TCComActivity) activity)
						.getAreaPhoneBookUrl();
				// 在这里加参数
				urlStr += "parentUuid=" + uuid + "&" + "text=" + text.trim()
						+ "&" + "page.start=" + pagerNo + "&" + "page.limit="
						+ 200;
				urlStr = ((TCComActivity) activity).Utf8URLencode(urlStr);
				String request = ht.httpGet(urlStr);
				// togetJson returns an empty list when parsing fails, so a failed request posts an
				// empty list that replaces the rows unless more is being loaded.
				list = togetJson(request);
				// 将得到的数据传入list
				Message msg = new Message();
				msg.what = 1;
				msg.obj = list;
				uiHandler.sendMessage(msg);
			}
		}.start();

	}

	@Override
	public void onRefresh() {

	}

	/**
	 * After a two second delay, advances one page and asks for its offset, e.g. currentPage 2
	 * requests page.start=400. isAddMore is set on the main thread before the reply's message can
	 * be handled there, so the reply is appended.
	 */
	@Override
	public void onLoadMore() {
		// 查询数据
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				currentPage++;
				int pNo = (currentPage * 200);
				Inquiry(parentUuid, searchName, pNo, currentPageSize);

				isAddMore = true;
				onLoad();
			}
		}, 2000);

	}

	private void onLoad() {
		lvContacts.stopRefresh();
		lvContacts.stopLoadMore();
		lvContacts.setRefreshTime("\ufffd\u0578\ufffd");
	}

	/**
	 * Each object must have cmmNodeType and uuid; "U" nodes also need cractPost, cractVirtualNum
	 * and cractMobile, and other nodes need crorgFullName and crorgLevelCode. A missing required
	 * key throws, ending the loop with only the items parsed so far, and those were already
	 * written to the database.
	 */
	public List<ActAndXiHUOrg> togetJson(String strJson) {
		List<ActAndXiHUOrg> list = new ArrayList<ActAndXiHUOrg>();
		try {
			JSONArray jList = new JSONArray(strJson);

			for (int i = 0; i < jList.length(); i++) {
				JSONObject jObj = jList.getJSONObject(i);
				ActAndXiHUOrg model = new ActAndXiHUOrg();
				model.setCmmNodeType(jObj.getString("cmmNodeType"));

				if (jObj.has("cractName")) {
					model.setCractName(jObj.getString("cractName"));
				}
				if (jObj.getString("cmmNodeType").equals("U")) {
					model.setCractFullName(jObj.getString("cractPost"));
					model.setCractVirtualNum(jObj.getString("cractVirtualNum"));
					model.setCractMobile(jObj.getString("cractMobile"));

				} else {
					model.setCrorgFullName(jObj.getString("crorgFullName"));
					model.setCrorgLevelCode(jObj.getString("crorgLevelCode"));
				}

				if (jObj.has("cractEmail")) {
					model.setCractEmail(jObj.getString("cractEmail"));
				}

				// When present, crorgNum overwrites the cractVirtualNum set above.
				if (jObj.has("crorgNum")) {
					model.setCractVirtualNum(jObj.getString("crorgNum"));
				}
				if (jObj.has("cractdepartment")) {
					model.setCractdepartment(jObj.getString("cractdepartment"));
				}

				if (jObj.has("cractCode")) {
					model.setCractCode(jObj.getString("cractCode"));
				}
				if (jObj.has("cractCrorgUuid")) {
					// Both a missing field and the literal string "null" fall back to the current
					// parentUuid.
					model.setCractCrorgUuid(jObj.getString("cractCrorgUuid")
							.equals("null") ? parentUuid : jObj
							.getString("cractCrorgUuid"));

				} else {
					model.setCractCrorgUuid(parentUuid);
				}
				model.setUuid(jObj.getString("uuid"));
				model.setCmmNodeType(jObj.getString("cmmNodeType"));

				model.setAddTime(TimeUtile.getDate("yyyy-MM-dd hh-mm-ss"));
				list.add(model);
				// Every parsed item is saved to the UserDepartment table as soon as it is built.
				dbHelper.insertUserDepartment(model, "UserDepartment");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// 返回按钮
		if (v.getId() == R.id.Btn_Back06) {
			if (mapT == null) {
				finish();
			} else {
				// With fewer than two entries there is no level to go back to, so the screen
				// closes; otherwise the top is popped and the new top entry is reloaded.
				if (mapT.size() < 2) {
					finish();
				} else {
					mapT.remove(mapT.size() - 1);
					DBGetData.getLocationData("",
							mapT.get(mapT.size() - 1), uiHandler,
							AddGroupMember.this);
				}

			}
		}
		if (v.getId() == R.id.btnSend) {
			String g="";
			// Skips null values and the literal "null"; codes "AB" and "cd" give "ab$cd", in
			// HashMap iteration order rather than the order of selection.
			for (String s : mapGroup.values()) {
				if(s!=null&&!s.equals("null")){
					if (g.equals("")) {
						g=s.toLowerCase();
					} else {
						g=g+"$"+s.toLowerCase();
					}
				}
				
			}
			Intent intent=getIntent();
			intent.putExtra("cractCode",g );
			setResult(1000, intent);
			finish();
		}

	}

}
