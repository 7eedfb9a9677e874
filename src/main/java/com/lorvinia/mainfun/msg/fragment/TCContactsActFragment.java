/*
 * Shows a contacts directory as a list of people and departments, with a search box that reloads
 * as the user types. Loads are requested through the hosting MActivity's getLocationData with the
 * static uiHandler. getData and the search fetchers run on background threads and take rows from
 * the server or the local UserDepartment table; togetJson parses server JSON and also stores each
 * row. Each fetcher posts a message whose what code tells UiHandler how to apply the rows.
 * pageStart advances by pageLimit after each applied page, and mapPartenUuid records the
 * department drill-down path.
 */
package com.lorvinia.mainfun.msg.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.db.dbmanager.DBHelper;
import com.lorvinia.mainfun.detail.PersonalInfoActivity;
import com.lorvinia.mainfun.msg.activity.MActivity;
import com.lorvinia.mainfun.msg.adapter.TCActAndOrgAdapter;
import com.lorvinia.model.ActAndXiHUOrg;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.util.TimeUtile;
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
 * 活动通讯录列表
 * 
 */
public class TCContactsActFragment extends Fragment implements TCListView.IXListViewListener {
	Context context;
	DBHelper dbHelper;
	ImageView iv_delete;
	TCListView lvContacts;
	TCActAndOrgAdapter adapter;

	/**
	 * Static so one handler reference is shared; it is replaced on every onCreateView and passed
	 * to getLocationData so results are posted back here.
	 */
	public static UiHandler uiHandler;

	public String action = "";
	List<ActAndXiHUOrg> list;

	public List<ActAndXiHUOrg> list_self;
	/**
	 * Drill-down path keyed "1", "2", ... in insertion order, so key size() is always the most
	 * recently opened node.
	 */
	public Map<String, String> mapPartenUuid;

	// 每页条数
	public final int pageLimit = 200;
	public int pageStart = 0;
	/**
	 * Copy of pageStart after each browse page, restored when the search is cleared so paging
	 * resumes at the browse offset.
	 */
	public int ppageStart = 0;

	// 应用 顶层parentUuid
	public String parentUuid = "";

	//搜索框
	public static EditText search;
	ProgressDialog pro;
	TCComActivity common=new TCComActivity();
	public static RelativeLayout searchView;
	/**
	 * Current trimmed query, reused by onLoadMore when it builds the paged URL.
	 */
	public static String str_search = "";
	/**
	 * Set by timerSearch; onLoadMore uses it to choose searchGetData over getData.
	 */
	boolean ser = false;
	/**
	 * Guards onLoadMore so a second delayed load is not scheduled before onXListstop resets it.
	 */
	boolean isload = false;
	boolean istimer = false;
	/**
	 * Records whether the last browse page was full, so the delete button can restore the
	 * pull-load state.
	 */
	boolean isLoadMore = true;
	Timer tExit = null;
	public boolean isClearList = false;

	@Override
	public void onAttach(Activity activity) {
		// Kept for getData, which runs after attachment.
		context = activity;
		super.onAttach(activity);
	}

	public TCContactsActFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_contacts_xi_hu_act,
				container, false);

		dbHelper = new DBHelper(getActivity());
		mapPartenUuid = new HashMap<String, String>();
		list_self = new ArrayList<ActAndXiHUOrg>();
		list = new ArrayList<ActAndXiHUOrg>();
		parentUuid = MActivity.parendUuid;
		// Seeds the path with the root under key "1"; with only this entry getData resolves key
		// "1" to parentUuid.
		mapPartenUuid.put((mapPartenUuid.size() + 1) + "", parentUuid);

		// Base URL that onLoadMore and timerSearch extend with query parameters.
		action = ((TCComActivity) getActivity()).getAreaPhoneBookUrl();

		searchView = (RelativeLayout) rootView.findViewById(R.id.searchView);
		search = (EditText) rootView.findViewById(R.id.search_act);
		search.addTextChangedListener(new TextWatcher() {
			
			@SuppressLint("NewApi")
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				str_search = s.toString().trim();
				System.out.println(s);
				// Empty text leaves search mode, restores the browse offset and reloads the root
				// parentUuid; other text starts a search with no parent.
				if(s.toString().trim().isEmpty()){
					ser = false;
					pageStart=ppageStart;
					((MActivity) getActivity()).getLocationData("",
							parentUuid, uiHandler);
				}else{
					((MActivity) getActivity()).getLocationData(str_search,
							"", uiHandler);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		iv_delete = (ImageView) rootView.findViewById(R.id.iv_delete_act);
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search.setText("");
				ser = false;
				pageStart=ppageStart;
				((MActivity) getActivity()).getLocationData("",
						parentUuid, uiHandler);
				// Restores the pull-load state saved by the last browse page.
				if(isLoadMore){
					lvContacts.setPullLoadEnable(true); // 设置允许加载更多
				}else{
					lvContacts.setPullLoadEnable(false);
				}
			}
		});

		uiHandler = new UiHandler();
		adapter = new TCActAndOrgAdapter(getActivity());
		lvContacts = (TCListView) rootView.findViewById(R.id.lv_ContactsAct);
		
		lvContacts.setAdapter(adapter);

		((MActivity) getActivity()).getLocationData("", parentUuid, uiHandler);

		lvContacts.setPullRefreshEnable(false); // 禁止下拉刷新
		lvContacts.setPullLoadEnable(false); // 禁止加载更多
		// 设置监听器
		lvContacts.setXListViewListener(this);

		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ActAndXiHUOrg ao = (ActAndXiHUOrg) adapter.getList().get(
						position);
				// Node types "U" and "0" are people and open the detail screen; any other type is
				// a department, pushed onto the path so the next getData keys its cache by it.
				// Example: after the root at "1", tapping department D stores "2" -> D.
				if (ao.getCmmNodeType().equals("U")|ao.getCmmNodeType().equals("0")) {
					// 人
					Intent intent = new Intent();
					intent.setClass(getActivity(), PersonalInfoActivity.class);
					intent.putExtra("Uuid", ao.getUuid());
					startActivity(intent);
				} else {
					// 部门
					mapPartenUuid.put(
							(mapPartenUuid.size() + 1) + "",
							ao.getUuid());
					((MActivity) getActivity()).getLocationData("",
							ao.getUuid(), uiHandler);
				}
			}
		});
		return rootView;
	}

	/**
	 * Chooses between server and local table by the node's cached add time, then posts what 1 so
	 * UiHandler shows the list field.
	 */
	public void getData(final String url) {
		new ProgressDialog(context);
		
		// A fresh list is created on the calling thread before the worker replaces it, so the
		// adapter's rows stay untouched until the handler applies the new result.
		list = new ArrayList<ActAndXiHUOrg>(); // 使用新列表接收数据
		
		new Thread() {
			public void run() {
				TCHttpUtil http = new TCHttpUtil();
				String mapUuid = "";
				// Falls back to parentUuid when the path is missing or empty.
				if (mapPartenUuid != null) {
					int mapIndex = mapPartenUuid.size();
					if (mapPartenUuid.size() > 0) {
						mapUuid = mapPartenUuid.get(mapIndex + "");
					} else {
						mapUuid = parentUuid;
					}
				} else {
					mapUuid = parentUuid;
				}
				// 从数据库取该节点的缓存时间
				String sTime = dbHelper.getAddTime(mapUuid);
				// An empty time means nothing is cached for this node, so the server is queried
				// and togetJson stores the rows.
				if (sTime.equals("")) {
					list = togetJson(http.httpGet(url));
					uiHandler.sendEmptyMessage(1);
				} else if (TimeUtile.getTimeDiffer(sTime)) { // 缓存过期则从服务端获取
					// 删除本地数据
					boolean isdel = dbHelper.isDel(mapUuid,
							"UserDepartment");
					// The server is queried only when the stale rows were deleted; otherwise no
					// message is posted.
					if (isdel) {
						list = togetJson(http.httpGet(url));
						uiHandler.sendEmptyMessage(1);
					}
				} else {// 从数据库取
					// Cached branch: reads the rows whose parent column equals the current node.
					String sql = "select * from UserDepartment ";
					sql+="where cractCrorgUuid=?";
					list = dbHelper.getActAndOrgList(
							new String[] { mapUuid }, sql);

					uiHandler.sendEmptyMessage(1);
				}
			}
		}.start();
	}
	/**
	 * Posts what 2, which replaces the list when pageStart is 0 and appends otherwise.
	 */
	private void searchGetData(final String url) {
		new Thread() {
			public void run() {
				TCHttpUtil http = new TCHttpUtil();
				List<ActAndXiHUOrg> lists = togetJson(http.httpPost(url));
				Message msg=new Message();
				msg.what=2;
				msg.obj=lists;
				uiHandler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Posts what 3, which always replaces the list with the results.
	 */
	private void searchGetData1(final String url) {
		new Thread() {
			public void run() {
				TCHttpUtil http = new TCHttpUtil();
				List<ActAndXiHUOrg> lists = togetJson(http.httpPost(url));
				Message msg=new Message();
				msg.what=3;
				msg.obj=lists;
				uiHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		if (isload == false) {
			// Posted on uiHandler, so the runnable runs on the handler's thread after 800 ms; the
			// URL looks like action?parentUuid=P&text=q&page.start=200&page.limit=200.
			uiHandler.postDelayed(new Runnable() { // 延迟800毫秒加载
						@Override
						public void run() {
							
							isClearList = false;
							TCHttpUtil httputil=new TCHttpUtil();
							String strAction=action
									+ "?parentUuid=" + parentUuid
									+ "&text="+common.Utf8URLencode(str_search)+"&page.start=" + pageStart+ "&page.limit=" + pageLimit;
							if(ser){
								searchGetData(strAction);
							}else{
								
								getData(strAction);
								
							}

							// Runs as soon as the fetch thread starts, not after its results
							// arrive.
							onXListstop();
						}
					}, 800);
			isload = true;
		}
	}

	private void onXListstop() {
		lvContacts.stopLoadMore();
		isload = false;
	}

	/**
	 * One-shot search 500 ms later on the Timer thread; it skips empty text and the text "1",
	 * restarts paging at 0 and enters search mode.
	 */
	private void timerSearch() {
		tExit = new Timer();
		tExit.schedule(new TimerTask() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				if (search.getText().toString().trim().isEmpty() == false
						&& !search.getText().toString().trim().equals("1")) {
					pageStart = 0;
					String strAction=action
							+ "?parentUuid=" + parentUuid
							+ "&text="+common.Utf8URLencode(search.getText().toString().trim())+"&page.start=" + pageStart+ "&page.limit=" + pageLimit;
					ser = true;
					searchGetData1(strAction);
				}
			}
		}, 500);
		istimer = true;
	}
	

	private void timerCancel() {
		// Needs tExit to have been set by timerSearch.
		tExit.cancel();
		istimer = false;
	}

	/**
	 * Converts a JSON array into rows; any exception stops parsing, and the rows already added are
	 * returned, so a failure at element 3 yields elements 0 to 2.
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

				// People carry post, virtual number and mobile; other nodes carry organisation
				// name and level code. These keys are read with getString, so a missing one ends
				// the loop.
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
				
				if (jObj.has("crorgNum")) { 
					// When present, crorgNum overwrites the virtual number set above.
					model.setCractVirtualNum(jObj.getString("crorgNum"));	
				}
				if (jObj.has("cractdepartment")) { 
					model.setCractdepartment(jObj.getString("cractdepartment"));	
				}
				if (jObj.has("cractCode")) { 
					model.setCractCode(jObj.getString("cractCode"));	
				}
				if (jObj.has("cractCrorgUuid")) { 
					// A missing parent or the text "null" falls back to parentUuid, so such rows
					// are cached under the root.
					model.setCractCrorgUuid(jObj.getString("cractCrorgUuid").equals("null")?parentUuid: jObj.getString("cractCrorgUuid"));	

				}else{
					model.setCractCrorgUuid(parentUuid);
				}
				model.setUuid(jObj.getString("uuid"));
				model.setCmmNodeType(jObj.getString("cmmNodeType"));
				// Stamp stored with each row; getData reads a node's stamp through getAddTime to
				// decide whether the cache has expired.
				model.setAddTime(TimeUtile.getDate("yyyy-MM-dd hh-mm-ss"));
				list.add(model);
				// Every parsed row is written to the table, search results included.
				dbHelper.insertUserDepartment(model,"UserDepartment");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public class UiHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			// The base dispatch runs first, then the row list is applied by what code.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1: // 默认数据
				// The old row count is captured before replacing, so after 200 or more rows the
				// list scrolls to where the new rows start, e.g. setSelection(200).
				int position = 0;
				if(adapter.getList()!=null){
					position= adapter.getList().size();
				}
				if (list != null && list.size() > 0) {
					adapter.setList(list);
					lvContacts.setAdapter(adapter);
					// Offsets advance only when rows arrived, so an empty page does not move
					// paging.
					pageStart=pageStart+200;
					ppageStart=pageStart;
				}
				// A page shorter than 200 rows marks the end of the data.
				if (list.size() < 200) {
					lvContacts.setPullLoadEnable(false);
					isLoadMore = false;
				} else {
					lvContacts.setPullLoadEnable(false);
					isLoadMore = true;
				}
				if(position>=200){
					lvContacts.setSelection(position);
					lvContacts.setSelected(true);
				}
				break;
			case 2: // 加载更多 
				int position1 = 0;
				if(adapter.getList()!=null){
					position1= adapter.getList().size();
				}
				
				List<ActAndXiHUOrg> lists=(List<ActAndXiHUOrg>) msg.obj;
				// pageStart 0 means the first page of a search, which replaces rather than
				// appends.
				if(pageStart==0){
					
					adapter.setList(lists);
				}else{
					
					adapter.getList().addAll(lists);
				}
				pageStart=pageStart+pageLimit;
				lvContacts.setAdapter(adapter);
				if (lists.size() < pageLimit) {
					lvContacts.setPullLoadEnable(false);
				} else {
					lvContacts.setPullLoadEnable(false);
				}
				if(position1>=200){
					lvContacts.setSelection(position1);
					lvContacts.setSelected(true);
				}
				break;
			case 3: // 从服务器搜索 没有更多
				List<ActAndXiHUOrg> list=(List<ActAndXiHUOrg>) msg.obj;
				adapter.setList(list);
				// timerSearch reset pageStart to 0, so this makes the next load-more request
				// page.start=200.
				pageStart=pageStart+pageLimit;
				lvContacts.setAdapter(adapter);
				if (list.size() < pageLimit) {
					lvContacts.setPullLoadEnable(false);
				} else {
					lvContacts.setPullLoadEnable(false);
				}
				break;
			case 4:
				// Replaces the rows without touching the paging offsets.
				adapter.setList((List<ActAndXiHUOrg>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
}
