/*
 * Lets the user browse an organisation tree page by page, search it, and pick several people, then
 * returns the picks either as an activity result or as an ordered broadcast. onCreate reads the
 * launch extras and seeds the selection map orgMapAct, either from the cache in allmaps keyed by
 * inputTag or from an earlier "names&&&ids" string. It then loads the first level through
 * updateContactsAndPeo, which builds a paged URL and passes it to getListOrgAndAct. Each response
 * replaces or extends the shared list shown by the static adapter, and a replaced level is pushed
 * onto listUitil so the back button can return to it. Static fields (adapter, allmaps, orgMapAct,
 * uiHandler, activity) are shared by every instance, so a later launch sees what an earlier one
 * left there.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.SelMuchAdapter;
import com.example.risenstapp.model.OrgAndAct;
import com.example.risenstapp.util.ListUtil;
import com.example.risenstapp.util.MenuPopWindwUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectMuchActivity  extends BaseActivity implements View.OnClickListener , XListView.IXListViewListener,MenuPopWindwUtil.ChangeData{

	private ListUtil listUitil;
	 XListView lvContacts;
	
	/**
	 * Rows currently shown; the adapter is handed this reference again after every change, because
	 * non-paging loads reassign it.
	 */
	List<OrgAndAct>list;
	Intent intent,sendIntent;
	Handler mhandler;
	Button btn_selected;
	public String selectpart ="";
	public String selecttype = "false";
	public String orgId;
	public static SelMuchAdapter adapter;
	List<OrgAndAct>list11;
	public String  jsname;
	MenuPopWindwUtil menu;
	String inputTag = "";
	public String callbackparem;
	public HeadBar headBar;
	String UserID = "";
	String UserName = "";
	String typeSelect = "";
	/**
	 * Per-inputTag cache of finished selections; being static, it outlives the activity and is
	 * created only once in onCreate.
	 */
	public static Map<String, LinkedHashMap<String, OrgAndAct>> allmaps ;
	/**
	 * Current selection keyed by cractCode; LinkedHashMap keeps pick order, which fixes the order
	 * of the joined names and codes on finish.
	 */
	public static LinkedHashMap<String, OrgAndAct> orgMapAct;
	ImageView iv_delete;
	public static Activity activity;
	String strWjkUuId = "";//文件库Uuid
	String wjkUrl = "";//文件库获取Url
	public static UiHandler uiHandler;
	
	String elderdata = "";//之前选择过的人
	String names = "";
	String ids = "";
	/**
	 * Zero-based page index; updateContactsAndPeo multiplies it by 150 for page.start, so page 2
	 * starts at row 300.
	 */
	int currentPage = 0;
	/**
	 * When true a response appends to list instead of replacing it; drilling in, back and clearing
	 * the search all reset it to false.
	 */
	boolean isloadmore = false;
	String parentUuid ="";
	public static Map<Integer, String> MapAct;
	String seniorSelectPeople = "";
	Timer searchtimer;
	EditText  search;
	
	/**自定义按键路径*/
	private String onClickUrl = "";
	
	/**标记是否需要再次请求登录接口 || 提供给定制版使用*/
	private boolean mayRetryLogin = true;
	
	
	/**
	 * Handler published through the static uiHandler: what 1 swaps in msg.obj as the whole list;
	 * what 2 first saves the current list for back navigation, then appends or replaces like a
	 * network response.
	 */
	public class UiHandler extends Handler{
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				list =(List<OrgAndAct>) msg.obj;
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				Log.w("orm_con",list.toString());
				break;
			case 2:
				listUitil.addList(list);
				List<OrgAndAct>nlist =(List<OrgAndAct>) msg.obj;
				// A page holding fewer than 150 rows is treated as the last one, so pull-up
				// loading is switched off.
				if(nlist.size()<150){
					lvContacts.setPullLoadEnable(false);
				}else{
					lvContacts.setPullLoadEnable(true);
				}
				if(isloadmore){
					list.addAll(nlist);
					
				}else{
					list=nlist;
				}
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				Log.w("orm_con",list.toString());
				break;
			
			default:
				break;
			}
			
		}

	}
	public static String Puuid = "";
	public static String Pname = "";
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organ01);
		
		menu=new MenuPopWindwUtil(this);
		menu.setChangeData(this);
		listUitil=new ListUtil();
		list=new ArrayList<OrgAndAct>();
		mhandler=new Handler();
		intent=getIntent();
		if(intent!=null){
			selectpart = intent.getStringExtra("selectpart");
			selecttype = intent.getStringExtra("selecttype") == null ? "false" : intent.getStringExtra("selecttype");
			orgId=intent.getStringExtra("orgId");
			inputTag=intent.getStringExtra("inputTag");
			elderdata=intent.getStringExtra("actAndOrgInfo");
			onClickUrl = intent.getStringExtra("onClickUrl");
		}

		// Created only when null, so selections cached by earlier launches survive.
		if(allmaps==null)
			allmaps=new HashMap<String, LinkedHashMap<String,OrgAndAct>>();
		 orgMapAct = new LinkedHashMap<String, OrgAndAct>();
		 // Without inputTag the selection starts empty. With it, a cached map wins; otherwise
		 // elderdata is split into comma-separated names and ids paired by index, e.g.
		 // "n1,n2&&&c1,c2" gives c1→n1 and c2→n2.
		 if(inputTag!=null){
		 if(allmaps.containsKey(inputTag)){
			 orgMapAct=allmaps.get(inputTag);
		 }else if(elderdata!=null&&elderdata.split("&&&").length>1)
			 {
				 orgMapAct = new LinkedHashMap<String, OrgAndAct>();
				 names=elderdata.split("&&&")[0];
				 ids=elderdata.split("&&&")[1];
				 String[] ns=names.split(",");
				 String[] is=ids.split(",");
				 for(int i=0;i<is.length;i++){
					 OrgAndAct model = new OrgAndAct();
					 model.setCractName(ns[i]);
					 model.setCractCode(is[i]);
					 orgMapAct.put(is[i],model);
				 }
			 }
		 }
		Log.i("TEST","selecttype________"+selecttype);
		uiHandler = new UiHandler();
		search=(EditText)findViewById(R.id.searched);
		getWindow().setSoftInputMode(
		        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				 // Debounce: each edit cancels the pending timer and schedules a new one, so only
				 // text left unchanged for 500 ms sends a request.
				 if(searchtimer!=null){
			    		 searchtimer.cancel();
			    	 }
			    	 searchtimer=new Timer();
			    	 searchtimer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								
								// Runs on the Timer's thread. Empty text reloads the root level at
								// page 0; any other text searches the whole tree (empty
								// parentUuid) with a 50-row limit.
								if(search.getText().toString().equals("")){
									
							        updateContactsAndPeo("", 0);
								}else{
									
									String urlStr;
									if(!TextUtils.isEmpty(onClickUrl)){
										urlStr=onClickUrl;
									}else {
										urlStr=MyApplication.PHONEBOOK;
									}
									if(MyApplication.CONFIGCODE==10002){
										urlStr=urlStr+MyApplication.getUuid();
									}
									// A "&" separator is added unless the base URL already ends in
									// "?", e.g. "…list?" becomes "…list?parentUuid=…" while
									// "…list?a=1" becomes "…list?a=1&parentUuid=…".
									urlStr=urlStr+(urlStr.substring(urlStr.length()-1,urlStr.length()).equals("?")?"":"&")+"parentUuid=&text="+search.getText().toString()+ "&page.start=0&page.limit=50";
									// Rearms the single login retry for this new request.
									mayRetryLogin = true;
									getListOrgAndAct(urlStr);
								}
							}
						}, 500);
				
			}
		});
		iv_delete=(ImageView)findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(this);
		headBar = (HeadBar) findViewById(R.id.HeadBra);
		headBar.setTitle( "提交选人");
		headBar.setHeadBarOnclick(this);
		headBar.setBackIsHide(false);
		headBar.setRightIsHide(false);
		headBar.setTvRightText("已选");
		
		if(MyApplication.CONFIGCODE==10036){
			headBar.setBackground(getResources().getColor(R.color.red01));
			headBar.setTitleTextColor(Color.WHITE);
			headBar.setLeftTextColor(Color.WHITE);
			headBar.setLeftText("返回",R.mipmap.bg_white_back);
			headBar.setRightTextColor(Color.WHITE);
		}
			
		
		lvContacts = (XListView) findViewById(R.id.lv_Org);
		lvContacts.setXListViewListener(this);
		MapAct=new HashMap<Integer,String>();
		
		btn_selected = (Button) findViewById(R.id.btn_selected);
		btn_selected.setOnClickListener(this);
		if(MyApplication.CONFIGCODE==10034){
			btn_selected.setBackgroundColor(getResources().getColor(R.color.blue));
		}
		
		// Tapping a row that has a crorgUuid drills into that organisation from page 0; rows
		// without one are ignored by this listener.
		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//进入下一个界面
				Log.i("TEST","进入下一个界面");
				OrgAndAct model = list.get(position);	
				currentPage = 0;
				isloadmore = false;
				if(model.getCrorgUuid()!=null){//点击组织时
					parentUuid = model.getCrorgUuid();
					updateContactsAndPeo(parentUuid, currentPage);
				}

			}
		});
		currentPage = 0;
		isloadmore = false;
		adapter=new SelMuchAdapter( SelectMuchActivity.this);
		// A given orgId becomes the starting level instead of the root.
		if(orgId!=null){
			parentUuid = orgId;
		}
		setListData();
		lvContacts.setAdapter(adapter);
	}
	
	
	private void setListData() {
		// With seniorSelectPeople the list is built locally with no request: entries are split on
		// "@@@", each read as "name&&&code&&&nodeType", and the code fills both cractCode and
		// uuid.
		if(intent.hasExtra("seniorSelectPeople")){
			/**已选中人员*/
			String[] people = intent.getStringExtra("seniorSelectPeople").split("@@@");
			
			for (String str : people) {
				OrgAndAct orgAndAct = new OrgAndAct();
				orgAndAct.setCractName(str.split("&&&")[0]);
				orgAndAct.setCractCode(str.split("&&&")[1]);
				orgAndAct.setUuid(str.split("&&&")[1]);
				orgAndAct.setCmmNodeType(str.split("&&&")[2]);
				list.add(orgAndAct);
			}
			
			
			adapter.setList(list);
			adapter.notifyDataSetChanged();
			
			//不能上拉加载
			lvContacts.setPullLoadEnable(false);
			
		} else {
			updateContactsAndPeo(parentUuid, currentPage);
		}
	}
	
	/**
	 * Builds a 150-row page request for the children of uuid; e.g. uuid "u1" and begin 2 give
	 * "parentUuid=u1&page.start=300&page.limit=150". Under config 10002 MyApplication.getUuid() is
	 * appended to the base first.
	 */
	public void updateContactsAndPeo(String uuid, int begin) {
		String urlStr;
		if(!TextUtils.isEmpty(onClickUrl)){
			urlStr=onClickUrl;
		}else {
			urlStr=MyApplication.PHONEBOOK;
		}
		if(MyApplication.CONFIGCODE==10002){
			urlStr=urlStr+MyApplication.getUuid();
		}
		urlStr=urlStr+(urlStr.substring(urlStr.length()-1,urlStr.length()).equals("?")?"":"&")+"parentUuid="+uuid+"&page.start="+begin*150+"&page.limit=150";
		mayRetryLogin = true;
		getListOrgAndAct(urlStr);
		
	}
	
	
	
	/**
	 * Sends the request through StringRequestUtil and expects a JSON array of OrgAndAct;
	 * StringRequestUtil's shared dialog is dismissed before parsing.
	 */
	public void getListOrgAndAct(final String urlStr){
		new StringRequestUtil(SelectMuchActivity.this,urlStr,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				
				if(StringRequestUtil.dialog!=null){
					StringRequestUtil.dialog.dismiss();
				}
				
				try{
					Gson gson=new Gson();
					list11 = gson.fromJson(response,  new TypeToken<List<OrgAndAct>>(){}.getType());
						//如果为记录为150条 ，则代表你可能还用数据，开放加载更多的功能
					if(list11.size()<150){
						lvContacts.setPullLoadEnable(false);
					}else{
						lvContacts.setPullLoadEnable(true);
					}
					
					// Paging appends to the same list; otherwise a non-empty current list is saved
					// in listUitil so back can restore it, and the new page replaces it.
					if(isloadmore){
						list.addAll(list11);
						
					}else{
						if(list.size()>0){
							listUitil.addList(list);
						}
						list = list11;
					}
					
					adapter.setList(list);
					
					adapter.notifyDataSetChanged();
		            
					
				}catch(Exception e){
					// Reached when the body is not an OrgAndAct array. Under config 10036 the
					// first failure logs in again with the stored user name and password and, once
					// that answers, repeats the same URL; mayRetryLogin stays false, so a second
					// failure falls through to the dialog. Otherwise the body is read as a JSON
					// object and its actionErrors is shown, and the dialog's button also clears
					// the search box.
					try {
						/**请求次数*/
						if(MyApplication.CONFIGCODE==10036&&mayRetryLogin){
							mayRetryLogin = false;
							String url=MyApplication.LOGIN+"?cractCode="+BaseActivity.preferencesUserInfo.getString("userName", "")+"&cractPassword="+BaseActivity.preferencesUserInfo.getString("passWord", "");
							new StringRequestUtil(SelectMuchActivity.this,url, new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									mayRetryLogin = false;
									getListOrgAndAct(urlStr);
								}
							});
						}else{
							final AlertDialog alertDialog = new AlertDialog.Builder(SelectMuchActivity.this).create();  
				            alertDialog.setTitle("提示");
				            JSONObject object = new JSONObject(response);
				            alertDialog.setMessage(object.getString("actionErrors"));  
				            alertDialog.setButton("确定", new DialogInterface.OnClickListener() {  
				                @Override  
				                public void onClick(DialogInterface dialog, int which) {  
				                    dialog.dismiss();
				                    /**清空搜索栏*/
				                    search.setText("");
				                }  
				            });  
				            alertDialog.show();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
		
				}
			}	
		});
		
		
		
	}
	

	/**
	 * Called by MenuPopWindwUtil through the ChangeData interface; it only redraws the rows.
	 */
	@Override
	public void ChangeData() {
		adapter.notifyDataSetChanged();
	}

	@Override  
	 public void onClick(View v) {
		
		//执行返回键或默认完成
		
		 if (v.getId() == R.id.tvBack) {
			// Back restores the previous level saved in listUitil; a null list means no level is
			// left, so the screen closes.
			isloadmore = false;
			List<OrgAndAct> list01 = listUitil.getList();
			if(list01!=null){
				list.clear();
				list.addAll(list01);
				adapter.notifyDataSetChanged();
			}else{
			finish();
			}
		} else if (v.getId() == R.id.btn_selected) {/*完成*/
			
			// Without inputTag the codes are joined with "$" into the cractCode extra under result
			// code 1000, e.g. "c1$c2"; an empty selection returns 1000 with no intent.
			if(inputTag==null){
				String g = "";
				if(orgMapAct.size()>0){
					for (Map.Entry<String, OrgAndAct> entry : orgMapAct.entrySet()) {
						OrgAndAct orgAndAct=entry.getValue();
						if(g.equals("")){
							g=orgAndAct.getCractCode();
						}
						else{
							g+="$"+orgAndAct.getCractCode();
						}
					}
					Intent intent=getIntent();
					intent.putExtra("cractCode", g);
					setResult(1000, intent);
					finish();
				}else{
					setResult(1000, null);
					finish();
				}
			}else{
				// With inputTag the names are joined by "；" and the codes by "@" as
				// "names&&&codes", e.g. "n1；n2&&&c1@c2". This is sent as an ordered broadcast with
				// action com.jsr and also set as result 666; an empty selection sends "&&&".
				if(orgMapAct.size()>0){
					String name = "";
					String id = "";
	                for (Map.Entry<String, OrgAndAct> entry : orgMapAct.entrySet()) {
	                	OrgAndAct orgAndAct=entry.getValue();
	                	typeSelect = "person";
	                	if(name.equals("")){
	                		name=orgAndAct.getCractName();
	                	}
	                	else{
	                		name+="；"+orgAndAct.getCractName();
	                	}
	                	if(id.equals("")){
	                		id=orgAndAct.getCractCode();
	                	}
	                	else{
	                		id+="@"+orgAndAct.getCractCode();
	                	}
	                }

		        	String g = name +
		        			"&&&"+id;
		        	sendIntent = new Intent();   
		        	sendIntent.setAction("com.jsr");   
		        	sendIntent.putExtra("data", g);
		        	sendIntent.putExtra("inputTag", inputTag);
		        	sendOrderedBroadcast(sendIntent, null);
		        	setResult(666, sendIntent);
		        	finish();
				}else{
					sendIntent = new Intent();   
					sendIntent.setAction("com.jsr");   
					sendIntent.putExtra("data", "&&&");
					sendIntent.putExtra("inputTag", inputTag);
					sendOrderedBroadcast(sendIntent, null);
					setResult(666, sendIntent);
					finish();
				}
            	// Caches the selection under inputTag so that reopening with the same tag restores
            	// it.
            	allmaps.put(inputTag,orgMapAct);
			}
			// Clears the static reference; when inputTag was set the map stays reachable through
			// allmaps.
			orgMapAct=null;
		} else if (v.getId() == R.id.ivRight){
            // The right header button opens the popup for the current selection and adapter.
            menu.show(orgMapAct, adapter);
        }
		else if(v.getId()==R.id.iv_delete){
			 // Clearing the text fires the watcher, which reloads the root level after the
			 // debounce.
			 isloadmore = false;
			search.setText("");
		}

	  }

	
	  /**
     * 停止刷新
     * */
    private void onLoad() {
        // Ends both pull animations and sets the refresh label to "刚刚".
        lvContacts.stopRefresh();

        lvContacts.stopLoadMore();

        lvContacts.setRefreshTime("刚刚");
    }

	
	@Override
	public void onRefresh() {
		
	}
	

	@Override
	public void onLoadMore() {
		// Posted with zero delay on the main handler: it advances the page, switches to append
		// mode and fetches the next page of the same parentUuid. onLoad then stops the indicators
		// straight away, without waiting for the response.
		mhandler.postDelayed(new Runnable() {

            @Override
            public void run() {
            	currentPage++;
            	isloadmore =true;
            	updateContactsAndPeo(parentUuid, currentPage);
            	onLoad();
            }
        }, 0);
	}
}
