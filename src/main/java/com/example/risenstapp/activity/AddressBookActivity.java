/*
 * Shows a paged, drill-down address book of organisations and people, loaded as JSON from
 * MyApplication.PHONEBOOK. onCreate and row taps set the paging fields and call getdata with a
 * parent uuid and page number. Its response either replaces the shown list, saving the previous
 * one in ListUtil, or appends to it when isloadmore is set. Tapping an organisation row loads its
 * children, while tapping a person opens TELCallActivity. The back button restores the list
 * returned by ListUtil.getList and finishes once that is null.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.OrgAndAct;
import com.example.risenstapp.util.ListUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AddressBookActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    HeadBar headbar;
    XListView listview;
    List<OrgAndAct> list;
    /**
     * Holds the latest parsed page until it is appended to or replaces list.
     */
    List<OrgAndAct> temlist;
    ABAdapter adapter;
    /**
     * Full name of the last organisation opened, passed to TELCallActivity as the "department"
     * extra.
     */
    String department = "";
    Handler handler;
    /**
     * Zero-based page index; each page is 150 rows, so page 2 asks for offset 300.
     */
    int currentPage = 0;
    /**
     * Chooses between appending and replacing when getdata's response arrives.
     */
    boolean isloadmore = false;
    /**
     * Empty for the root request unless the launching intent supplies a "uuid" extra.
     */
    String parentUuid = "";
    // 防止令牌失效后自动登录多次请求
    private boolean mayRetryLogin = true;
    /**
     * Keeps earlier lists so doback can go back one level.
     */
    private ListUtil listUitil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adress_book);
        listUitil = new ListUtil();
        handler = new Handler();
        list = new ArrayList<>();
        listview = (XListView) findViewById(R.id.listview);
        listview.setXListViewListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrgAndAct model = list.get(position);
                // Paging is reset before either branch, so a drill-down starts at page 0 and
                // replaces the list rather than appending.
                currentPage = 0;
                isloadmore = false;
                // A non-null crorgUuid marks an organisation row; any other row is treated as a
                // person, and its uuid and isAct flag go to the call screen.
                if (model.getCrorgUuid() != null) {
                    parentUuid = model.getCrorgUuid();
                    department = model.getCrorgFullName();
                    // Each new user-triggered request may auto-login once again.
                    mayRetryLogin = true;
                    getdata(parentUuid, currentPage);
                } else {
                    Intent i = new Intent();
                    i.setClass(AddressBookActivity.this, TELCallActivity.class);
                    i.putExtra("uuid", model.getUuid());
                    i.putExtra("department", department);// 部门
                    i.putExtra("isAct", model.isAct);
                    startActivity(i);
                }
            }
        });
        adapter = new ABAdapter();
        listview.setAdapter(adapter);
        headbar = (HeadBar) findViewById(R.id.headbar);
        headbar.setBackIsHide(false);
        headbar.setRightIsHide(false);
        headbar.setTitle(MyApplication.ALLPHONEBOOKTITLE);
        headbar.setTvRightText("关闭");
        headbar.setHeadBarOnclick(this);
        // When CONFIGCODE is 10036 the head bar gets a red background, white text and a white back
        // icon.
        if (MyApplication.CONFIGCODE == 10036) {
            headbar.setBackground(this.getResources().getColor(R.color.red01));
            headbar.setTitleTextColor(0xffffffff);
            headbar.setLeftTextColor(0xffffffff);
            headbar.setRightTextColor(0xffffffff);
            headbar.setLeftText("返回", R.mipmap.bg_white_back);
        }
        // A "uuid" extra starts browsing at that node and switches the title from
        // ALLPHONEBOOKTITLE to PHONEBOOKTITLE.
        if (getIntent() != null) {
            if (getIntent().getStringExtra("uuid") != null) {
                parentUuid = getIntent().getStringExtra("uuid");
                headbar.setTitle(MyApplication.PHONEBOOKTITLE);
            }
        }

        mayRetryLogin = true;
        getdata(parentUuid, currentPage);
    }

    /**
     * The parameters shadow the fields of the same name; the retry path below reads the fields
     * through AddressBookActivity.this instead.
     */
    public void getdata(String parentUuid, int currentPage) {
        String urlStr = MyApplication.PHONEBOOK;
        // For these CONFIGCODE values the user's uuid from MyApplication.getUuid is appended
        // straight onto the base URL.
        if (MyApplication.CONFIGCODE == 10015 || MyApplication.CONFIGCODE == 10033 || MyApplication.CONFIGCODE == 10037 || MyApplication.CONFIGCODE == 10039 || MyApplication.CONFIGCODE == 10023 || MyApplication.CONFIGCODE == 10045)
//        获取用户登陆后的返回根节点 为上传参数
            urlStr += MyApplication.getUuid();
        // Adds "&" unless the URL already ends in "?", then the parent uuid, offset
        // currentPage*150, limit 150 and JSESSIONID as cookie; for example, page 1 gives
        // page.start=150&page.limit=150.
        urlStr += (urlStr.substring(urlStr.length() - 1, urlStr.length()).equals("?") ? "" : "&") + "parentUuid=" + parentUuid + "&page.start=" + (currentPage * 150) + "&page.limit=" + 150 +
                "&cookie=" + JSESSIONID;

        urlStr = Utf8URLencode(urlStr);

        new StringRequestUtil(this, urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The shared loading dialog is closed before parsing, so it closes on both success
                // and failure.
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                try {
                    Gson gson = new Gson();
                    temlist = gson.fromJson(response, new TypeToken<List<OrgAndAct>>() {
                    }.getType());
                    // A page shorter than 150 rows is taken as the last and turns
                    // pull-to-load-more off. A full page of exactly 150 keeps it on, so the next
                    // load may return an empty page.
                    if (temlist.size() < 150) {
                        listview.setPullLoadEnable(false);
                    } else {
                        listview.setPullLoadEnable(true);
                    }
                    // Load-more appends. Otherwise a non-empty current list is saved in listUitil
                    // for doback and then replaced; the adapter always reads the list field, so
                    // the new reference is picked up.
                    if (isloadmore) {
                        list.addAll(temlist);
                    } else {
                        if (list.size() > 0)
                            listUitil.addList(list);
                        list = temlist;
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // Any parse failure lands here, including a null result from an empty body
                    // failing at temlist.size().
                    if (MyApplication.CONFIGCODE == 10036 && mayRetryLogin) {//通过云账号登陆的方式，账号信息失效，自动登陆一次
                        // The login URL is built from the userName and passWord saved in
                        // preferencesUserInfo.
                        String url = MyApplication.LOGIN + "?cractCode=" + preferencesUserInfo.getString("userName", "") + "&cractPassword=" + preferencesUserInfo.getString("passWord", "");
                        new StringRequestUtil(AddressBookActivity.this, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The flag is cleared before retrying, so a second failure shows
                                // the toast instead of logging in again; the login reply itself is
                                // not inspected.
                                mayRetryLogin = false;
                                getdata(AddressBookActivity.this.parentUuid, AddressBookActivity.this.currentPage);
                            }
                        });
                    } else
                        Toast.makeText(AddressBookActivity.this, "数据返回结果出错", Toast.LENGTH_SHORT).show();
                }
            }
        }, "正在加载数据，请稍后...");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // tvBack goes back one level, and ivRight closes the screen outright.
        if (view.getId() == R.id.tvBack) {
            doback();
        } else if (view.getId() == R.id.ivRight) {
            finish();
        }
    }

    private void doback() {
        // Clearing append mode makes the next response replace the restored list.
        isloadmore = false;
        List<OrgAndAct> lastlist = listUitil.getList();
        if (lastlist != null) {
            list.clear();
            list.addAll(lastlist);
            adapter.notifyDataSetChanged();
        } else {
            finish();
        }
    }

    /**
     * Ends both the refresh and load-more indicators; onLoadMore calls it right after starting the
     * request, not when the reply arrives.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }

    /**
     * Pull-to-refresh triggers no request.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Posted with zero delay, so it runs on the main thread after the current callback. It
        // advances the page, switches to append mode and allows one login retry.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage++;
                isloadmore = true;
                mayRetryLogin = true;
                getdata(parentUuid, currentPage);
                onLoad();
            }
        }, 0);
    }

    /**
     * getItem and getItemId return placeholders; the click handler reads list directly by
     * position.
     */
    private class ABAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final OrgAndAct model = list.get(position);
            // A fresh holder is built on every call but is discarded when a recycled view supplies
            // its tagged one.
            ViewHodler viewHodler = new ViewHodler();
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_search_item, null);
                viewHodler.tvName = (TextView) convertView.findViewById(R.id.tvName);
                viewHodler.tvMoblie = (TextView) convertView.findViewById(R.id.tvMoblie);
                viewHodler.tvShort = (TextView) convertView.findViewById(R.id.tvShort);
                viewHodler.ivHeadPhotos = (ImageView) convertView.findViewById(R.id.ivHeadPhotos);
                viewHodler.go = (ImageView) convertView.findViewById(R.id.go);
                convertView.setTag(viewHodler);
            } else {
                viewHodler = (ViewHodler) convertView.getTag();
            }
            // Rows whose cmmNodeType is not "U" are drawn as organisations, with short name and
            // arrow; "U" rows are drawn as people.
            if (!model.getCmmNodeType().equals("U")) {
                viewHodler.tvName.setText(model.crorgShortName);
                if (MyApplication.CONFIGCODE == 10036) {
                    viewHodler.ivHeadPhotos.setBackgroundResource(R.mipmap.icon_orange_organization);
                } else {
                    viewHodler.ivHeadPhotos.setBackgroundResource(R.mipmap.icon);
                }
                viewHodler.go.setVisibility(View.VISIBLE);
                viewHodler.tvMoblie.setVisibility(View.GONE);
                viewHodler.tvShort.setVisibility(View.GONE);
            } else {
                viewHodler.ivHeadPhotos.setBackgroundResource(R.mipmap.icon5);
                viewHodler.tvName.setText(model.getCractName());
                viewHodler.go.setVisibility(View.GONE);
                // String.valueOf turns a null post into "null", so both null and empty hide the
                // post line; the non-short-circuit | evaluates both tests.
                if ((String.valueOf(model.getCractPost()).equals("")) | (String.valueOf(model.getCractPost()).equals("null"))) {
                    viewHodler.tvMoblie.setText("");
                    viewHodler.tvMoblie.setTextColor(getResources().getColor(R.color.useritemtxtcolor));
                    viewHodler.tvMoblie.setVisibility(View.GONE);
                } else {
                    viewHodler.tvMoblie.setText(model.getCractPost());
                    viewHodler.tvMoblie.setTextColor(getResources().getColor(R.color.txtheadcolor));
                    viewHodler.tvMoblie.setVisibility(View.VISIBLE);
                }
                // tvShort stays hidden for people too, so the short-number text set below is not
                // displayed.
                viewHodler.tvShort.setVisibility(View.GONE);
                if (model.getCractVirtualNum() == null) {
                    viewHodler.tvShort.setText("未填写短号");
                    viewHodler.tvShort.setTextColor(getResources().getColor(R.color.useritemtxtcolor));
                } else {
                    viewHodler.tvShort.setText(model.getCractVirtualNum());
                    viewHodler.tvShort.setTextColor(getResources().getColor(R.color.txtheadcolor));
                }
            }
            return convertView;
        }

        private class ViewHodler {
            public TextView tvName, tvMoblie, tvShort;
            public ImageView ivHeadPhotos, go;
        }
    }
}
