/*
 * Hosts a four-page ViewPager of message, contacts, department and group fragments, and keeps the
 * bottom tab icons, tab text colours and the header bar in step with the page shown. The static
 * itemSelected is set by setBaCkGroudChange and the mode setters. It steers both the header's
 * right-image action and the back button, which walks back through the navigation stacks held by
 * TCDepartFragment and TCContactsActFragment. Group create, update and delete requests run on
 * background threads and report to handler, which triggers a reload of groups and members and then
 * refreshes GroupFrament. getLocationData queries the local SQLite table common and posts the rows
 * as what 4 to whichever handler the caller passes.
 */
package com.lorvinia.mainfun.msg.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.keyboard.KeyboardUtil1;
import com.lorvinia.mainfun.msg.fragment.GroupFrament;
import com.lorvinia.mainfun.msg.fragment.MessageFrament;
import com.lorvinia.mainfun.msg.fragment.TCContactsActFragment;
import com.lorvinia.mainfun.msg.fragment.TCDepartFragment;
import com.lorvinia.model.ActAndXiHUOrg;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.util.TimeUtile;
import com.lorvinia.view.TCHeadBar;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 通讯录
 */
public class MActivity extends TCComActivity implements View.OnClickListener {
    private ViewPager viewPager;
    RelativeLayout Layout_xiaoxi;
    RelativeLayout Layout_quzu;
    RelativeLayout Layout_image1;
    RelativeLayout Layout_image2;
    RelativeLayout fl;
    FragmentManager fm;
    FragmentTransaction ft;
    GroupFrament group;
    private TextView tv_message;
    private TextView tv_department;
    private TextView tv_mail_list;
    private TextView tv_group;
    private ImageView iv_message;
    private ImageView iv_department;
    private ImageView iv_mail_list;
    private ImageView iv_group;
    TCContactsActFragment shopFragment;
    private List<Fragment> framentList = new ArrayList<Fragment>();//四个Fragment的集合
    private viewPagerAdapter pagerAdapter;//适配器
    /**
     * Pages map to modes as follows: page 0 sets -1, page 1 sets 0, page 2 sets 1 and page 3 sets
     * 2. Being static, one value is shared by every instance of this activity.
     */
    public static int itemSelected = 0;
    /**
     * 虚拟键盘视图
     */
    private RelativeLayout KeyboardView;
    /**
     * 键盘对象
     */
    private KeyboardUtil1 keyBoard;
    /**
     * 屏幕宽度
     */
    public static int width;
    /**
     * Used by the header search toggles to show or hide the system soft keyboard.
     */
    private InputMethodManager inputMethodManager;
    public boolean isLocation = true;
    ProgressDialog pro;
    /**
     * Static, so the header can be reached without an activity reference; each onCreate reassigns
     * it.
     */
    public static TCHeadBar headBar;
    Bundle savedInstanceState;
    /**
     * Static, so when the "id" bundle extra is absent it keeps its earlier value, which is empty
     * at first.
     */
    public static String uuid = "";
    public static String parendUuid = "";
    TCDepartFragment departmentYWFragment;
    private Button btnGroupMember;
    private RelativeLayout layoutCreate;
    private Button btnCreate;
    private Button btnClear;
    LinearLayout layoutHead;
    EditText edtGroupName;
    /**
     * Created anew each time btnGroupMember is tapped; btnCreate and btnClear both dismiss it.
     */
    Dialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adress_xi_hu);
        this.savedInstanceState = savedInstanceState;
        // A userName of "Alice", for example, becomes "alice@gsqzf", which setUserName then
        // stores.
        if (getIntent() != null & getIntent().getStringExtra("userName") != null) {
            sendUserId = getIntent().getStringExtra("userName").toLowerCase() + "@gsqzf";
            setUserName(sendUserId);
        }
        String ns4 = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns4);
        // Clears every notification this app has posted as soon as the screen opens.
        mNotificationManager.cancelAll();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        Layout_xiaoxi = (RelativeLayout) findViewById(R.id.Layout_xiaoxi);
        Layout_xiaoxi.setOnClickListener(this);
        Layout_quzu = (RelativeLayout) findViewById(R.id.Layout_quzu);
        Layout_quzu.setOnClickListener(this);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_mail_list = (TextView) findViewById(R.id.tv_mail_list);
        tv_group = (TextView) findViewById(R.id.tv_group);
        iv_message = (ImageView) findViewById(R.id.iv_message);
        iv_department = (ImageView) findViewById(R.id.iv_department);
        iv_mail_list = (ImageView) findViewById(R.id.iv_mail_list);
        iv_group = (ImageView) findViewById(R.id.iv_group);
        // The initial tab look matches page 0, the message page, which the pager shows first.
        iv_message.setBackgroundResource(R.mipmap.message);
        iv_department.setBackgroundResource(R.mipmap.department_1);
        iv_mail_list.setBackgroundResource(R.mipmap.mail_list_1);
        iv_group.setBackgroundResource(R.mipmap.group_1);
        tv_message.setTextColor(Color.parseColor("#4396B2"));
        tv_department.setTextColor(Color.parseColor("#848484"));
        tv_mail_list.setTextColor(Color.parseColor("#848484"));
        tv_department.setTextColor(Color.parseColor("#848484"));
        btnGroupMember = (Button) findViewById(R.id.btnGroupMember);
        btnGroupMember.setOnClickListener(this);
       layoutHead= (LinearLayout) findViewById(R.id.layoutHead);

        // Every page change, by swipe or by setCurrentItem, runs through setBaCkGroudChange, so
        // the tabs, header and itemSelected follow the page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int position) {//页面选择响应函数
                setBaCkGroudChange(position);
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {//滑动中。。。

            }

            public void onPageScrollStateChanged(int arg0) {//滑动状态改变

            }
        });

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Intent intent = getIntent();
        // Both static ids take the "uuid" string from the bundle stored under the "id" extra.
        if (intent != null && intent.getBundleExtra("id") != null) {
            Bundle bundleIntent = intent.getBundleExtra("id");
            if (bundleIntent != null) {
                uuid = bundleIntent.getString("uuid");
                parendUuid = bundleIntent.getString("uuid");
            }
        }
        // The list must be filled before the adapter is set, since getCount reads its size.
        initFramentList();//初始化fragment集合
        pagerAdapter = new viewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);//设置适配器
        KeyboardView = (RelativeLayout) findViewById(R.id.KeyboardView01);
        // Static screen width in pixels, read once here.
        width = getWindowManager().getDefaultDisplay().getWidth();
        headBar = (TCHeadBar) findViewById(R.id.HeadBra01);
        headBar.setTitle(getResources().getString(R.string.tszwt));
        headBar.setWidgetClickListener(this);
        // Hidden at start because page 0 has no header action; setBaCkGroudChange shows it on
        // pages 1 to 3.
        headBar.getImgRight().setVisibility(View.INVISIBLE);
        headBar.getImgRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 (contacts page) toggles that fragment's static search view and opens or
                // closes the system keyboard along with it.
                if (itemSelected == 0) {
                    if (TCContactsActFragment.searchView.getVisibility() == View.GONE) {
                        TCContactsActFragment.searchView.setVisibility(View.VISIBLE);
                        TCContactsActFragment.searchView.requestFocus();
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    } else {
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
                        TCContactsActFragment.searchView.setVisibility(View.GONE);
                    }
                } else if (itemSelected == 1) {
                    // Mode 1 (department page) does the same, and also hides the custom
                    // KeyboardUtil1 keyboard whenever it is showing.
                    if (TCDepartFragment.searchView.getVisibility() == View.GONE) {
                        TCDepartFragment.searchView.setVisibility(View.VISIBLE);
                        TCDepartFragment.search.requestFocus();
                        if (KeyboardView.getVisibility() == View.VISIBLE) {
                            KeyboardView.setVisibility(View.GONE);
                            KeyboardUtil1.hideKeyboard();
                        }
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    } else {
                        TCDepartFragment.searchView.setVisibility(View.GONE);
                        TCDepartFragment.searchView.setVisibility(View.GONE);
                        if (KeyboardView.getVisibility() == View.VISIBLE) {
                            KeyboardView.setVisibility(View.GONE);
                            KeyboardUtil1.hideKeyboard();
                        }
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } else if (itemSelected == 2) {
                    // Mode 2 (group page) toggles layoutHead, the bar that holds btnGroupMember.
                    if (layoutHead.getVisibility()==View.VISIBLE){
                        layoutHead.setVisibility(View.GONE);
                    }else{
                        layoutHead.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        Layout_image1 = (RelativeLayout) findViewById(R.id.Layout_img);
        Layout_image1.setOnClickListener(this);
        Layout_image2 = (RelativeLayout) findViewById(R.id.Layout_image04);
        Layout_image2.setOnClickListener(this);
        // Starts the first background load of groups and members once all views and fragments
        // exist, since its reply reads itemSelected and group.
        initGroupAndMember();
    }

    /**
     * Serves the fixed fragment instances from framentList, so a page index equals its list index.
     */
    class viewPagerAdapter extends FragmentPagerAdapter {//适配器

        public viewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return framentList.get(position);
        }

        @Override
        public int getCount() {
            return framentList.size();
        }
    }

    //通过PageAdapter实现Fragment的左右滑动
    private void initFramentList() {//初始化fragment集合
        // List order fixes the page indices: 0 MessageFrament, 1 TCContactsActFragment, 2
        // TCDepartFragment, 3 GroupFrament. setBaCkGroudChange and onClick rely on these numbers.
        MessageFrament messsge = new MessageFrament();
        departmentYWFragment = new TCDepartFragment();
        group = new GroupFrament();
        shopFragment = new TCContactsActFragment();
        framentList.add(messsge);
        framentList.add(shopFragment);
        framentList.add(departmentYWFragment);
        framentList.add(group);
    }

    /**
     * Marks the tab at position with blue #4396B2 text and its selected icon and greys the other
     * three with #848484. It then hides layoutHead, sets the header title and right image, and
     * maps the page to itemSelected. Positions outside 0 to 3 change nothing.
     */
    private void setBaCkGroudChange(int position) {
        switch (position) {
            case 0:
                iv_message.setBackgroundResource(R.mipmap.message);
                iv_department.setBackgroundResource(R.mipmap.department_1);
                iv_mail_list.setBackgroundResource(R.mipmap.mail_list_1);
                iv_group.setBackgroundResource(R.mipmap.group_1);
                tv_message.setTextColor(Color.parseColor("#4396B2"));
                tv_department.setTextColor(Color.parseColor("#848484"));
                tv_mail_list.setTextColor(Color.parseColor("#848484"));
                tv_group.setTextColor(Color.parseColor("#848484"));
                headBar.getImgRight().setVisibility(View.INVISIBLE);
                layoutHead.setVisibility(View.GONE);
                // -1 matches no branch of the header image listener, and it sends the back
                // button's mode check to its final else, which finishes the activity.
                itemSelected = -1;
                headBar.setTitle(getStr(R.string.titleXX));
                break;
            case 1:
                iv_message.setBackgroundResource(R.mipmap.message_1);
                iv_department.setBackgroundResource(R.mipmap.department);
                iv_mail_list.setBackgroundResource(R.mipmap.mail_list_1);
                iv_group.setBackgroundResource(R.mipmap.group_1);
                tv_message.setTextColor(Color.parseColor("#848484"));
                tv_department.setTextColor(Color.parseColor("#4396B2"));
                tv_mail_list.setTextColor(Color.parseColor("#848484"));
                tv_group.setTextColor(Color.parseColor("#848484"));
                headBar.getImgRight().setVisibility(View.VISIBLE);
                // Pages 1 and 2 show a search icon; page 3 shows a group menu icon instead.
                headBar.setRightImg(R.drawable.bg_search);
                layoutHead.setVisibility(View.GONE);
                itemSelected = 0;
                headBar.setTitle(getStr(R.string.titleBBM));
                break;
            case 2:
                iv_message.setBackgroundResource(R.mipmap.message_1);
                iv_department.setBackgroundResource(R.mipmap.department_1);
                iv_mail_list.setBackgroundResource(R.mipmap.mail_list);
                iv_group.setBackgroundResource(R.mipmap.group_1);
                tv_message.setTextColor(Color.parseColor("#848484"));
                tv_department.setTextColor(Color.parseColor("#848484"));
                tv_mail_list.setTextColor(Color.parseColor("#4396B2"));
                tv_group.setTextColor(Color.parseColor("#848484"));
                headBar.getImgRight().setVisibility(View.VISIBLE);
                layoutHead.setVisibility(View.GONE);
                headBar.setRightImg(R.drawable.bg_search);
                itemSelected = 1;
                headBar.setTitle(getStr(R.string.titleTXL));
                break;
            case 3:
                iv_message.setBackgroundResource(R.mipmap.message_1);
                iv_department.setBackgroundResource(R.mipmap.department_1);
                iv_mail_list.setBackgroundResource(R.mipmap.mail_list_1);
                iv_group.setBackgroundResource(R.mipmap.group);
                tv_message.setTextColor(Color.parseColor("#848484"));
                tv_department.setTextColor(Color.parseColor("#848484"));
                tv_mail_list.setTextColor(Color.parseColor("#848484"));
                tv_group.setTextColor(Color.parseColor("#4396B2"));
                headBar.getImgRight().setVisibility(View.VISIBLE);
                layoutHead.setVisibility(View.GONE);
                headBar.setRightImg(R.drawable.bg_groupmenus);
                itemSelected = 2;
                headBar.setTitle(getStr(R.string.titleQZ));
                break;
            default:
                break;
        }
    }

    /**
     * Forces contacts mode and shows the back button; onClick calls it right after moving the
     * pager to page 1.
     */
    public void setMemberMode() {
        itemSelected = 0;
        headBar.getBtnBack().setVisibility(View.VISIBLE);
    }

    /**
     * Forces department mode and shows the back button; onClick calls it right after moving the
     * pager to page 2.
     */
    public void setShopMode() {
        itemSelected = 1;
        headBar.getBtnBack().setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Jumps to the contacts page. setMemberMode then sets itemSelected to 0 even when the
        // pager was already there and no page-change callback fired.
        if (id == R.id.Layout_img) {
            viewPager.setCurrentItem(1);
            setMemberMode();
            headBar.setTitle(getStr(R.string.titleBBM));
        } else if (id == R.id.Layout_image04) {
            // Closes the custom keyboard and the contacts search before moving to the department
            // page, which is titled with that fragment's current titleName.
            if (KeyboardView.getVisibility() == View.VISIBLE) {
                KeyboardView.setVisibility(View.GONE);
                KeyboardUtil1.hideKeyboard();
            }
            TCContactsActFragment.searchView.setVisibility(View.GONE);
            viewPager.setCurrentItem(2);
            setShopMode();
            headBar.setTitle(TCDepartFragment.titleName);
        } else if (id == R.id.Btn_Back06) {
            // A null stack means no department navigation exists yet, so back simply closes the
            // screen.
            if (TCDepartFragment.mapT == null) {
                finish();
            } else {
                // Targets the newest level at size minus one; with three levels stored, the one at
                // 2. The fragment's search and paging flags and its page counter are reset, so the
                // level shown next loads afresh.
                TCDepartFragment.mapT.remove(Integer.valueOf(TCDepartFragment.mapT.size() - 1));
                departmentYWFragment.isSeaChange = false;
                departmentYWFragment.isAddMore = false;
                departmentYWFragment.currentPage = 0;
                // The department stack is now empty, so what back does depends on the current
                // mode.
                if (TCDepartFragment.mapT.size() == 0) {
                    if (itemSelected == 0) {
                        // Contacts stack keys are the strings "1", "2", and so on up to its size.
                        // With one level left, or no entry under the top key, back closes the
                        // screen.
                        if (shopFragment.mapPartenUuid.size() == 1 | shopFragment.mapPartenUuid.get("" + shopFragment.mapPartenUuid.size()) == null) {
                            finish();
                        } else {
                            // Pops the top level and reloads the new top. With keys "1" to "3",
                            // "3" is removed, and the parent id under "2" is queried with an empty
                            // search key on TCContactsActFragment.uiHandler.
                            shopFragment.mapPartenUuid.remove("" + shopFragment.mapPartenUuid.size());
                            String url = shopFragment.action + "parentUuid=" + shopFragment.mapPartenUuid.get("" + shopFragment.mapPartenUuid.size()) + "&page.start=1&page.limit=200";
                            String text = shopFragment.mapPartenUuid.get("" + shopFragment.mapPartenUuid.size());
                            getLocationData("", text, TCContactsActFragment.uiHandler);
                            shopFragment.isClearList = true;
                        }
                    } else if (itemSelected == 1) {
                        // isDitTimes makes the first back press at this point reload the
                        // department list for a fixed parent id with no search text. A second
                        // press closes the screen.
                        if (!departmentYWFragment.isDitTimes) {
                            departmentYWFragment.parentUuid = "5011D45697FC4CBC8F2E61879F50ACE2";
                            departmentYWFragment.searchName = "";
                            headBar.setTitle(getStr(R.string.titleTXL));
                            TCDepartFragment.search.getText().clear();
                            getLocationData(departmentYWFragment.searchName, departmentYWFragment.parentUuid, TCDepartFragment.uiHandler);
                            departmentYWFragment.isDitTimes = true;
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                    // If the department search is open, both the system keyboard and the custom
                    // keyboard are closed; the KeyboardUtil1 instance is created on first need and
                    // then reused.
                    if (TCDepartFragment.searchView.getVisibility() == View.VISIBLE) {
                        closeInputMethod();
                        if (keyBoard == null) {
                            keyBoard = new KeyboardUtil1(this, (EditText) TCDepartFragment.searchView.findViewById(R.id.search));
                        }
                        KeyboardUtil1.hideKeyboard();
                    }
                } else {
                    // Each stack entry is a comma-joined "parentUuid,searchName,titleName" string.
                    // For example, "A1,li,Sales" restores parent A1, search text li and title
                    // Sales, then reloads that level through the fragment's handler.
                    TCDepartFragment.titleName = TCDepartFragment.mapT.get(TCDepartFragment.mapT.size() - 1).split(",")[2];
                    departmentYWFragment.searchName = TCDepartFragment.mapT.get(TCDepartFragment.mapT.size() - 1).split(",")[1];
                    departmentYWFragment.parentUuid = TCDepartFragment.mapT.get(TCDepartFragment.mapT.size() - 1).split(",")[0];
                    headBar.setTitle(TCDepartFragment.titleName);
                    getLocationData(departmentYWFragment.searchName, departmentYWFragment.parentUuid, TCDepartFragment.uiHandler);
                    // The search box mirrors the restored level: it is cleared while the search
                    // view is hidden, and refilled with that level's search text while it is
                    // shown.
                    if (TCDepartFragment.searchView.getVisibility() == View.GONE) {
                        TCDepartFragment.search.getText().clear();
                    } else {
                        TCDepartFragment.search.setText(TCDepartFragment.mapT.get(TCDepartFragment.mapT.size() - 1).split(",")[1]);
                        closeInputMethod();
                    }
                }
                // Set after every back step that had a department stack, once the reload has been
                // requested.
                departmentYWFragment.isSeaChange = true;
            }
        } else if (id == R.id.Layout_xiaoxi) {//消息
            // setBaCkGroudChange is called directly, so the header updates even when the pager is
            // already on page 0 and fires no page change.
            setBaCkGroudChange(0);
            viewPager.setCurrentItem(0);
        } else if (id == R.id.Layout_quzu) {//群组
            // Same direct call as the message tab, so the group header and mode 2 apply even when
            // page 3 was already showing.
            viewPager.setCurrentItem(3);
            setBaCkGroudChange(3);
        } else if (id == R.id.btnGroupMember) {
            // Builds a fresh create-group dialog each time; its two buttons route back into this
            // same onClick by their ids.
            View viewCreate=getLayoutInflater().inflate(R.layout.layout_creategroup,null);
            btnCreate= (Button) viewCreate.findViewById(R.id.btnCreate);
            btnCreate.setOnClickListener(this);
            btnClear= (Button) viewCreate.findViewById(R.id.btnClear);
            btnClear.setOnClickListener(this);
            edtGroupName= (EditText) viewCreate.findViewById(R.id.edtGroupName);
            alertDialog = new Dialog(this);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
            alertDialog.show();
            alertDialog.getWindow().setContentView(viewCreate);
            layoutHead.setVisibility(View.GONE);
        } else if (id == R.id.btnCreate) {
            // A blank or whitespace-only name is refused with a toast and the dialog stays open;
            // addGroup trims the name itself.
            if (!edtGroupName.getText().toString().trim().equals("")) {
                addGroup(edtGroupName.getText() + "");
                alertDialog.dismiss();
            }else{
                Toast.makeText(this,"请输入群名称",Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.btnClear) {
            alertDialog.dismiss();
        }
    }

    /**
     * Any failure is ignored, such as the NullPointerException raised when no view has focus and
     * getCurrentFocus returns null.
     */
    public void closeInputMethod() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(MActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }


    /**
     * 将非Latin-1字符转换成UTF-8百分号编码
     * @param text
     * @return
     */
    @Override
    public String Utf8URLencode(String text) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Chars 0 to 255 pass through unencoded, including spaces and '&', so only wider chars
            // are percent-encoded.
            if ((ch >= 0) && (ch <= 255)) {
                result.append(ch);
            } else {
                // Stays empty if encoding fails, and the char is then dropped from the output.
                byte[] b = new byte[0];
                try {
                    b = Character.toString(ch).getBytes("UTF-8");
                } catch (Exception ex) {
                }
                for (int j = 0; j < b.length; j++) {
                    // Java bytes are signed, so adding 256 turns -28 into 228, hex E4. For
                    // example, '中' (U+4E2D) gives the bytes E4 B8 AD, written as "%E4%B8%AD".
                    // Multi-byte UTF-8 bytes are all at least 0x80, so each yields two hex digits.
                    int k = b[j];
                    if (k < 0) k += 256;
                    result.append("%" + Integer.toHexString(k).toUpperCase());
                }
            }
        }
        return result.toString();
    }

    /**
     * Created during construction on the main thread, so it handles, on that thread, the results
     * posted by the background request threads.
     */
    Handler handler=new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            int what=msg.what;
            switch (what){
                case 0:
                    // what 0 carries a create, update or delete response; a body containing "true"
                    // starts a full reload of groups and members.
                    if (msg.obj.toString().contains("true")) {
                        initGroupAndMember();
                    }
                    break;
                case 1:
                    // what 1 follows a finished reload, and the group list is refreshed only while
                    // mode 2, the group page, is active.
                    if (itemSelected==2){
                        group.getGroupList();
                    }
                    break;
            }
        }
    };

    /**
     * 初始化群组和成员
     */
    private void initGroupAndMember(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TCHttpUtil tcHttpUtil=new TCHttpUtil();
                    // The owner parameter is the area user name with "@gsqzf" removed, so
                    // "alice@gsqzf" becomes "alice".
                    String result=tcHttpUtil.httpGet(TCHttpUrlUtil.UPDATAGROUP + "?act=getGroupsAndUsers&owner=" + getAreaUserName().replace("@gsqzf",""));
                    JsonUtile jsonUtile=new JsonUtile(MActivity.this);
                    // JsonUtile handles the parsed response itself; only the completion signal
                    // what 1 is posted back, and nothing is posted if any step throws.
                    jsonUtile.parenJson(result);
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 新增群组
     */
    private void addGroup(final String sGroupName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A random UUID with its hyphens stripped gives a 32-character hex group id.
                    String groupId=UUID.randomUUID().toString().replace("-","");
                    // The trimmed name is URL-encoded as UTF-8, and the current user is sent as
                    // both the only member and the manager.
                    String uri=TCHttpUrlUtil.UPDATAGROUP + "?act=createGroup&groupid=" + groupId + "&groupname=" + URLEncoder.encode(sGroupName.trim(), "UTF-8")+ "&members=" + getAreaUserName().replace("@gsqzf","") + "&managers=" + getAreaUserName().replace("@gsqzf","");
                    TCHttpUtil tcHttpUtil=new TCHttpUtil();
                    String result=tcHttpUtil.httpGet(uri);
                    // The raw response goes to handler as what 0, where it decides whether a
                    // reload follows.
                    Message message=handler.obtainMessage(0,result);
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 修改群组名称
     */
    private void updateGroup(final String sGroupName){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String groupId=UUID.randomUUID().toString().replace("-","");
                    // Same request shape as in addGroup but with act=updateGroup; the response is
                    // reported through handler as what 0.
                    String uri=TCHttpUrlUtil.UPDATAGROUP + "?act=updateGroup&groupid=" + groupId + "&groupname=" + URLEncoder.encode(sGroupName.trim(), "UTF-8")+ "&members=" + getAreaUserName().replace("@gsqzf","") + "&managers=" + getAreaUserName().replace("@gsqzf","");
                    TCHttpUtil tcHttpUtil=new TCHttpUtil();
                    String result=tcHttpUtil.httpGet(uri);
                    Message message=handler.obtainMessage(0,result);
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 删除群组和群组成员
     * @param groupId
     */
    public void deleteGroup(final String groupId){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the group id is sent; the response is reported as what 0, like the
                    // other group actions.
                    String uri=TCHttpUrlUtil.UPDATAGROUP+"?act=deleteGroup&groupid="+groupId;
                    TCHttpUtil tcHttpUtil=new TCHttpUtil();
                    String result=tcHttpUtil.httpGet(uri);
                    Message message=handler.obtainMessage(0,result);
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 获取数据
     */
    public void getLocationData(String key, String parendUuid, Handler handler) {
        List<ActAndXiHUOrg> items = new ArrayList<ActAndXiHUOrg>();
        // Without an open database handle, only a toast is shown and the given handler receives
        // nothing.
        if (dbSql==null){
            Toast.makeText(this, getResourcesString(R.string.tsbdsjjzsb), Toast.LENGTH_LONG).show();
        }else{
            List<String> args = new ArrayList<String>();
            String sql = "select DISTINCT * from common where 1=1";
            // A non-blank key is matched as a substring against name, mobile, pinyin short form
            // and short number. For example, key "li" binds "%li%" to all four placeholders. key
            // must not be null.
            if (!key.trim().equals("")) {
                String like = "%" + key + "%";
                sql += " and (" +
                        "crActAndOrgName like ?" +//名称
                        " or " + "crActAndOrgMoblie like ?" +// 手机号
                        " or " + "cractPyjx like ?" + //拼音简写
                        " or " + "crActAndVirnum like ?)";//短号
                args.add(like);
                args.add(like);
                args.add(like);
                args.add(like);
            }
            // An empty parendUuid leaves the query unrestricted by parent; a non-empty one is
            // bound as a parameter rather than spliced into the SQL.
            if (!parendUuid.equals("")) {
                sql += " and " + "crorgParentUuid" + "=?";
                args.add(parendUuid);
            }
            // Grouping by crActAndOrgName folds rows that share a name into one; results sort by
            // crActAndOrgType, then crActOrd.
            sql += " group by crActAndOrgName order by " + "crActAndOrgType" + "," + "crActOrd" + "" + " asc";
            Log.d("Mactivity", sql);
            // When the database file exists, the database is reopened from databaseFilePath,
            // replacing the dbSql handle checked above.
            File file = new File(databaseFilePath);
            if (file.exists()) {
                dbSql = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
            }
            Cursor cursor = dbSql.rawQuery(sql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {//遍历
                // Each row becomes one ActAndXiHUOrg. crActAndOrgPost fills both the full name and
                // the department, crActAndOrgName fills both the name and the org full name, and
                // addTime is stamped with the current date instead of being read from the row.
                ActAndXiHUOrg xiHuUsers = new ActAndXiHUOrg();//实例化一个实体对象
                xiHuUsers.setCractName(cursor.getString(cursor.getColumnIndex("crActAndOrgName")));//姓名
                xiHuUsers.setAddTime(TimeUtile.getDate());
                xiHuUsers.setCmmNodeType(cursor.getString(cursor.getColumnIndex("crActAndOrgType")));
                xiHuUsers.setCractFullName(cursor.getString(cursor.getColumnIndex("crActAndOrgPost")));//职位
                xiHuUsers.setCractCode(cursor.getString(cursor.getColumnIndex("cractCode")));
                xiHuUsers.setCractCrorgUuid(cursor.getString(cursor.getColumnIndex("crorgParentUuid")));
                xiHuUsers.setCractdepartment(cursor.getString(cursor.getColumnIndex("crActAndOrgPost")));
                xiHuUsers.setCractEmail(cursor.getString(cursor.getColumnIndex("crActEmail")));
                xiHuUsers.setCractMobile(cursor.getString(cursor.getColumnIndex("crActAndOrgMoblie")));
                xiHuUsers.setCractVirtualNum(cursor.getString(cursor.getColumnIndex("crActAndVirnum")));
                xiHuUsers.setUuid(cursor.getString(cursor.getColumnIndex("crActAndOrgUnid")));
                xiHuUsers.setCrorgFullName(cursor.getString(cursor.getColumnIndex("crActAndOrgName")));
                items.add(xiHuUsers);
            }
            //关闭数据库 cursor
            dbSql.close();
            cursor.close();
            // The list is posted as what 4 to the caller's handler, such as a fragment's
            // uiHandler.
            Message message = handler.obtainMessage();
            message.what = 4;
            message.obj = items;
            handler.sendMessage(message);
        }
    }
}
