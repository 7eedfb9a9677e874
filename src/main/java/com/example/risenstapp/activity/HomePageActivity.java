/*
 * Hosts the app's home screen: a header, a content area that swaps fragments, and a row of bottom
 * tabs. onCreate parses a JSON screen configuration from the launching intent into the static
 * model, then either builds the UI at once or first fetches index data over HTTP. That data can
 * replace the bottom buttons before configFootMenus builds them. Tab clicks run through
 * viewAddFragment or onClick, which pick a fragment from mapFragment, set the title and record the
 * choice in NAVBTN. Many fields are static so that setHeadbar and other screens can reach the
 * header views, the config and the refresh callback. Two broadcast receivers close the screen and
 * show app-update download progress.
 */
package com.example.risenstapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TCApplication;
import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.fragment.ApplicationFragment;
import com.example.risenstapp.fragment.ApplicationTwoFragment;
import com.example.risenstapp.fragment.ListFormFragment1;
import com.example.risenstapp.fragment.MessageFragment;
import com.example.risenstapp.fragment.MyCenterFragment;
import com.example.risenstapp.fragment.NewsTabFragment;
import com.example.risenstapp.fragment.PhoneBookFragment;
import com.example.risenstapp.fragment.TabFormFragment;
import com.example.risenstapp.fragment.UserFragment;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.UpdataVersion;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.utils.ContactsSqliteCopyService;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.MyTextView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvinia.TCComActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页-我的应用
 */
public class HomePageActivity extends BaseActivity implements View.OnClickListener {
    public static int count = 0;
    public static boolean isNewDialogShow = false;
    /**
     * Static so the static setHeadbar can reach it; it is assigned in init, so it stays null until
     * a HomePageActivity has been created.
     */
    public static HeadBar headBar;
    /**
     * -1 means no newer version is recorded; onRestart runs the version check again only when this
     * holds a different value.
     */
    public static double newVersion = -1;
    /**
     * Screen configuration parsed in configThisActivity. Almost every click and tab method reads
     * it without a null check, so it must be set before the UI is used.
     */
    public static ConfigModel model;
    public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Full onClick string of the last Application04 tab chosen in viewAddFragment.
     */
    public static String navButtons_onClick = "";
    /**
     * Key of the content currently shown. It mostly matches a mapFragment key, but "Application01"
     * is not one: that fragment is stored under its whole onClick string.
     */
    public static String NAVBTN = "";
    MyUpdateReceiver myUpdateReceiver;
    /**
     * Horizontal progress dialog for the update download, capped at 100. It is not cancelable, so
     * only MyUpdateReceiver shows and closes it.
     */
    ProgressDialog pdialog;
    private RelativeLayout layout_message;
    private RelativeLayout layout_application;
    private RelativeLayout layout_phoneBook;
    private RelativeLayout layout_user;
    private NewsTabFragment newsTabFragment;
    /**
     * 内容摆放的布局,主要是用来换Fragment的
     */
    private FrameLayout layout_content;
    /**
     * 用来显示消息首页
     */
    private MessageFragment messageFragment;
    /**
     * 应用首页
     */
    private ApplicationFragment applicationFragment;
    private ApplicationTwoFragment applicationTwoFragment;
    private PhoneBookFragment phoneBookFragment;
    private UserFragment userFragment;
    private MyCenterFragment myCenterFragment;
    private TabFormFragment tabFormFragment;
    private ListFormFragment1 listFromFragment1;
    WindowsManagerUtil windowsManagerUtil;
    /**
     * Text and icon of the highlighted bottom tab; setItemChange resets these before it highlights
     * the new tab.
     */
    TextView tvHistSelected;
    ImageView ivHistSelected;

    ActionUtil actionUtil;
    /**
     * These three are static so the static setHeadbar can begin transactions, load images with
     * Glide and resolve drawables without an instance.
     */
    private static FragmentManager fragmentManager;
    private static RequestManager mRequestManager;
    private static Resources mResources;
    /**
     * Row of array whose icon is shown as selected. setItemChange uses it to swap the old tab back
     * to its unselected icon.
     */
    private int state = 0;
    /**
     * One row per fixed tab: 0 message, 1 application, 2 phone book, 3 user. Column 0 holds the
     * selected icon and column 1 the unselected one.
     */
    private int[][] array = new int[4][2];
    /**
     * Server index data from the last successful getMyApplicationData response;
     * setHomePagerNavButtons reads its navButtons.
     */
    public static IndexDataModel indexDataModel;
    private RelativeLayout rlContent;
    public static Map<String, Integer> ids;
    /**
     * Fragments by key. init fills the fixed keys, and viewAddFragment adds "newsTabFragment",
     * "myCenterFragment" and one entry per Application01 onClick string.
     */
    static Map<String, Fragment> mapFragment;
    private LinearLayout llFootView;
    public static RelativeLayout layout_head;
    public static LinearLayout head_left, head_middle, head_right;
    /**
     * Last progress value from MyUpdateReceiver; it defaults to 0 and reaches 100 or more when the
     * download ends.
     */
    private int pos;
    /**
     * Set true in onActivityResult just before a refresh request and set false once that response
     * is parsed.
     */
    public static boolean isApplicationRefresh;
    /**
     * Resolved request URL; it is also passed to AnalyseJsonUtil when the response is parsed.
     */
    private String urlString = "";
    /**
     * Static callback that is notified after each parsed index response; onDestroy clears it.
     */
    public static ChangeRefreshData mChangeRefreshData;

    private CloseActivityBroadCast broadcast;

    /**
     * Finishes this screen when a broadcast with action "close" arrives; onCreate registers it for
     * that action.
     */
    class CloseActivityBroadCast extends TCComActivity.Broadcast{
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if (intent.getAction().equals("close")) {
                HomePageActivity.this.finish();
            }

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the static Glide manager and resources must be set before setHeadbar is
        // used. init must bind views and build fragments before configThisActivity reads them, and
        // initArray must run before any setItemChange.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_homepage);
        mRequestManager = Glide.with(this);
        mResources = getResources();
        windowsManagerUtil = new WindowsManagerUtil(this);
        actionUtil = new ActionUtil(this);

        // Starts ContactsSqliteCopyService each time this activity is created.
        Intent s = new Intent(this, ContactsSqliteCopyService.class);
        startService(s);
        ids = new HashMap<>();
        appUpdate();
        initArray();
        init();
        configThisActivity();
        broadcast = new CloseActivityBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("close");
        // Registered here and unregistered in onDestroy.
        this.registerReceiver(broadcast, filter);
        // A new home screen starts with refresh allowed, so onActivityResult reloads data until a
        // MyCenter tab sets this to true.
        notRefresh = false;

    }

    /***
     * 升级引用
     */
    private void appUpdate() {
        /**
         * 版本更新代码
         */
        if (!MyApplication.isDebug) {

            UpdataVersion uv = new UpdataVersion();
            // Each known CONFIGCODE maps to one key passed to getVerCode. A code with no branch
            // skips the check, and debug builds never check.
            if (MyApplication.CONFIGCODE == 10001) {
                uv.getVerCode(HomePageActivity.this, "gstest-aphone");

            } else if (MyApplication.CONFIGCODE == 10003) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_ywj");

            } else if (MyApplication.CONFIGCODE == 10000) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_yh");

            } else if (MyApplication.CONFIGCODE == 10004) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_spb");

            } else if (MyApplication.CONFIGCODE == 10008) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_ykjw");

            } else if (MyApplication.CONFIGCODE == 10002) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_yy");

            } else if (MyApplication.CONFIGCODE == 10006) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_wy");

            } else if (MyApplication.CONFIGCODE == 10005) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_la");

            } else if (MyApplication.CONFIGCODE == 10007) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_xs");

            } else if (MyApplication.CONFIGCODE == 10010) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_yw");

            } else if (MyApplication.CONFIGCODE == 10012) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_ykgd");

            } else if (MyApplication.CONFIGCODE == 10014) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_jg");

            } else if (MyApplication.CONFIGCODE == 10015) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_xh");

            } else if (MyApplication.CONFIGCODE == 10016) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_lx");

            } else if (MyApplication.CONFIGCODE == 10017) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_lajtj");

            } else if (MyApplication.CONFIGCODE == 10018) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_fy");

            } else if (MyApplication.CONFIGCODE == 10019) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_gsdj");

            } else if (MyApplication.CONFIGCODE == 10020) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_jd");

            } else if (MyApplication.CONFIGCODE == 10013) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_ca");

            } else if (MyApplication.CONFIGCODE == 10021) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_lxgtj");

            } else if (MyApplication.CONFIGCODE == 10022) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_jc");

            } else if (MyApplication.CONFIGCODE == 10023) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_xn");

            } else if (MyApplication.CONFIGCODE == 10025) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_hzjtj");

            } else if (MyApplication.CONFIGCODE == 10024) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_yhjk");

            } else if (MyApplication.CONFIGCODE == 10028) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_yhjyj");

            } else if (MyApplication.CONFIGCODE == 10031) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_xsgtj");

            } else if (MyApplication.CONFIGCODE == 10034) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_wfrl");

            } else if (MyApplication.CONFIGCODE == 10027) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_ykjyj");

            } else if (MyApplication.CONFIGCODE == 10036) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_zshw");

            } else if (MyApplication.CONFIGCODE == 10033) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_wxdj");

            } else if (MyApplication.CONFIGCODE == 10037) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_jzdj");

            } else if (MyApplication.CONFIGCODE == 10038) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_gzjc");

            } else if (MyApplication.CONFIGCODE == 10032) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_hsjt");

            } else if (MyApplication.CONFIGCODE == 10041) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_dcdb");

            } else if (MyApplication.CONFIGCODE == 10042) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_ykfgj");

            } else if (MyApplication.CONFIGCODE == 10039) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_jxxhdj");
            } else if (MyApplication.CONFIGCODE == 10043) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_dq");
            } else if (MyApplication.CONFIGCODE == 10044) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_wjw");

            } else if (MyApplication.CONFIGCODE == 10045) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_yksj");

            } else if (MyApplication.CONFIGCODE == 10046) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_yjhl");

            } else if (MyApplication.CONFIGCODE == 10047) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_hzlw");
            }

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-runs the version check on return only when newVersion is not -1 and no download is in
        // progress: pos is 0 before any progress and 100 or more after the last one.
        if (newVersion != -1 && (pos == 0 || pos == 100)) {
            appUpdate();
        }
        if (headBar.getTitle().equals("我的应用")) {

        }
    }

    private void initArray() {
        // Each row pairs a selected and an unselected icon, in the same index order that onClick
        // passes to setItemChange.
        int[] a = {R.mipmap.icon_selectedmessage, R.mipmap.icon_unmessage};
        array[0] = a;
        int[] b = {R.mipmap.icon_selectedmyappclicion, R.mipmap.icon_unmyappclicion};
        array[1] = b;
        int[] c = {R.mipmap.icon_selectedtxl, R.mipmap.icon_untxl};
        array[2] = c;
        int[] d = {R.mipmap.icon_selectedmy, R.mipmap.icon_unmy};
        array[3] = d;

    }

    private void init() {
        // Binds every view the other methods use; headBar, layout_head and the head_* containers
        // are static and are shared with setHeadbar.
        rlContent = (RelativeLayout) findViewById(R.id.rlContent);
        layout_content = (FrameLayout) findViewById(R.id.layout_content);
        layout_message = (RelativeLayout) findViewById(R.id.layout_message);
        layout_application = (RelativeLayout) findViewById(R.id.layout_application);
        layout_phoneBook = (RelativeLayout) findViewById(R.id.layout_phonebook);
        layout_user = (RelativeLayout) findViewById(R.id.layout_user);
        llFootView = (LinearLayout) findViewById(R.id.llFootView);
        headBar = (HeadBar) findViewById(R.id.headBar);
        layout_head = (RelativeLayout) findViewById(R.id.head);
        head_left = (LinearLayout) findViewById(R.id.head_left);
        head_middle = (LinearLayout) findViewById(R.id.head_middle);
        head_right = (LinearLayout) findViewById(R.id.head_right);
        // Configured once here; MyUpdateReceiver shows it when progress 0 arrives and cancels it
        // at the end.
        pdialog = new ProgressDialog(HomePageActivity.this);
        pdialog.setCancelable(false);
        pdialog.setMax(100);
        pdialog.setMessage("正在下载...");
        pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // 实例化过滤器并设置要过滤的广播
        myUpdateReceiver = new MyUpdateReceiver();
        // Update progress arrives as "Update" broadcasts carrying a "msg" extra; the receiver is
        // unregistered in onDestroy.
        IntentFilter upadteFilter = new IntentFilter();
        upadteFilter.addAction("Update");
        registerReceiver(myUpdateReceiver, upadteFilter);

        //一进入该界面时为高亮
        headBar.setTitle("我的应用");
        // When CONFIGZWTCODE is 10000 the message tab starts highlighted; otherwise the
        // application tab does, and the message tab is hidden below.
        if (MyApplication.CONFIGZWTCODE == 10000) {
            tvHistSelected = (TextView) findViewById(R.id.tv_message);
            ivHistSelected = (ImageView) findViewById(R.id.iv_message);
        } else {
            tvHistSelected = (TextView) findViewById(R.id.tv_application);
            ivHistSelected = (ImageView) findViewById(R.id.iv_application);
        }


        layout_message.setOnClickListener(this);
        layout_application.setOnClickListener(this);
        layout_phoneBook.setOnClickListener(this);
        layout_user.setOnClickListener(this);

        mapFragment = new HashMap<>();
        messageFragment = new MessageFragment();
        // Arguments are set before the fragment is attached, so MessageFragment receives the user
        // name when it is first shown.
        Bundle args = new Bundle();
        args.putString("name", MyApplication.getName());
        messageFragment.setArguments(args);

        applicationFragment = new ApplicationFragment();
        applicationTwoFragment = new ApplicationTwoFragment();
        phoneBookFragment = new PhoneBookFragment();
        userFragment = new UserFragment();
        tabFormFragment = new TabFormFragment();
        listFromFragment1 = new ListFormFragment1();
        mapFragment.put("messageFragment", messageFragment);
        mapFragment.put("applicationFragment", applicationFragment);
        mapFragment.put("applicationTwoFragment", applicationTwoFragment);
        mapFragment.put("phoneBookFragment", phoneBookFragment);
        mapFragment.put("userFragment", userFragment);
        mapFragment.put("tabFormFragment", tabFormFragment);
        mapFragment.put("listFromFragment1", listFromFragment1);


        //获取Fragment管理类
        fragmentManager = getSupportFragmentManager();
        // Commits an empty transaction; the first real content is placed later by
        // setMyApplicationData or viewAddFragment.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        //这句话一定记得要提交
        fragmentTransaction.commitAllowingStateLoss();

        if (MyApplication.CONFIGZWTCODE != 10000) {
            //隐藏消息
            layout_message.setVisibility(View.GONE);
        }


    }


    @Override
    public void onClick(View view) {
        // Handles the fixed bottom tabs and the HeadBar buttons. Each tab branch replaces the
        // content, moves the highlight by index and sets the title, then commits while allowing
        // state loss.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (view.getId() == R.id.layout_message) {//消息
            NAVBTN = "messageFragment";
            fragmentTransaction.replace(R.id.layout_content, mapFragment.get("messageFragment"));
            setItemChange(0, view);
            headBar.setTitle("消息");
            fragmentTransaction.commitAllowingStateLoss();
        } else if (view.getId() == R.id.layout_application) {//应用
            // The template id chooses the content: NT_APP_001 and WEB_APP_001 use the map's
            // ApplicationFragment, and any other id uses ApplicationTwoFragment.
            if (model.viewTemplate.id.equals("NT_APP_001") || model.viewTemplate.id.equals("WEB_APP_001")) {
                NAVBTN = "applicationFragment";
                ApplicationFragment.newInstance(model);
                fragmentTransaction.replace(R.id.layout_content, mapFragment.get("applicationFragment"));
            } else {
                NAVBTN = "applicationTwoFragment";
                fragmentTransaction.replace(R.id.layout_content, mapFragment.get("applicationTwoFragment"));
            }
            setItemChange(1, view);
            headBar.setTitle("我的应用");
            fragmentTransaction.commitAllowingStateLoss();
        } else if (view.getId() == R.id.layout_phonebook) {//通讯录
            NAVBTN = "phoneBookFragment";
            setItemChange(2, view);
            headBar.setTitle("通讯录");
            headBar.setRightIsHide(true);
            // Passes nav button item3 to the phone book only when it contains "openRsView";
            // otherwise any earlier arguments stay as they are.
            String strItem3 = StringUtil.getString(model.viewDesign.bottom.navButtons.item3);
            if (strItem3.contains("openRsView")) {
                Bundle bundle = new Bundle();
                bundle.putString("item3", strItem3);
                mapFragment.get("phoneBookFragment").setArguments(bundle);
            }
            fragmentTransaction.replace(R.id.layout_content, mapFragment.get("phoneBookFragment"));
            fragmentTransaction.commitAllowingStateLoss();
        } else if (view.getId() == R.id.layout_user) {//我
            NAVBTN = "userFragment";
            fragmentTransaction.replace(R.id.layout_content, mapFragment.get("userFragment"));
            setItemChange(3, view);
            headBar.setTitle("个人中心");
            //窗体标题栏设置隐藏
            headBar.setRightIsHide(true);
            fragmentTransaction.commitAllowingStateLoss();

        } else if (view.getId() == R.id.tvBack) {
            // setHeadbar installs this activity as the HeadBar click listener, so its back and
            // right views arrive here and run the configured onClick actions.
            actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
        } else if (view.getId() == R.id.ivRight) {
            actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
        }
    }

    private void setItemChange(int index, View view) {
        // Expects the tab layout to have the icon at child 0 and the label at child 1. For
        // example, with state 1, clicking the phone book (index 2) sets the old icon to
        // array[1][1] and the new one to array[2][0], then sets state to 2.
        RelativeLayout rl = (RelativeLayout) view;
        if (tvHistSelected != null) {
            //恢复原有的选择
            tvHistSelected.setTextColor(getResources().getColor(R.color.txtunselectedcolor));
        }
        tvHistSelected = (TextView) rl.getChildAt(1);
        ((TextView) (rl).getChildAt(1)).setTextColor(getResources().getColor(R.color.txtheadcolor));
        // On the first call with no icon remembered, there is no old icon to restore.
        if (ivHistSelected == null) {
            ivHistSelected = (ImageView) rl.getChildAt(0);
            ivHistSelected.setImageResource(array[index][0]);
        } else {
            ivHistSelected.setImageResource(array[state][1]);
            ivHistSelected = (ImageView) rl.getChildAt(0);
            ivHistSelected.setImageResource(array[index][0]);
        }
        state = index;
    }

    private void configThisActivity() {
        // Reads the JSON config from the RSUIViewVD_ID extra. Without that extra the method only
        // shows a toast and leaves model unassigned.
        Intent intent = getIntent();
        if (!intent.hasExtra("RSUIViewVD_ID")) {
            Toast.makeText(this, "配置信息读取错误", Toast.LENGTH_SHORT).show();
        } else {
            String strJson;
            if (intent.hasExtra("RSUIViewVD_ID")) {
                strJson = intent.getStringExtra("RSUIViewVD_ID");
            } else {
                //打开配置路径
                strJson = getRsViewVD("RSUIViewVD_ID");
            }
            try {
                // The extra may be URL-encoded; if decoding fails, the raw string is parsed as it
                // is.
                strJson = URLDecoder.decode(strJson, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            model = new Gson().fromJson(strJson, ConfigModel.class);
            //判断是否有头部 没有这隐藏  有则设置对应的样式
            if (model.viewDesign.top.leftContent == null && model.viewDesign.top.rightContent == null && model.viewDesign.top.middleContent == null) {
                headBar.setVisibility(View.VISIBLE);
                layout_head.setVisibility(View.GONE);

            } else {
                headBar.setVisibility(View.GONE);
                layout_head.setVisibility(View.VISIBLE);
            }
            // A web-view body builds the screen at once, without fetching index data; any other
            // body waits for the ds_Main response before the menus are built.
            if (model.viewDesign.body.webView != null) {
                rlContent.setVisibility(View.VISIBLE);
                setMyApplicationData();
            } else {
                getMyApplicationData(model.viewData.ds_Main.url, false);
            }
        }

    }

    /**
     * 根据配置文件配置底部菜单
     */
    private void configFootMenus() {
        // The footer hides only when the config has no bottom section and a tab other than index 0
        // is selected. It is shown again whenever bottomMenus lists nav buttons.
        if (model.viewDesign.bottom == null && state != 0) {
            llFootView.setVisibility(View.GONE);
        }
        if (model.viewDesign.bottomMenus != null && model.viewDesign.bottomMenus.navButtons != null) {
            llFootView.setVisibility(View.VISIBLE);
            // Removes old tabs so a rebuild after new index data does not duplicate them.
            llFootView.removeAllViews();
            final List<ConfigModel.ViewDesign.BottomMenus.NavButtons> navButtons = model.viewDesign.bottomMenus.navButtons;
            for (int i = 0; i < navButtons.size(); i++) {
                final ConfigModel.ViewDesign.BottomMenus.NavButtons btnModel = navButtons.get(i);
                View footView;
                // menusType "0" uses the item layout with a title; any other value uses the layout
                // without a title.
                if (btnModel.menusType.equals("0")) {
                    footView = this.getLayoutInflater().inflate(R.layout.view_footview_item, null);
                    // Each tab gets an equal share of the window width; for example, 1080 px with
                    // 4 buttons gives 270 px each.
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(windowsManagerUtil.getWindowsWidth() / navButtons.size(), RelativeLayout.LayoutParams.MATCH_PARENT);
                    footView.setLayoutParams(p);
                    TextView textViewTitle = (TextView) footView.findViewById(R.id.tv_message);
                    textViewTitle.setText(btnModel.title);
                    llFootView.addView(footView);
                    //设置文字的颜色 只设置第一个的
                    viewFootConfig(footView, i, navButtons);
                } else {
                    footView = this.getLayoutInflater().inflate(R.layout.view_footviewnotitle_item, null);
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(windowsManagerUtil.getWindowsWidth() / navButtons.size(), RelativeLayout.LayoutParams.MATCH_PARENT);
                    footView.setLayoutParams(p);
                    llFootView.addView(footView);
                    //设置文字的颜色
                    viewFootConfig(footView, i, navButtons);
                }
                // The first button's content is shown at once, and its title uses the selected
                // colour; the others use the unselected colour.
                if (i == 0) {
                    //显示第一个fragment
                    viewAddFragment(btnModel);
                    TextView tvTitle = (TextView) footView.findViewById(R.id.tv_message);
                    if (tvTitle != null) {
                        tvTitle.setTextColor(getResources().getColor(R.color.txtheadcolor));
                    }
                } else {
                    TextView tvTitle = (TextView) footView.findViewById(R.id.tv_message);
                    if (tvTitle != null) {
                        tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
                    }
                }
            }
        }

    }

    private void viewFootConfig(View view, final int index, final List<ConfigModel.ViewDesign.BottomMenus.NavButtons> navButtons) {
        // The caller's index always comes from the loop, so this repaints every tab added so far
        // with button 0 highlighted. After the last one is added, all tabs carry their configured
        // colours and icons.
        if (index < navButtons.size()) {
            viewFootOnclick(0, navButtons);

        }
        // A click highlights this tab and then loads its content.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFootOnclick(index, navButtons);
                viewAddFragment(navButtons.get(index));
            }
        });
    }

    private void viewAddFragment(ConfigModel.ViewDesign.BottomMenus.NavButtons navButtons) {
        // When the onClick has more than two parts and the second is mobileAppLogin,
        // LoginActivity2 starts while no userName is stored, and the tab content is still loaded
        // below.
        String[] strings = actionUtil.subTxtArray(navButtons.onClick);
        if (strings.length > 2) {
            if (strings[1].equals("mobileAppLogin") && getUserInfo("userName").equals("")) {
                Intent i = new Intent(this, LoginActivity2.class);
                startActivity(i);
            }
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // MyCenter tabs set notRefresh so that returning from a launched activity does not reload
        // the index data; all other tabs clear it.
        if (navButtons.onClick.contains("MyCenter")) {
            notRefresh = true;
        } else {
            notRefresh = false;
        }
        // QR-code actions only run through ActionUtil and change no content.
        if (navButtons.onClick.contains("openQRCodeView")) {
            actionUtil.setOnclick(navButtons.onClick, "", null, "", "");
        } else if (navButtons.onClick.contains("addRsView")) {
            if (navButtons.onClick.contains("Application01")) {
                NAVBTN = "Application01";
                if (headBar.getVisibility() == View.GONE) {
                    layout_head.setVisibility(View.VISIBLE);
                }

                // Creates a new ApplicationFragment on every click and stores it under the whole
                // onClick string.
                mapFragment.put(navButtons.onClick, ApplicationFragment.newInstance(navButtons.onClick));
                fragmentTransaction.replace(R.id.layout_content, mapFragment.get(navButtons.onClick));

                fragmentTransaction.commitAllowingStateLoss();
            } else if (navButtons.onClick.contains("Application02")) {
                NAVBTN = "applicationTwoFragment";
                fragmentTransaction.replace(R.id.layout_content, mapFragment.get("applicationTwoFragment"));
                headBar.setTitle(navButtons.title);
                fragmentTransaction.commitAllowingStateLoss();
            } else if (navButtons.onClick.contains("Application03")) {
                NAVBTN = "newsTabFragment";
                // Created once; later clicks reuse it even when their onClick string differs from
                // the first.
                if (newsTabFragment == null) {
                    newsTabFragment = NewsTabFragment.newInstance(navButtons.onClick);
                    mapFragment.put("newsTabFragment", newsTabFragment);
                }
                fragmentTransaction.replace(R.id.layout_content, mapFragment.get("newsTabFragment"));
                headBar.setTitle(navButtons.title);
                if (MyApplication.CONFIGCODE == 10036) {
                    headBar.setRightIsHide(true);
                }
                fragmentTransaction.commitAllowingStateLoss();
            } else if (navButtons.onClick.contains("Application04")) {
                NAVBTN = "tabFormFragment";
                navButtons_onClick = navButtons.onClick;
                if (headBar.getVisibility() == View.GONE) {
                    layout_head.setVisibility(View.VISIBLE);
                } else {
                    headBar.setTitle(navButtons.title);
                }

                fragmentTransaction.replace(R.id.layout_content, mapFragment.get("tabFormFragment"));
                if (headBar != null && headBar.getVisibility() == View.VISIBLE) {
                    headBar.setTitle(navButtons.title);
                }
                fragmentTransaction.commitAllowingStateLoss();
            } else if (navButtons.onClick.contains("MyCenter") && !navButtons.onClick.contains("MyCenterLocation")) {
                NAVBTN = "myCenterFragment";
                if (myCenterFragment == null) {
                    // Created once with the first MyCenter onClick string, and reused after that.
                    myCenterFragment = new MyCenterFragment(navButtons.onClick);
                    mapFragment.put("myCenterFragment", myCenterFragment);
                }
                fragmentTransaction.replace(R.id.layout_content, mapFragment.get("myCenterFragment"));
                headBar.setTitle(navButtons.title);
                fragmentTransaction.commitAllowingStateLoss();


            } else if (navButtons.onClick.contains("IM")) {
                NAVBTN = "messageFragment";
                fragmentTransaction.replace(R.id.layout_content, mapFragment.get("messageFragment"));
                headBar.setTitle(navButtons.title);
                fragmentTransaction.commitAllowingStateLoss();


            } else if (navButtons.onClick.contains("PhoneBook") && !navButtons.onClick.contains("PhoneBookLocation")) {
                NAVBTN = "phoneBookFragment";
                fragmentTransaction.replace(R.id.layout_content, mapFragment.get("phoneBookFragment"));
                if (MyApplication.CONFIGCODE == 10036) {
                    headBar.setRightIsHide(true);
                }
                headBar.setTitle(navButtons.title);
                fragmentTransaction.commitAllowingStateLoss();
            } else if (navButtons.onClick.contains("Application05")) {

                NAVBTN = "listFromFragment1";

                if (headBar.getVisibility() == View.GONE) {
                    layout_head.setVisibility(View.VISIBLE);
                } else {
                    headBar.setTitle(navButtons.title);
                }

                // Sets new arguments on the shared ListFormFragment1 before it replaces the
                // content, so it reads this tab's onClick.
                Bundle bundle = new Bundle();
                bundle.putString("onClick", navButtons.onClick);
                listFromFragment1.setArguments(bundle);

                fragmentTransaction.replace(R.id.layout_content, mapFragment.get("listFromFragment1"));
                fragmentTransaction.commitAllowingStateLoss();
            } else if (navButtons.onClick.contains("PhoneBookLocation")) {
                NAVBTN = "phoneBookFragment";

                if (headBar.getVisibility() == View.GONE) {
                    layout_head.setVisibility(View.VISIBLE);
                } else {
                    headBar.setTitle(navButtons.title);
                }

                String strItem3 = StringUtil.getString(model.viewDesign.bottom.navButtons.item3);
                if (strItem3.contains("openRSView")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item3", strItem3);
                    mapFragment.get("phoneBookFragment").setArguments(bundle);

                }

                fragmentTransaction.replace(R.id.layout_content, mapFragment.get("phoneBookFragment"));
                fragmentTransaction.commitAllowingStateLoss();
            } else if (navButtons.onClick.contains("MyCenterLocation")) {
                NAVBTN = "userFragment";

                fragmentTransaction.replace(R.id.layout_content, mapFragment.get("userFragment"));

                if (headBar.getVisibility() == View.GONE) {
                    layout_head.setVisibility(View.VISIBLE);
                } else {
                    headBar.setTitle(navButtons.title);
                }

                //窗体标题栏设置隐藏
                if (MyApplication.CONFIGCODE == 10036) {
                    headBar.setRightIsHide(true);
                }

                fragmentTransaction.commitAllowingStateLoss();
            } else {
                toast("未找到该应用");
                return;
            }

            actionUtil.subTxt(navButtons.onClick);
        } else {
            toast("onclick配置错误");
        }
    }

    /**
     * 设置底部菜单的跳转onclick
     *
     * @param index
     * @param navButtonList
     */
    private void viewFootOnclick(int index, List<ConfigModel.ViewDesign.BottomMenus.NavButtons> navButtonList) {
        // Loops over the footer children but reads the button at the same index from
        // navButtonList, so the list must hold at least as many buttons as there are children.
        for (int i = 0; i < llFootView.getChildCount(); i++) {
            ConfigModel.ViewDesign.BottomMenus.NavButtons navButtons = navButtonList.get(i);
            if (i != index) {
                TextView tvTitle = (TextView) llFootView.getChildAt(i).findViewById(R.id.tv_message);
                if (tvTitle != null) {
                    // An empty or literal "null" fontColor falls back to the default colour. Any
                    // other value goes to Color.parseColor, which throws IllegalArgumentException
                    // on text it cannot parse.
                    if (!StringUtil.getString(navButtons.fontColor).trim().equals("") & !StringUtil.getString(navButtons.fontColor).trim().equals("null")) {
                        tvTitle.setTextColor(Color.parseColor(StringUtil.getString(navButtons.fontColor)));
                    } else {
                        tvTitle.setTextColor(getResources().getColor(R.color.txtheadtitlecolor));
                    }

                    // iconType "1" loads a remote icon through the Universal Image Loader. Any
                    // other type maps the icon name to a local resource through IndexDictionaries.
                    if (StringUtil.getString(navButtons.iconType).equals("1")) {
                        if (!StringUtil.getString(navButtons.iconUrl).equals("") & !StringUtil.getString(navButtons.iconUrl).equals("null")) {
                            ImageLoader.getInstance().displayImage(StringUtil.getString(navButtons.iconUrl), ((ImageView) llFootView.getChildAt(i).findViewById(R.id.iv_message)), TCApplication.options);

                        } else {
                            toast("图片路径配置错误");
                        }
                    } else {
                        ((ImageView) llFootView.getChildAt(i).findViewById(R.id.iv_message)).setImageResource(new IndexDictionaries().getMapV(StringUtil.getString(navButtons.iconUrl)));

                    }
                }
            } else {
                // The tab at index gets its selected colour and icon, with the same fallbacks as
                // the unselected branch.
                TextView tvTitle = (TextView) llFootView.getChildAt(i).findViewById(R.id.tv_message);
                if (tvTitle != null) {
                    if (!StringUtil.getString(navButtons.fontSelectedColor).trim().equals("") & !StringUtil.getString(navButtons.fontSelectedColor).trim().equals("null")) {
                        tvTitle.setTextColor(Color.parseColor(StringUtil.getString(navButtons.fontSelectedColor)));
                    } else {
                        tvTitle.setTextColor(getResources().getColor(R.color.txtheadcolor));
                    }

                    if (StringUtil.getString(navButtons.iconType).equals("1")) {
                        if (!StringUtil.getString(navButtons.iconSelectedUrl).equals("") & !StringUtil.getString(navButtons.iconSelectedUrl).equals("null")) {
                            ImageLoader.getInstance().displayImage(StringUtil.getString(navButtons.iconSelectedUrl), ((ImageView) llFootView.getChildAt(i).findViewById(R.id.iv_message)), TCApplication.options);
                        } else {
                            toast("图片路径配置错误");
                        }
                    } else {
                        ((ImageView) llFootView.getChildAt(i).findViewById(R.id.iv_message)).setImageResource(new IndexDictionaries().getMapV(navButtons.iconSelectedUrl));
                    }
                }
            }
        }
    }


    /**
     * 得到JSON数据
     *
     * @param url
     */
    private void getMyApplicationData(String url, final boolean isUpdate) {
        // Resolves the URL, then issues a string request that shows a loading message while it
        // runs. isUpdate false is the first load and builds the UI; true only refreshes the data.
        urlString = getHttpUrl(url);
        StringRequestUtil stringRequestUtil = new StringRequestUtil(this, urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        rlContent.setVisibility(View.VISIBLE);
                        try {
                            // The parse result is stored in the static field; a null result leaves
                            // the UI, flags and dialog untouched.
                            indexDataModel = (IndexDataModel) AnalyseJsonUtil.AnalyseJson(urlString, response, HomePageActivity.this, "IndexDataModel");
                            if (indexDataModel != null) {
                                //获取升级地址
                                if (indexDataModel.uploadFileUrl != null && (!indexDataModel.uploadFileUrl.equals(""))) {
                                    MyApplication.UPLOADFILE = indexDataModel.uploadFileUrl;
                                }
                                if (!isUpdate) {
                                    //请求外部url
                                    if (TextUtils.isEmpty(model.viewDesign.outerurl)) {
                                        requestOuterUrl(indexDataModel);
                                    }

                                    setMyApplicationData();
                                }

                                // Clears the refresh flag before calling back so the listener sees
                                // the finished state.
                                isApplicationRefresh = false;
                                if (mChangeRefreshData != null) {
                                    mChangeRefreshData.refreshData();
                                }
                                if (StringRequestUtil.dialog != null) {
                                    StringRequestUtil.dialog.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            toast("数据转换错误");
                        }

                    }
                }, "正在加载数据,请稍候...");


    }


    private void setMyApplicationData() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A bottomMenus config builds the footer, whose first tab loads content. Without it, the
        // fixed tabs are used and the content depends on CONFIGZWTCODE and the template id.
        if (model.viewDesign.bottomMenus != null) {//判断是否有底部菜单的配置
            setHomePagerNavButtons();
        } else {
            if (MyApplication.CONFIGZWTCODE == 10000) {
                //显示消息fragment
                fragmentTransaction.replace(R.id.layout_content, messageFragment);
                headBar.setTitle("消息");
            } else {
                layout_message.setVisibility(View.GONE);
                //显示应用fragment
                tvHistSelected.setTextColor(getResources().getColor(R.color.txtheadcolor));
                ivHistSelected.setImageResource(R.mipmap.icon_selectedmyappclicion);
                if (model.viewTemplate.id.equals("NT_APP_001") || model.viewTemplate.id.equals("WEB_APP_001")) {
                    if (applicationFragment != null) {
                        applicationFragment = null;
                    }
                    // Always builds a new ApplicationFragment from the current model instead of
                    // reusing the one created in init.
                    applicationFragment = (ApplicationFragment) ApplicationFragment.newInstance(model);
                    fragmentTransaction.replace(R.id.layout_content, applicationFragment);
                } else {
                    fragmentTransaction.replace(R.id.layout_content, applicationTwoFragment);
                }
            }

            //这句话一定记得要提交
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 生成底部菜单栏
     */
    public void setHomePagerNavButtons() {
        // Requires indexDataModel to be set. Server buttons, when present, replace the configured
        // ones in place, so later reads of model see the server list.
        if (indexDataModel.navButtons != null) {
            model.viewDesign.bottomMenus.navButtons.clear();
            for (ConfigModel.ViewDesign.BottomMenus.NavButtons navButtons : indexDataModel.navButtons) {
                model.viewDesign.bottomMenus.navButtons.add(navButtons);
            }
        }
        configFootMenus();
    }

    /**
     * Double-back flag; a Timer resets it to false 2000 ms after the first press.
     */
    boolean isExit = false;

    @Override
    public void onBackPressed() {
        exitBy2Click();

    }

    /**
     * 双击退出
     */
    @Override
    public void exitBy2Click() {
        // The first press arms the flag and shows a hint; a second press within 2000 ms finishes
        // the activity and ends the process with System.exit.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            if (MyApplication.CONFIGCODE == 10035) {

            }
            finish();
            System.exit(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result from any launched activity reloads the index data unless a MyCenter tab is
        // active or the body is a web view.
        if (notRefresh || model.viewDesign.body.webView != null) {
            //不做任何的操作 notRefresh是true的 是否刷新
        } else {
            //刷新数据
            isApplicationRefresh = true;
            getMyApplicationData(model.viewData.ds_Main.url, true);
        }
    }


    /***
     * Activity获取当前屏幕宽度
     * @return
     */
    @Override
    public int getWinWidth() {
        // Width in pixels of the default display, read fresh on each call.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }


    /**
     * 公共的设置顶栏的信息
     */
    public static void setHeadbar(ConfigModel model, Activity activity) {
        // Static and working only on the shared static views, so a HomePageActivity must have run
        // init first. With leftContent it fills the custom header; otherwise it shows the HeadBar.
        if (model.viewDesign.top != null) {
            if (model.viewDesign.top.leftContent != null) {
                layout_head.setVisibility(View.VISIBLE);
                headBar.setVisibility(View.GONE);

                if (model.viewDesign.top.leftContent.LeftButtons != null) {
                    // Each container is cleared before refilling, so repeated calls do not stack
                    // buttons.
                    head_left.removeAllViews();
                    List<ConfigModel.ViewDesign.Top.ButtonModel> leftButtons = model.viewDesign.top.leftContent.LeftButtons;
                    for (ConfigModel.ViewDesign.Top.ButtonModel m : leftButtons) {
                        MyTextView myTextView = new MyTextView(activity, m);
                        //左侧item内容较长时单行显示,超出部分省略
                        myTextView.setSingleLine(true);
                        // Limits left labels to about 5 ems on one line; TruncateAt.START keeps
                        // the end of a long address visible.
                        myTextView.setMaxEms(5);
                        myTextView.setEllipsize(TextUtils.TruncateAt.START);
                        head_left.addView(myTextView);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(20, 0, 0, 0);
                        myTextView.setLayoutParams(lp);

                        //定位获取后在地址信息框内显示地址信息
                        if (m.iconUrl.contains("icon_down") && MyApplication.getUserInfoValue("addrStr") != null) {
                            Log.d("HomePageActivity", "========HomePageActivity定位地址:" + MyApplication.getUserInfoValue("addrStr"));
                            myTextView.setText(MyApplication.getUserInfoValue("addrStr"));
                        }
                    }
                }
                if (model.viewDesign.top.middleContent != null) {
                    if (model.viewDesign.top.middleContent.MiddleButtons != null) {
                        head_middle.removeAllViews();
                        List<ConfigModel.ViewDesign.Top.ButtonModel> middleButtons = model.viewDesign.top.middleContent.MiddleButtons;
                        for (ConfigModel.ViewDesign.Top.ButtonModel m : middleButtons) {
                            MyTextView myTextView = new MyTextView(activity, m);
                            head_middle.addView(myTextView);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(20, 0, 0, 0);
                            myTextView.setLayoutParams(lp);
                        }
                    }
                }

                // A title replaces any middle buttons, since the container is cleared first;
                // fontColor must then be parseable by Color.parseColor.
                if (model.viewDesign.top.title != null) {
                    head_middle.removeAllViews();
                    TextView myTextView = new TextView(activity);
                    head_middle.addView(myTextView);
                    myTextView.setText(model.viewDesign.top.title);
                    myTextView.setTextColor(Color.parseColor(model.viewDesign.top.fontColor));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(20, 0, 0, 0);
                    myTextView.setLayoutParams(lp);
                }


                if (model.viewDesign.top.rightContent != null) {
                    if (model.viewDesign.top.rightContent.RightButtons != null) {
                        head_right.removeAllViews();
                        List<ConfigModel.ViewDesign.Top.ButtonModel> rightButtons = model.viewDesign.top.rightContent.RightButtons;
                        for (ConfigModel.ViewDesign.Top.ButtonModel m : rightButtons) {
                            MyTextView myTextView = new MyTextView(activity, m);
                            head_right.addView(myTextView);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(0, 0, 20, 0);
                            myTextView.setLayoutParams(lp);
                        }
                    }
                }
                // Type "0" loads the background image remotely with Glide and applies it when the
                // bitmap is ready. Any other type applies the background colour and then lets a
                // local drawable, if named, replace it.
                if ("0".equals(model.viewDesign.top.shadingIiconType)) {//图片 远程
                    if (model.viewDesign.top.shadingIconUrl != null) {
                        //设置背景图片
                        mRequestManager.load(model.viewDesign.top.shadingIconUrl) // 图片地址
                                .asBitmap() // Glide加载图片类型
                                .diskCacheStrategy(DiskCacheStrategy.ALL) // 设置磁盘缓存策略
                                .into(new SimpleTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                        Drawable drawable = new BitmapDrawable(resource);
                                        layout_head.setBackground(drawable);
                                    }
                                });

                    }
                } else {//本地
                    //设置背景色
                    if (model.viewDesign.top.backgroundCcolor != null) {
                        layout_head.setBackgroundColor(Color.parseColor(model.viewDesign.top.backgroundCcolor));
                    }
                    if (model.viewDesign.top.shadingIconUrl != null) {
                        Drawable backgroundDrawable = mResources.getDrawable(getResourceId(model.viewDesign.top.shadingIconUrl));
                        layout_head.setBackground(backgroundDrawable);
                    }

                }

            } else {
                layout_head.setVisibility(View.GONE);
                headBar.setVisibility(View.VISIBLE);
                headBar.setTopInfo(model.viewDesign.top);
                // The cast requires activity to implement View.OnClickListener; this activity's
                // onClick handles the HeadBar buttons.
                headBar.setHeadBarOnclick((View.OnClickListener) activity);
            }
        }
    }

    public void getIntoPhoneBook() {
        // Highlights tab index 2, so the bottomMenus list must hold at least three buttons; that
        // button's title becomes the header title.
        viewFootOnclick(2, model.viewDesign.bottomMenus.navButtons);
        NAVBTN = "phoneBookFragment";
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.layout_content, mapFragment.get("phoneBookFragment"));
        if (MyApplication.CONFIGCODE == 10036) {
            headBar.setRightIsHide(true);
        }

        headBar.setTitle(model.viewDesign.bottomMenus.navButtons.get(2).title);
        fragmentTransaction.commitAllowingStateLoss();
    }

    boolean notRefresh;

    @Override
    protected void onDestroy() {
        // Clearing the static callback keeps a later home screen from refreshing fragments of this
        // destroyed one.
        super.onDestroy();
        // 退出后再登录时，新的首页不能再刷新已销毁页面的 fragment
        mChangeRefreshData = null;
        try {
            // Both receivers share one try block, so if the first unregister throws
            // IllegalArgumentException, the second is not attempted.
            unregisterReceiver(broadcast);
            unregisterReceiver(myUpdateReceiver);
        } catch (IllegalArgumentException e) {
            //
        }


    }

    /**
     * 请求外部url
     *
     * @param indexDataModel
     */
    private void requestOuterUrl(IndexDataModel indexDataModel) {
        // Only resolves the index data's outerurl and stores it in MyApplication.reqOuterUrl; an
        // empty value leaves the stored URL unchanged.
        if (!TextUtils.isEmpty(indexDataModel.outerurl)) {
            String outerUrl = getHttpUrl(indexDataModel.outerurl);
            MyApplication.reqOuterUrl = outerUrl;

            Log.i("requestOuterUrl---TEST", "外部请求链接,请求中");
        }
    }

    public static void setChangeRefreshData(ChangeRefreshData changeRefreshData) {
        mChangeRefreshData = changeRefreshData;
    }

    /**
     * Implemented by screens that reload their data after a successful index response.
     */
    public interface ChangeRefreshData {
        void refreshData();
    }

    /*
     * 更新的广播
     */
    public class MyUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context mcontext, Intent intent) {
            // msg must be a decimal integer, or Integer.valueOf throws NumberFormatException. For
            // example, "0" shows the dialog at 0 and "45" sets 45. "100" cancels it unless an
            // "exists" extra is present.
            String msg = intent.getStringExtra("msg");
            pos = Integer.valueOf(msg);
            if (pos < 100) {
                if (pos == 0) {
                    pdialog.show();
                }
                pdialog.setProgress(pos);
            } else {
                String exists = intent.getStringExtra("exists");
                if (exists == null) {
                    pdialog.cancel();
                }
            }

        }
    }
}
