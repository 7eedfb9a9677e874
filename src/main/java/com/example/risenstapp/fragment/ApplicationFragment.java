/*
 * Builds a configurable home screen from a ConfigModel. It shows either a web page in a WebView or
 * a native layout made of carousel pages, an app-button grid, an optional paged scrolling grid, a
 * rotating info banner, user-info cells, custom user-info tiles, a rotating news line and a bottom
 * list. The config comes in through the constructor, or it is fetched for an action string in
 * onResume, and configInfo then parses it and calls getData. getData either loads the WebView,
 * reuses the index data HomePageActivity already holds, or requests the data URL, and then calls
 * init, which uses MyApplication.CONFIGCODE to pick which sections show and which data lists feed
 * them. Timers and two Handlers drive the carousel, news and banner rotations. The action, model,
 * cached fragment and activity fields are static, so every instance shares them.
 */
package com.example.risenstapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.TCApplication;
import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.adapter.IndexGridAdapter;
import com.example.risenstapp.adapter.ListViewItem1Adapter;
import com.example.risenstapp.adapter.ListViewItem2Adapter;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.MyGridView;
import com.example.risenstapp.view.MyScrollView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 我的应用
 */
@SuppressLint("ValidFragment")
public class ApplicationFragment extends Fragment implements GetConfigInfo.ConfigInfo,HomePageActivity.ChangeRefreshData{
	
	/**
	 * Cached instance returned by both newInstance overloads and replaced whenever the requested
	 * action or model differs from the stored one.
	 */
	static ApplicationFragment fragment;
	/**
	 * Static, so the last constructor call decides the mode for every instance. A non-empty value
	 * makes onResume fetch the config for it, and the empty string means no fetch.
	 */
	private static String action = "";
	/**
	 * Static config shared by every instance. It is set by the model constructor or by configInfo,
	 * and the action constructor clears it.
	 */
	private static ConfigModel model = null;
	private IndexGridAdapter gridAdapter;
	ActionUtil actionUtil;
	private GridView gridView;
	private MyScrollView scrollview_gridview;
	/**
	 * Holds one MyGridView per page. doScrollGridView clears it and refills it on each init.
	 */
	private LinearLayout scroll_item;//用来添加每屏的布局的
	private IndexGridAdapter scrollGridAdapter;
	private LinearLayout layoutContext;
	private ScrollView scrollView1;
	/**
	 * Position of the news item shown now. The timer1 thread advances it, the news click listeners
	 * read it, and it keeps its value across newsSw calls.
	 */
	int index = 0;
	private LinearLayout llUserName, llUserType,llOther;
	private TextView tvLoginUser, tvUserType, tvNewsTime, tvNewsTitle,tvLoginUserTitle,tvUserTypeTitle,tvOtherTitle,tvOther;
	private RelativeLayout rlUserInfo,rlNews;
	private ImageView ivNews;
	private LinearLayout rlUserInfoCustom;
	/**
	 * Bitmaps decoded for the local carousel images. They are kept so the next init and onDestroy
	 * can recycle them.
	 */
	private List<Bitmap> bitmaps;
	private View line01;

	/**
	 * Listens for the "RSUIViewVD_ID" broadcast to trigger a partial refresh. It is registered in
	 * onCreateView and unregistered in getDataPart's response and in onDestroy.
	 */
	private BroadCast_ApplicationFragment broadCast_ApplicationFragment;
	/**
	 * Last grid item clicked. Both grid click listeners overwrite it before they dispatch its
	 * action.
	 */
	IndexDataModel.Data data;

	/**
	 * Leaves the static action and model untouched, so an instance created this way runs with
	 * whatever the last other constructor set.
	 */
	public ApplicationFragment() {}
	private LayoutInflater inflater;
	
	/**
	 * Assigning through this still writes the static field. Clearing the shared model here makes
	 * onResume take the fetch-by-action path.
	 */
	public ApplicationFragment(String action) {
		model = null;
		this.action = action;
	}

	/**
	 * Clearing the shared action here makes onResume skip the fetch and load data straight from
	 * this model.
	 */
	public ApplicationFragment(ConfigModel model){
		action = "";
		this.model = model;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionUtil = new ActionUtil(getActivity());
        HomePageActivity.setChangeRefreshData(this);
		if (timer == null) {
            timer = new Timer();
        }
	}

	private MyScrollView pagedScrollView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_application, container, false);
		this.inflater = inflater;
		gridView = (GridView) view.findViewById(R.id.gv_app);
		pagedScrollView = (MyScrollView) view.findViewById(R.id.mysv);
		scrollview_gridview = (MyScrollView)view.findViewById(R.id.myscrollview_gridview);
		scroll_item = (LinearLayout)view.findViewById(R.id.layout_gridview);
		layoutContext = (LinearLayout) view.findViewById(R.id.layout_appcontent);
		
		llUserName = (LinearLayout) view.findViewById(R.id.llUserName);
		llUserType = (LinearLayout) view.findViewById(R.id.llUserType);
		llOther = (LinearLayout) view.findViewById(R.id.llOther);
		tvLoginUser = (TextView) view.findViewById(R.id.tvLoginUser);
		tvUserType = (TextView) view.findViewById(R.id.tvUserType);
		tvNewsTime = (TextView) view.findViewById(R.id.tvNewsTime);
		tvNewsTitle = (TextView) view.findViewById(R.id.tvNewsTitle);
		ivNews = (ImageView) view.findViewById(R.id.ivNews);
		tvLoginUserTitle = (TextView) view.findViewById(R.id.tvLoginUserTitle);
		tvUserTypeTitle =  (TextView) view.findViewById(R.id.tvUserTypeTitle);
		tvOtherTitle =  (TextView) view.findViewById(R.id.tvOtherTitle);
		tvOther = (TextView) view.findViewById(R.id.tvOther);

		rlUserInfo = (RelativeLayout) view.findViewById(R.id.rlUserInfo);
		rlNews = (RelativeLayout) view.findViewById(R.id.rlNews);
		rlUserInfoCustom = (LinearLayout) view.findViewById(R.id.rlUserInfoCustom);
		line01 = (View) view.findViewById(R.id.line01);

		lluserInfoList = (LinearLayout)view.findViewById(R.id.layout_userInfolist);
		iv_left = (ImageView) view.findViewById(R.id.iv_left);
		iv_right1 = (ImageView) view.findViewById(R.id.iv_right1);
		iv_right2 = (ImageView) view.findViewById(R.id.iv_right2);
		iv_right3 = (ImageView) view.findViewById(R.id.iv_right3);
		iv_right4 = (ImageView) view.findViewById(R.id.iv_right4);
		listView = (ListView)view.findViewById(R.id.listView);

        layout_caption = (RelativeLayout)view.findViewById(R.id.caption);
		//底展讯息列表
		listView.setFocusable(false);
		// The receiver is registered again on each view creation. Unregistering it in getDataPart
		// means later broadcasts go unheard until the view is created once more.
		broadCast_ApplicationFragment = new BroadCast_ApplicationFragment();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("RSUIViewVD_ID");
		getActivity().registerReceiver(broadCast_ApplicationFragment, myIntentFilter);

		// The WebView is set up once here, but getData only shows it when the config has a
		// body.webView section.
		webView = (WebView) view.findViewById(R.id.web_content);
		setWebviewProperty();
		scrollView1 = (ScrollView) view.findViewById(R.id.scrollView1);
		dictionaries = new IndexDictionaries();
		//center轮球内容
		initInfoView(view);

		return view;
	}	
	
	

	@Override
	public void onResume() {
		super.onResume();
		if(!action.equals("")){
			new GetConfigInfo(this, getActivity()).getConfigInfoData(action);
		}else if(model!=null&&!HomePageActivity.isApplicationRefresh){
			getData(model.viewData.ds_Main.url);
		}
	}
	
	public static ApplicationFragment newInstance(String action) {
		// The comparison is by reference (==), so an equal string held in a different object still
		// creates a new fragment. The non-short-circuit | evaluates both sides even when no
		// fragment is cached.
		if (fragment == null | !(ApplicationFragment.action == action)) {
			fragment = new ApplicationFragment(action);
		}
		return fragment;
	}
	
	public static Fragment newInstance(ConfigModel model) {
        // Same caching rule as the action overload, comparing the model by reference. Creating a
        // new fragment also resets the static action to empty.
        if (fragment == null | !(ApplicationFragment.model == model)) {
            fragment = new ApplicationFragment(model);
        }
        return fragment;
	}
	
	private void getData(String url){
		// Picks one of three paths. A config with body.webView shows the loading dialog, hides the
		// native layout and loads the configured URL, and CommonWebChromeClient closes the dialog
		// at 100% progress. A model equal to HomePageActivity.model reuses that activity's index
		// data without a request. Otherwise a non-null URL is requested, and init runs only if
		// parsing succeeds and the fragment is still attached.
		if(model.viewDesign.body.webView!=null){
			((BaseActivity) activity).showMsgDialog("正在加载数据,请稍候...");
			webView.setVisibility(View.VISIBLE);
			scrollView1.setVisibility(View.GONE);
			HomePageActivity.setHeadbar(model,getActivity());
			if(!TextUtils.isEmpty(model.viewDesign.body.webView.url)){
				webView.loadUrl(((BaseActivity) activity).getHttpUrl(model.viewDesign.body.webView.url));
			}
		}else if(model.equals(HomePageActivity.model)){
			indexDataModel = HomePageActivity.indexDataModel;
			if(getActivity()!=null){
				init();
			}
		}else if(url!=null){
			// urlString is a field that getDataPart also writes. The response listener reads the
			// field, not a local copy.
			urlString = ((BaseActivity) activity).getHttpUrl(url);
		    new StringRequestUtil(getActivity(), urlString,new Response.Listener<String>() {
				@Override
				public void onResponse(String responsetext) {
					Log.i("dd",responsetext);
					// AnalyseJson is given the model name "IndexDataModel". A null result skips
					// init and keeps the screen as it was.
					indexDataModel = (IndexDataModel)AnalyseJsonUtil.AnalyseJson(urlString, responsetext, getActivity(), "IndexDataModel");
					if(indexDataModel!=null){
						if(getActivity()!=null){
							init();
						}
					}
				}
		    });
		}
	}

	@SuppressLint("JavascriptInterface")
	private void setWebviewProperty() {
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new CommonWebChromeClient());
		webView.setWebViewClient(new CommonWebViewClient());
	}
	
		/**
		 * Needs model and indexDataModel to be non-null, and callers check that the fragment is
		 * attached. It starts the carousel timer, clears the old carousel pages and bitmaps, and
		 * sets the grid columns and head bar. It then binds the carousel, banner, user info, news,
		 * icons, custom tiles, bottom list and both grids in that order.
		 */
		public void init(){
			//轮播图
			if(MyApplication.CONFIGCODE == 10035){
				doViewPager(indexDataModel.data);
				pagedScrollView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.VISIBLE);//宫格布局
				scrollview_gridview.setVisibility(View.VISIBLE);//设置滚动宫格布局
				listView.setVisibility(View.VISIBLE);//底部资讯布局
                layout_caption.setVisibility(View.VISIBLE);//设置滚动观察布局
                info.setVisibility(View.VISIBLE);//设置滚动观察布局
			}else{
				info.setVisibility(View.GONE);
				doViewPager(indexDataModel.listData);
				pagedScrollView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.VISIBLE);//宫格布局
				scrollview_gridview.setVisibility(View.GONE);//设置滚动宫格布局
				listView.setVisibility(View.GONE);//底部资讯布局
                layout_caption.setVisibility(View.GONE);//设置滚动观察布局
			}
			// The old carousel pages are removed before bindView adds new ones, so repeated inits
			// do not stack pages. Only after that are the previous bitmaps recycled.
			layoutContext.removeAllViews();
			if(bitmaps!=null){
				for (Bitmap old : bitmaps){
					if(old!=null&&!old.isRecycled()){
						old.recycle();
					}
				}
			}
			bitmaps = new ArrayList<Bitmap>();
			// When getConfigKey returns numColumn unchanged, that value is parsed as the column
			// count. Otherwise the count is parsed from the first entry of indexDataModel.data,
			// which then needs at least one entry. A non-numeric value throws
			// NumberFormatException.
			if(model.viewDesign.body.appButtonList!=null&&model.viewDesign.body.appButtonList.numColumn!=null){
				String str = StringUtil.getConfigKey(model.viewDesign.body.appButtonList.numColumn);
				if(str.equals(model.viewDesign.body.appButtonList.numColumn)){
					gridView.setNumColumns(Integer.parseInt(str));
				}else{
					gridView.setNumColumns(Integer.parseInt(indexDataModel.data.get(0).numColumn));
				}
			}
			HomePageActivity.setHeadbar(model,getActivity());
			bindView();
			// The banner restarts at index 0. Any pending rotation message is removed first, so
			// only one 3-second chain runs.
			if(indexDataModel.centerList!=null&&!indexDataModel.centerList.isEmpty()){
					infoIndex =0;
					bindInfo();
					mHandler.removeMessages(INFORMATION_FLAG);
					mHandler.sendEmptyMessageDelayed(INFORMATION_FLAG, 3000);
			}
			
			
			userInfoSw();
			newsSw();
			// Binds the five icons to entries 0 to 4 of userInfoList. Each click needs the list to
			// hold an entry at that position, because get throws otherwise.
			if(indexDataModel.userInfoList!=null){
				lluserInfoList.setVisibility(View.VISIBLE);
				iv_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						actionUtil.getConfigInfo(indexDataModel.userInfoList.get(0).onClick,indexDataModel.userInfoList.get(0).title);
					}
				});
				iv_right1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						actionUtil.getConfigInfo(indexDataModel.userInfoList.get(1).onClick,indexDataModel.userInfoList.get(1).title);
					}
				});
				iv_right2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						actionUtil.getConfigInfo(indexDataModel.userInfoList.get(2).onClick,indexDataModel.userInfoList.get(2).title);
					}
				});
				iv_right3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						actionUtil.getConfigInfo(indexDataModel.userInfoList.get(3).onClick,indexDataModel.userInfoList.get(3).title);
					}
				});
				iv_right4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						actionUtil.getConfigInfo(indexDataModel.userInfoList.get(4).onClick,indexDataModel.userInfoList.get(4).title);
					}
				});
			}else{
				lluserInfoList.setVisibility(View.GONE);
			}
			
			addUserInfoCustom();
			// Code 10035 shows emList through ListViewItem1Adapter, and 10036 shows contentList
			// through ListViewItem2Adapter. For other codes the list stays hidden from the earlier
			// branch and its adapter is not replaced.
			if(MyApplication.CONFIGCODE == 10035){
				listViewAdapter = new ListViewItem1Adapter(getActivity(), indexDataModel.emList,model.viewDesign.body.emList,actionUtil);
				listView.setAdapter(listViewAdapter);
			}else if(MyApplication.CONFIGCODE == 10036){//底部展讯适配
				listView.setVisibility(View.VISIBLE);
				listViewAdapter = new ListViewItem2Adapter(getActivity(), indexDataModel.contentList,model.viewDesign.body.contentList,actionUtil);
				listView.setAdapter(listViewAdapter);
			}

			//应用按钮
			if(MyApplication.CONFIGCODE == 10035){//宫格布局适配数据
				// The main grid takes buttonList for 10035 and data for every other code. Items in
				// either list dispatch their action or onClick when tapped.
				doGridView(indexDataModel.buttonList);
			}else{
				doGridView(indexDataModel.data);
			}
			//滚动宫格布局
			doScrollGridView(indexDataModel.topList);

			//首次登录标记
			if(MyApplication.CONFIGCODE == 10035){
				// Set on each 10035 init. No shown code here clears it.
				MyApplication.isFirstLogin = true;
			}
	}
	
	private String urlString = "";
	/**
	 * Partial refresh, triggered only by the broadcast under code 10035. The response replaces
	 * indexDataModel completely, but only the bottom list is updated: an adapter is created the
	 * first time, and later responses push the new emList into the existing one. The
	 * cast-and-compare checks that the static activity is non-null.
	 */
	private void getDataPart(String url){
		if(url!=null&&(BaseActivity) activity!=null){
			urlString = ((BaseActivity) activity).getHttpUrl(url);
			new StringRequestUtil(getActivity(), urlString,new Response.Listener<String>() {
				@Override
				public void onResponse(String responsetext) {
					if(getActivity()!=null){
						// Unregistering here means a second broadcast is not received. It also
						// makes onDestroy's later unregister throw IllegalArgumentException, which
						// onDestroy catches.
						getActivity().unregisterReceiver(broadCast_ApplicationFragment);
						HomePageActivity.setHeadbar(model,getActivity());
						Log.d("ApplicationFragment","示例单位部分刷新:"+responsetext);
						indexDataModel = (IndexDataModel)AnalyseJsonUtil.AnalyseJson(urlString, responsetext, getActivity(), "IndexDataModel");
						if(indexDataModel!=null){
							if(indexDataModel.emList!= null){
								if(listViewAdapter==null){
									listViewAdapter = new ListViewItem1Adapter(getActivity(), indexDataModel.emList,model.viewDesign.body.emList,actionUtil);
									listView.setAdapter(listViewAdapter);
								}
								else{
									((ListViewItem1Adapter)listViewAdapter).setData(indexDataModel.emList);
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Info banner container. bindInfo fills it from centerList, and initBackground can replace its
	 * background with a downloaded image.
	 */
	private RelativeLayout info;
	private RelativeLayout layout_caption;
	private ImageView iv_info_tag;
	private TextView tv_infoTitle;
	private TextView tv_infoTip;

	//动态加载information 视图
	private void initInfoView(View view) {
		iv_info_tag = (ImageView)view.findViewById(R.id.iv_info_tag);
		tv_infoTitle = (TextView)view.findViewById(R.id.tv_infoTitle);
		tv_infoTip = (TextView)view.findViewById(R.id.tv_infoTip);
		info = (RelativeLayout) view.findViewById(R.id.info);
	}

	//底展讯息列表
	private LinearLayout lluserInfoList;
	private ImageView iv_left,iv_right1,iv_right2,iv_right3,iv_right4;
	private ListView listView;
	/**
	 * Typed as BaseAdapter because either list adapter can be set. getDataPart assumes it is a
	 * ListViewItem1Adapter when it already exists.
	 */
	private BaseAdapter listViewAdapter;
	private WebView webView;
	/**
	 * Maps an icon name from the custom user-info data to a drawable resource id.
	 */
	private IndexDictionaries dictionaries;

	private void initBackground(String background) {
		// Loads the image asynchronously and applies the same bitmap as the background of both the
		// banner and the caption. A failed or cancelled load leaves the earlier backgrounds in
		// place.
		ImageLoader.getInstance().loadImage(background, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

				info.setBackground(new BitmapDrawable(bitmap));
                layout_caption.setBackground(new BitmapDrawable(bitmap));
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
	}

	private void bindInfo() {
		// Shows centerList[infoIndex]. The background is loaded only when one is given, and the
		// animations and icon run only while the fragment is attached.
		if(!TextUtils.isEmpty(indexDataModel.centerList.get(infoIndex).background)){
			initBackground(indexDataModel.centerList.get(infoIndex).background);
        }
		tv_infoTitle.setText(indexDataModel.centerList.get(infoIndex).title);
		tv_infoTip.setText(indexDataModel.centerList.get(infoIndex).hintCount);
		if(getActivity()!=null){
			tv_infoTitle.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in));
			tv_infoTip.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in));
			ImageLoader.getInstance().displayImage(indexDataModel.centerList.get(infoIndex).iconUrl, iv_info_tag, TCApplication.options);
		}
		
		// The listener reads infoIndex when tapped, so it opens the item on screen at that moment
		// rather than the one bound here. Actions containing "openRSView" go to getConfigInfo, and
		// the rest go to setOnclick. An empty action does nothing.
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String onclick = indexDataModel.centerList.get(infoIndex).onClick;
				String title = indexDataModel.centerList.get(infoIndex).title;
				if(!TextUtils.isEmpty(onclick)){
					if(onclick.contains("openRSView")){
						actionUtil.getConfigInfo(onclick, title);
					}else{
						actionUtil.setOnclick(onclick,title,null,"","");
					}
				}
			}
		});
	}
	
	private void doGridView(final List<IndexDataModel.Data> list){
		// The click handler prefers the item's action over its onClick and routes each one on
		// "openRSView" the same way as the banner. An item with both empty does nothing.
		gridAdapter = new IndexGridAdapter(getActivity(),list,gridView);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                data = list.get(i);
                if(!TextUtils.isEmpty(data.action)){
                    if(data.action.contains("openRSView")){
                        actionUtil.getConfigInfo(data.action, data.title);
                    }else{
                        actionUtil.setOnclick(data.action,data.title,null,"","");
                    }
                }else if(!TextUtils.isEmpty(data.onClick)){
                    if(data.onClick.contains("openRSView")){
                        actionUtil.getConfigInfo(data.onClick, data.title);
                    }else{
                    	actionUtil.setOnclick(data.onClick,data.title,null,"","");
                    }
                }
            }
        });
    }
	//设置滚动宫格布局适配
	private void doScrollGridView(List<IndexDataModel.Data> list) {
		// Scrolling grid pages apply only to code 10035, and each page is one screen wide. Up to
		// 10 items make one page. Above that, pageCount is size / 10, plus one when there is a
		// remainder, so 23 items give 3 and 20 items give 2. Each page is bound to its own slice
		// of up to 10 items.
		if(MyApplication.CONFIGCODE == 10035) {
			// Pages are rebuilt from scratch each time, so old pages are removed first.
			scroll_item.removeAllViews();
			int pageCount = 1;
			if (list.size() <= 10) {
				pageCount = 1;
			} else {
				int count = list.size() % 10;
				if (count > 0) {
					pageCount = list.size() / 10 + 1;
				} else {
					pageCount = list.size() / 10;
				}
			}
			//动态添加布局
			for (int i = 0; i < pageCount; i++) {
				// Setting the page width to the screen width is what makes one page fill one
				// screen. Each page uses four columns, so ten items take up to three rows.
				LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(getWinWidth(), ViewGroup.LayoutParams.MATCH_PARENT);        //设置滚动条滚动时为适应所有item的宽、高
				MyGridView gridView = new MyGridView(getActivity());
				gridView.setNumColumns(4);
				gridView.setBackgroundColor(Color.WHITE);
				gridView.setLayoutParams(llLayoutParams);
				// subList returns a view of the input list, not a copy. For 23 items the third
				// page (i = 2) covers subList(20, 23).
				List<IndexDataModel.Data> pageList = list.subList(i * 10, Math.min(list.size(), (i + 1) * 10));
				scrollGridAdapter = new IndexGridAdapter(getActivity(), pageList, gridView);
				gridView.setAdapter(scrollGridAdapter);
				// The listener's position i counts within its own page, so it indexes the page
				// slice. It calls contains on onClick directly, so each item needs a non-null
				// onClick.
				final List<IndexDataModel.Data> finalList = pageList;
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
						data = finalList.get(i);
						if (data.onClick.contains("openRSView")) {
							actionUtil.getConfigInfo(data.onClick, data.title);
						} else {
							actionUtil.setOnclick(data.onClick, data.title, null, "", "");
						}
					}
				});
				scroll_item.addView(gridView);
			}
		}
	}


	//每隔4秒滚动一次
	private int[] strings = null;
	/**
	 * Advances the carousel every 4 seconds after a 4-second delay and wraps from the last page to
	 * page 0. The page count comes from the local image ids in strings when chooseCarouselImages
	 * set them, and from the list size otherwise, and rotation needs more than one page. For
	 * example, 3 images run 0, 1, 2, 0. A cancelled Timer cannot schedule again, so it is replaced
	 * rather than reused.
	 */
	private <T> void doViewPager(final List<T> list){
		chooseCarouselImages();
		// strings is assigned only in chooseCarouselImages and never reset to null. Once set,
		// later calls keep using the local images.
		if(strings!=null){
			if(strings.length>1){
				if(timer == null){
					timer = new Timer();
				}else{
					timer.cancel();
					timer = new Timer();
				}
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if(pagedScrollView.currentPage == strings.length-1){
							pagedScrollView.gotoPage(0);
						}else{
							pagedScrollView.nextPage();
						}
					}
				}, 4*1000, 4*1000);
			}
		}else{
			if(list!=null&&list.size()>1){
				if(timer == null){
					timer = new Timer();
				}else{
					timer.cancel();
					timer = new Timer();
				}
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if(pagedScrollView.currentPage == list.size()-1){
							pagedScrollView.gotoPage(0);
						}else{
							pagedScrollView.nextPage();
							}
					}
				}, 4*1000, 4*1000);
			}
		}
	}


	/**
	 * Carousel timer. onCreate creates it, each rotating doViewPager call replaces it, and
	 * onDestroy cancels it.
	 */
	Timer timer;

    /**
     * Hides the carousel and the main grid and shows the scrolling grid and the caption.
     */
    private void layoutFuYangOld(){
		pagedScrollView.setVisibility(View.GONE);//设置viewpager布局
		gridView.setVisibility(View.GONE);//宫格布局
        scrollview_gridview.setVisibility(View.VISIBLE);//设置滚动宫格布局
        layout_caption.setVisibility(View.VISIBLE);//设置滚动观察布局
    }

	//我的应用-自定义用户信息入口分布式排列
	private void addUserInfoCustom(){
		// Builds one tile per map in userInfoCustomList, but only when both the config section and
		// the data list exist. Each style field in the config is turned into a map key by
		// getConfigKey, and that property is applied only when the map has the key.
		// Color.parseColor throws IllegalArgumentException on a malformed color.
		if (model.viewDesign.body.userInfoCustomList != null && indexDataModel.userInfoCustomList != null){
			rlUserInfoCustom.setVisibility(View.VISIBLE);
			line01.setVisibility(View.VISIBLE);
			rlUserInfoCustom.removeAllViews();
			// This local index shadows the news index field and only decides which tiles get a
			// left margin.
			int index = 0;
			for (Map<String,String> userInfoMap : indexDataModel.userInfoCustomList) {

				//加载资源布局
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_user_info_custom_list_item, null);
				// A weight of 1.0 splits the row evenly between tiles. Every tile except the first
				// gets a 10-pixel left margin.
				LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
				//设置每个view除第一个item都有marge
				if (index != 0) params.setMargins(10, 0, 0, 0);
				TextView tvTitle  = (TextView) view.findViewById(R.id.tv_title);
				TextView tvContent  = (TextView) view.findViewById(R.id.tv_content);

				//view的标题
				String titleKey = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.userInfoCustomList.title));
				// Copied into a final local because titleKey is reused for the other properties,
				// while the click listener still needs the title key.
				final String finalTitleKey = titleKey;
				if(userInfoMap.containsKey(titleKey)){
					tvTitle.setText(userInfoMap.get(titleKey));
				}
				//内容
				titleKey = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.userInfoCustomList.content));
				if(userInfoMap.containsKey(titleKey)){
					tvContent.setText(userInfoMap.get(titleKey));
				}
				//标题颜色
				titleKey = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.userInfoCustomList.titleFontColor));
				if(userInfoMap.containsKey(titleKey)){
					tvTitle.setTextColor(Color.parseColor(userInfoMap.get(titleKey)));
				}
				//内容颜色
				titleKey = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.userInfoCustomList.contentFontColor));
				if(userInfoMap.containsKey(titleKey)){
					tvContent.setTextColor(Color.parseColor(userInfoMap.get(titleKey)));
				}
				titleKey = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.userInfoCustomList.iconUrl));
				if(userInfoMap.containsKey(titleKey)){
					String tempKey = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.userInfoCustomList.iconType));
					if(userInfoMap.containsKey(tempKey)){
						// When iconType is anything other than "1", the icon value is treated as a
						// name and looked up in dictionaries for a background resource. The value
						// "1" sets no icon.
						if(!String.valueOf(userInfoMap.get(tempKey)).equals("1")){
							//是资源文件
							view.setBackgroundResource(dictionaries.getMapV(String.valueOf(userInfoMap.get(titleKey))));
						}
					}
				}
				//背景色
				titleKey = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.userInfoCustomList.backgroundColor));
				// This is applied after the icon, so a configured background color replaces any
				// icon background.
				if(userInfoMap.containsKey(titleKey)){
					view.setBackgroundColor(Color.parseColor(userInfoMap.get(titleKey)));
				}
				view.setLayoutParams(params);
				rlUserInfoCustom.addView(view);
				index ++;
				// On tap, the onClick value under the configured key is routed on "openRSView".
				// The tile's own title is passed along, and a map without that key ignores the
				// tap.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//activity启动
						String keyStr = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.userInfoCustomList.onClick));
						if(userInfoMap.containsKey(keyStr)){
							if(userInfoMap.get(keyStr).contains("openRSView")){
								actionUtil.getConfigInfo(userInfoMap.get(keyStr),userInfoMap.get(finalTitleKey));
							}else{
								actionUtil.setOnclick(userInfoMap.get(keyStr),userInfoMap.get(finalTitleKey),null,"","");
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Filled only on the 10035 path and never cleared, so it keeps its last value across calls.
	 */
	private String[] onclicks = null;
	/**
	 * Hides the user-info row when there is no model or no userInfo section. Under 10035 it sets
	 * icon backgrounds and splits onClick on ";", so "a;b;c" gives three actions for the name,
	 * type and other cells. Other codes give each cell a weight of 3. Each value-and-title pair is
	 * then shown or hidden on its own.
	 */
	private void userInfoSw(){
		if(model == null){
			rlUserInfo.setVisibility(View.GONE);
		}else if(model.viewDesign.body.userInfo == null){
			rlUserInfo.setVisibility(View.GONE);
		}else{
				//个人信息
				if(MyApplication.CONFIGCODE == 10035){
					llUserName.setBackgroundResource(R.mipmap.icon_username);
					llOther.setBackgroundResource(R.mipmap.icon_userother);
					llUserType.setBackgroundResource(R.mipmap.icon_usertype);
					String onclick = StringUtil.getString(model.viewDesign.body.userInfo.onClick);
					if(onclick.contains(";")){
						onclicks = onclick.split(";");
					}else{
						onclicks = new String[]{onclick};
					}
				}else{
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llUserName.getLayoutParams();
					params.weight = 3;
					LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) llOther.getLayoutParams();
					params1.weight = 3;
					LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) llUserType.getLayoutParams();
					params2.weight = 3;
				}
				rlUserInfo.setVisibility(View.VISIBLE);
				// Listeners are attached only when the split gives exactly three actions.
				if(onclicks != null && onclicks.length == 3){
					llUserName.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							actionUtil.getConfigInfo(onclicks[0],"" + tvLoginUser.getText());
						}
					});
					llUserType.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							actionUtil.getConfigInfo(onclicks[1],"" + tvOther.getText());
						}
					});
					llOther.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							actionUtil.getConfigInfo(onclicks[2],"" + tvLoginUser.getText());
						}
					});
				}
			if(model.viewDesign.body.userInfo.userName !=null) {
				// Stripping "ds.", "[" and "]" turns a reference such as "ds.[userName]" into the
				// plain key "userName". This needs indexDataModel.userInfo to be non-null.
				String key = StringUtil.getString(model.viewDesign.body.userInfo.userName).replace("ds.", "").replace("[", "").replace("]", "");
				if (indexDataModel.userInfo.containsKey(key)) {
					// Under 10035 the value text from the layout is kept, and only the other codes
					// write the fetched value.
					if(MyApplication.CONFIGCODE != 10035){
						tvLoginUser.setText(indexDataModel.userInfo.get(key));
					}
				} else {
					tvLoginUser.setVisibility(View.GONE);
				}
			}else{
				tvLoginUser.setVisibility(View.GONE);
			}
			if(model.viewDesign.body.userInfo.userNameTitle != null){
				String title = StringUtil.getString(model.viewDesign.body.userInfo.userNameTitle);
				if(MyApplication.CONFIGCODE != 10035){
					tvLoginUserTitle.setText(title);
				}
			}else{
				tvLoginUserTitle.setVisibility(View.GONE);
			}

			// The whole cell hides only when both its value and its title are hidden.
			if(tvLoginUser.getVisibility() == View.GONE && tvLoginUserTitle.getVisibility() == View.GONE){
				llUserName.setVisibility(View.GONE);
			}
			if(model.viewDesign.body.userInfo.userType !=null){
				String key = StringUtil.getString(model.viewDesign.body.userInfo.userType).replace("ds.", "").replace("[", "").replace("]", "");
				if (indexDataModel.userInfo.containsKey(key)) {
					if(MyApplication.CONFIGCODE != 10035){
						tvUserType.setText(indexDataModel.userInfo.get(key));
					}
					} else {
					tvUserType.setVisibility(View.GONE);
				}
			}else{
				tvUserType.setVisibility(View.GONE);
			}
			if(model.viewDesign.body.userInfo.userTypeTitle != null){
				String title = StringUtil.getString(model.viewDesign.body.userInfo.userTypeTitle);
				if(MyApplication.CONFIGCODE != 10035){
					tvUserTypeTitle.setText(title);
				}
			}else{
				tvUserTypeTitle.setVisibility(View.GONE);
			}
			if(tvUserType.getVisibility() == View.GONE && tvUserTypeTitle.getVisibility() == View.GONE){
				llUserType.setVisibility(View.GONE);
			}
			if(model.viewDesign.body.userInfo.userOther !=null){
				String key = StringUtil.getString(model.viewDesign.body.userInfo.userOther).replace("ds.", "").replace("[", "").replace("]", "");
				if (indexDataModel.userInfo.containsKey(key)) {
					if(MyApplication.CONFIGCODE != 10035){
						tvOther.setText(indexDataModel.userInfo.get(key));
					}
					// Set after the onclicks listeners, so for this cell it wins. It resolves the
					// userInfo.onClick reference to a key in the fetched userInfo and passes the
					// stored string to getConfigInfo.
					llOther.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							String onclick = StringUtil.getString(model.viewDesign.body.userInfo.onClick).replace("ds.", "").replace("[", "").replace("]", "");
							if(indexDataModel.userInfo.containsKey(onclick)){
								String json = indexDataModel.userInfo.get(onclick);
								actionUtil.getConfigInfo(json,"" + tvOther.getText());
							}
						}
					});
				} else {
					tvOther.setVisibility(View.GONE);
				}
			}else{
				tvOther.setVisibility(View.GONE);
			}
			if(model.viewDesign.body.userInfo.userOtherTitle != null){
				String title = StringUtil.getString(model.viewDesign.body.userInfo.userOtherTitle);
				if(MyApplication.CONFIGCODE != 10035){
					tvOtherTitle.setText(title);
				}
			}else{
				tvOtherTitle.setVisibility(View.GONE);
			}
			if(tvOther.getVisibility() == View.GONE && tvOtherTitle.getVisibility() == View.GONE){
				llOther.setVisibility(View.GONE);
			}

		}
	}
	
	/**
	 * Shows the news item at index and starts timer1, which moves to the next item every 4 seconds
	 * and wraps to the start. An empty or null newsList hides the section. Because index keeps its
	 * value across calls, a list no longer than index leaves the texts unchanged and starts no
	 * timer.
	 */
	private void newsSw(){
		if(model == null){
			rlNews.setVisibility(View.GONE);
		}else if(model.viewDesign.body.newsView == null){
			rlNews.setVisibility(View.GONE);
		}else{
			//新闻资讯
			rlNews.setVisibility(View.VISIBLE);
			if(model.viewDesign.body.newsView !=null){
				if(model.viewDesign.body.newsView.iconUrl !=null){
					if(!model.viewDesign.body.newsView.iconUrl.equals("")){
						ImageLoader.getInstance().displayImage(model.viewDesign.body.newsView.iconUrl, ivNews, MyApplication.options);
					}
				}
			}
			list = indexDataModel.newsList;
			if(list == null||list.size()==0){
				rlNews.setVisibility(View.GONE);
			}else{
				if(index < list.size()){
					String key = model.viewDesign.body.newsView.title.replace("ds.", "").replace("[", "").replace("]", "");
					tvNewsTitle.setText(list.get(index).get(key));
					key = model.viewDesign.body.newsView.footInfo.replace("ds.", "").replace("[", "").replace("]", "");
					tvNewsTime.setText(list.get(index).get(key));
					if(model.viewDesign.body.newsView.onClick !=null){
						// The click keys are taken from the config once here, but each tap reads
						// list and index when it happens, so it opens the headline on screen.
						final String keyC = model.viewDesign.body.newsView.onClick.replace("ds.", "").replace("[", "").replace("]", "");
						final String keyI = model.viewDesign.body.newsView.itemId.replace("ds.", "").replace("[", "").replace("]", "");
						tvNewsTitle.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								actionUtil.getConfigInfo(list.get(index).get(keyC),list.get(index).get(keyI));
							}
						});
						tvNewsTime.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								actionUtil.getConfigInfo(list.get(index).get(keyC),list.get(index).get(keyI));
							}
						});
					}
					
	
					if(timer1 == null){
						timer1 = new Timer();
					}else{
						timer1.cancel();
						timer1 = new Timer();
					}
					timer1.schedule(new TimerTask() {
						@Override
						public void run() {
							// For a 3-item list, index runs 1, 2, 0, 1 and so on.
							if(list.size()-1>index){
								index++;
							}else{
								index = 0;
							}
							// The item is sent through handler so the TextViews are updated on the
							// handler's looper and not on the Timer thread.
							Message msg = handler.obtainMessage();
							msg.obj = list.get(index);
							handler.sendMessage(msg);
						}
					}, 4*1000, 4*1000);
				}
			}
		}
	}
	
	/**
	 * Current news rows. newsSw sets it, and the timer task and click listeners read it.
	 */
	List<Map<String,String>> list;
	
	Timer timer1;
	
	/**
	 * Overrides dispatchMessage, so every message posted here rewrites the news title and foot
	 * text from msg.obj, whatever its what value.
	 */
	Handler handler = new Handler() {
				@Override
				@SuppressWarnings("unchecked")
				public void dispatchMessage(android.os.Message msg) {
					super.dispatchMessage(msg);
					Map<String,String> map = (Map<String,String>) msg.obj;
					String key = model.viewDesign.body.newsView.title.replace("ds.", "").replace("[", "").replace("]", "");
					tvNewsTitle.setText(map.get(key));
					key = model.viewDesign.body.newsView.footInfo.replace("ds.", "").replace("[", "").replace("]", "");
					tvNewsTime.setText(map.get(key));
				}
			};

	/**
	 * 根据配置代码选择轮播图图片
	 */
	private void chooseCarouselImages() {
		// Runs only when the config has no CarouselList, and then picks a fixed set of local
		// images for each CONFIGCODE. Codes not listed get five images, except 10035, which leaves
		// strings unchanged. With a CarouselList configured, strings is also left alone, and
		// remote images from listData are used instead.
		if(model!=null&&model.viewDesign!=null&&model.viewDesign.body.CarouselList == null){
			if (MyApplication.CONFIGCODE == 10002 || MyApplication.CONFIGCODE == 10008 || MyApplication.CONFIGCODE == 10016 || MyApplication.CONFIGCODE == 10036 || MyApplication.CONFIGCODE == 10010) {
				strings = new int[]{R.mipmap.workbg, R.mipmap.workbg1, R.mipmap.workbg2};
			}
			else if (MyApplication.CONFIGCODE == 10007 || MyApplication.CONFIGCODE == 10004 || MyApplication.CONFIGCODE == 10005 || MyApplication.CONFIGCODE == 10015 || MyApplication.CONFIGCODE == 10025 || MyApplication.CONFIGCODE == 10026) {
				strings = new int[]{R.mipmap.workbg, R.mipmap.workbg1, R.mipmap.workbg2, R.mipmap.workbg3};
			}
			else if (MyApplication.CONFIGCODE == 10012 || MyApplication.CONFIGCODE == 10014 || MyApplication.CONFIGCODE == 10017 || MyApplication.CONFIGCODE == 10019 || MyApplication.CONFIGCODE == 10021 || MyApplication.CONFIGCODE == 10027) {
				strings = new int[]{R.mipmap.workbg};
			}
			else if (MyApplication.CONFIGCODE == 10000 || MyApplication.CONFIGCODE == 10018 || MyApplication.CONFIGCODE == 10020) {
				strings = new int[]{R.mipmap.workbg, R.mipmap.workbg1};
			}
			else if (MyApplication.CONFIGCODE == 1000000) {
				strings = new int[]{R.mipmap.bg_index_yhlb};
			}
			else if (MyApplication.CONFIGCODE != 10035) {
				strings = new int[]{R.mipmap.workbg, R.mipmap.workbg1, R.mipmap.workbg2, R.mipmap.workbg3, R.mipmap.workbg4};
			}
		}
	}

	/**
	 * 获取屏幕宽度
	 */
	private int getWinWidth() {
		// Width in physical pixels of the static activity's default display. It sizes every
		// carousel page and scrolling grid page to one screen.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm.widthPixels;
	}

	/**
	 * Adds one screen-wide ImageView per carousel page to layoutContext. Without local ids it uses
	 * the remote listData images, then the 10035 data images. With local ids it decodes each one
	 * and records it in bitmaps for later recycling.
	 */
	private void bindView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getWinWidth(), ViewGroup.LayoutParams.MATCH_PARENT);

		if (strings == null) {
			if(indexDataModel.listData!=null&&model.viewDesign.body.CarouselList!=null){
				// Key that holds each row's image URL. A row missing this key still gets an empty
				// page.
				String key = model.viewDesign.body.CarouselList.iconUrl.replace("ds.", "").replace("[", "").replace("]", "");
				for (int j = 0; j < indexDataModel.listData.size(); j++) {
					final Map<String, String> map = indexDataModel.listData.get(j);
					ImageView image = new ImageView(getActivity());

					image.setLayoutParams(params);
					image.setScaleType(ImageView.ScaleType.FIT_XY);
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							String key = model.viewDesign.body.CarouselList.iconType.replace("ds.", "").replace("[", "").replace("]", "");
							// Only rows whose iconType is "0" respond to taps, and they pass their
							// onClick value to setOnclick. This reads the iconType key directly,
							// so the row must contain it.
							if (map.get(key).equals("0")) {
								key = model.viewDesign.body.CarouselList.onClick.replace("ds.", "").replace("[", "").replace("]", "");
								actionUtil.setOnclick(map.get(key), "",
										null, "", "");
							}
						}
					});

					if(map.containsKey(key)){
						String keyT = model.viewDesign.body.CarouselList.iconType.replace("ds.", "").replace("[", "").replace("]", "");
						// The image loads only for iconType "0" with a non-empty URL, so other
						// rows stay blank.
						if(map.get(keyT).equals("0")){
							if(!map.get(key).toString().equals("")){
								ImageLoader.getInstance().displayImage(map.get(key).toString(), image, TCApplication.options);
							}
						}
					}

					layoutContext.addView(image);
				}
			}
			bindPagerViewFuYang(params);

		} else {
            //将图片装载到布局中
            for (int i = 0; i < strings.length; i++) {
                ImageView mImageView = new ImageView(getActivity());

                mImageView.setLayoutParams(params);
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Each decoded bitmap is tracked so the next init or onDestroy can recycle it
				// after its view is removed.
				Bitmap bitmap = readBitMap(getActivity(),strings[i]);
				bitmaps.add(bitmap);
				mImageView.setImageBitmap(bitmap);
                // Under code 10000 only, the first image opens one fixed web page in an external
                // app and every other image opens a second one.
                if (MyApplication.CONFIGCODE == 10000) {
                    final int finalI = i;
                    mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri;
                            if (finalI == 0) {
                                uri = Uri.parse("http://www.g20.org/index.html");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } else {
                                uri = Uri.parse("http://news.portal.example/index.html");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        }
                    });
                }
				layoutContext.addView(mImageView);
            }
        }
	}
    /**
     * tab适配(只有viewpager动态加载)
     */
    private void bindPagerViewFuYang(LinearLayout.LayoutParams params) {
            // Only under 10035, it adds one page per data entry that has a non-empty image. The
            // viewpager_bg background shows while the image loads.
            if(MyApplication.CONFIGCODE == 10035){//判断标识
			for (int i = 0; i < indexDataModel.data.size(); i++) {
                if (!TextUtils.isEmpty(indexDataModel.data.get(i).image)) {
                    ImageView mImageView = new ImageView(getActivity());
                    mImageView.setLayoutParams(params);
                    mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageLoader.getInstance().displayImage(indexDataModel.data.get(i).image, mImageView, TCApplication.options);
                    mImageView.setBackgroundResource(R.mipmap.viewpager_bg);
                    layoutContext.addView(mImageView);
                }
            }
        }
    }

	/**
	 * RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. A 1080x600 image then takes about
	 * 1.3 MB instead of 2.6 MB, at the cost of alpha and some color depth.
	 */
	public Bitmap readBitMap(Context context, int resId){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		//获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

    @Override
public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        if(timer1 != null){
            timer1.cancel();
        }
        mHandler.removeMessages(INFORMATION_FLAG);
        handler.removeCallbacksAndMessages(null);
        if(bitmaps!=null){
            for (int i = 0; i< bitmaps.size(); i++){
                if(!bitmaps.get(i).isRecycled()){
                    bitmaps.get(i).recycle();
                }
            }
            bitmaps = null;
        }
		// Wrapped in try because getDataPart may have already unregistered the receiver. In that
		// case unregisterReceiver throws IllegalArgumentException.
		if(broadCast_ApplicationFragment != null){
			try{
				getActivity().unregisterReceiver(broadCast_ApplicationFragment);
			}catch(Exception e){}
		}
	}

	/**
	 * Static host set in onAttach, shared by every instance, and cast to BaseActivity wherever
	 * dialogs or URLs are needed.
	 */
	public static Activity activity = null;

	
	@Override
	public void configInfo(String result) {
		model = new Gson().fromJson(result, ConfigModel.class);
		getData(model.viewData.ds_Main.url);
	}
	/**
	 * Reacts only to "RSUIViewVD_ID", and only under 10035, by refreshing the bottom list through
	 * getDataPart.
	 */
	public class BroadCast_ApplicationFragment extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (action.equals("RSUIViewVD_ID")) {
				if(MyApplication.CONFIGCODE == 10035){
					getDataPart(model.viewData.ds_Main.url);
				}
	        }
	    }
	}

	private class CommonWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("onclick")) {
				try {
					url = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				actionUtil.setOnclick(url);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	private class CommonWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress == 100) {
				((BaseActivity) activity).dismissDialog();
			}
		}
	}

	@Override
	public void refreshData() {
        getData(model.viewData.ds_Main.url);
    }
	/**
	 * Message code for the 3-second info banner rotation.
	 */
	private static final int INFORMATION_FLAG = 2;
	private int infoIndex = 0;
	/**
	 * Each INFORMATION_FLAG message advances the banner, rebinds it and schedules the next one 3
	 * seconds later. For 3 entries it shows 1, 2, 0, 1 and so on. With one entry the chain stops
	 * after the first message.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == INFORMATION_FLAG){
				infoIndex ++;
				if(indexDataModel.centerList.size()>1){
	  				if(infoIndex == indexDataModel.centerList.size()){
	  					infoIndex = 0;
	  				}
	  				bindInfo();
	  				mHandler.sendEmptyMessageDelayed(INFORMATION_FLAG, 3000);
	  			}
			}
		}
	};
	
	/**
	 * Latest fetched index data. getData and getDataPart replace it, and init and every binder
	 * read it.
	 */
	private IndexDataModel indexDataModel = null;

}
