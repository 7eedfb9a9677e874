/*
 * Searches people or apps, depending on the "type" extra, and shows the results in one ListView
 * backed by the shared list field. People searches and drill-down into organization nodes send
 * HTTP requests through StringRequestUtil and replace list with the JSON array that Gson parses
 * from the response. App searches query the table app2 in the local apps.db and add the cursor
 * rows to list. Every path ends by setting a fresh Adapter, which reads list only when it draws,
 * so list must be filled or replaced before that call. A text watcher relabels the search button,
 * whose click either closes the screen or runs the search.
 */
package com.example.risenstapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.database.DBHelper;
import com.example.risenstapp.util.StringRequestUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvinia.TCComActivity;
import com.lorvinia.model.ActAndXiHUOrg;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索用户界面
 */
public class SearchActivity extends TCComActivity {
    ListView listview;
    /**
     * Holds the rows on screen. Network responses replace it with a new instance, while the
     * database query clears and fills it in place. Adapter and the item click handler both read it
     * by position.
     */
    List<ActAndXiHUOrg> list;
    EditText edtSearch;
    Button btnClear;
    ImageButton imgbtn;
    Handler handler;
    Timer searchtimer;
    /**
     * Set from the "type" extra in onCreate and compared directly with "找人", "搜索" and "找应用". The
     * extra must therefore be present for those equals calls to work.
     */
    String type = "";// 页面类型
    /**
     * Full name of the last organization node tapped, passed to the call page as "department". It
     * stays empty until a node has been opened.
     */
    String department = "";  // 完整部门名称

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        type = getIntent().getStringExtra("type");

        list = new ArrayList<ActAndXiHUOrg>();
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        btnClear = (Button) findViewById(R.id.btnClear);
        if (MyApplication.CONFIGCODE == 10036) {
            btnClear.setTextColor(getResources().getColor(R.color.red01));
        }
        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A blank box makes the button close the screen. Otherwise the untrimmed text is
                // searched in the mode chosen by type.
                if (edtSearch.getText().toString().trim().length() == 0) {
                    finish();
                } else {
                    if (type.equals("找人") || type.equals("搜索")) {
                        getFindRen(edtSearch.getText().toString());
                    } else if (type.equals("找应用")) {
                        getFindApp(edtSearch.getText().toString());
                    } else {
                        Toast.makeText(getApplicationContext(), "此功能" + "未开启", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        imgbtn = (ImageButton) findViewById(R.id.imgbtn);
        if (MyApplication.CONFIGCODE == 10036) {
            imgbtn.setBackgroundResource(R.mipmap.icon_red_delete);
        }
        imgbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edtSearch.setText("");
            }
        });

        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ActAndXiHUOrg xm = new ActAndXiHUOrg();
                xm = list.get(position);

                // Only nodes of type "U" open the call page. Every other node type loads its
                // children into the same list. App rows have no node type, so a tap does nothing.
                if ("U".equals(xm.getCmmNodeType())) {
                    // 去打电话页面
                    Intent i = new Intent();
                    i.setClass(SearchActivity.this, TELCallActivity.class);
                    i.putExtra("uuid", xm.getUuid());
                    i.putExtra("department", department);
                    i.putExtra("isAct", xm.getIsAct());
                    startActivity(i);
                } else if (xm.getCmmNodeType() != null) {
                    // Clears the rows and refreshes at once, so the old rows disappear while the
                    // child request is in flight. An adapter is already set at this point, because
                    // a row can only be tapped once one exists.
                    list.clear();
                    ((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
                    department = xm.getCractName();
                    // The child-list URL is the PHONEBOOK base, then the user uuid when the config
                    // code is 10002, then the tapped node's uuid as parentUuid. The whole string
                    // is then passed through Utf8URLencode.
                    String urlStr = MyApplication.PHONEBOOK;
                    if (MyApplication.CONFIGCODE == 10002) {
                        urlStr += MyApplication.getUuid();
                    }
                    urlStr += "&parentUuid=" + xm.getUuid();// 查找子联系人的
                    urlStr = Utf8URLencode(urlStr);

                    /**
                     * 加载数据
                     */
                    new StringRequestUtil(SearchActivity.this, urlStr, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            if (StringRequestUtil.dialog != null) {
                                StringRequestUtil.dialog.dismiss();
                            }
                            // 解析Json 组织架构
                            try {
                                list = new Gson().fromJson(response,
                                        new TypeToken<List<ActAndXiHUOrg>>() {
                                        }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            listview.setAdapter(new Adapter());
                        }
                    }, "正在加载数据，请稍候...");
                }

            }
        });

        // Installs the text watcher that keeps the button label in step with the input.
        getSearchData();

        // Message code 1 runs the same type-based search as the button, using the current text.
        // Any other code is ignored.
        handler = new Handler() {

            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                    case 1:
                        if (type.equals("找人") || type.equals("搜索")) {
                            getFindRen(edtSearch.getText().toString());
                        } else if (type.equals("找应用")) {
                            getFindApp(edtSearch.getText().toString());
                        } else {
                            Toast.makeText(getApplicationContext(), "此功能" + "未开启", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        // App mode lists every app at start. The literal "初始化" makes getFindApp skip the name
        // filter.
        if (type.equals("找应用")) {
            getFindApp("初始化");
            edtSearch.setHint("请输入应用名称");
        }
    }

    // 根据输入内容切换按钮文字（取消/搜索）
    private void getSearchData() {
        // Only the label changes here. The button's click handler decides from the box contents,
        // not from the label.
        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The current label is checked before it is set, so the text changes only when the
                // input moves between blank and non-blank.
                if (edtSearch.getText().toString().trim().equals("")) {
                    if (btnClear.getText().equals("搜索")) {
                        btnClear.setText("取消");
                    }
                } else {
                    if (btnClear.getText().equals("取消")) {
                        btnClear.setText("搜索");
                    }
                }
            }
        });

    }

    // 找人
    private void getFindRen(String text) {
        // Only the exact empty string short-circuits to an empty list. Any other text, spaces
        // included, is put into the URL as is, without URL encoding, and asks for a fixed first
        // page of 20 results.
        if (text.equals("")) {
            list.clear();
            listview.setAdapter(new Adapter());
        } else {
            list.clear();
            String urlStr = MyApplication.PHONEBOOK;
            // With config code 10002 the user uuid is followed by "&" so that parentUuid starts a
            // new pair. parentUuid is sent empty here, unlike in the drill-down request.
            if (MyApplication.CONFIGCODE == 10002) {
                urlStr += MyApplication.getUuid() + "&";
            }
            urlStr += "parentUuid=" + "&text=" + text + "&page.start=0&page.limit=20";

            new StringRequestUtil(SearchActivity.this, urlStr, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    if (StringRequestUtil.dialog != null) {
                        StringRequestUtil.dialog.dismiss();
                    }

                    // A body that is not a JSON array makes Gson throw. The body is then read as a
                    // JSON object and its actionErrors text is shown in a dialog. Pressing OK
                    // empties the input, and the watcher then turns the button back to its close
                    // label.
                    try {
                        list = new Gson().fromJson(response, new TypeToken<List<ActAndXiHUOrg>>() {
                        }.getType());
                        listview.setAdapter(new Adapter());
                    } catch (Exception e) {
                        try {
                            AlertDialog alertDialog = new AlertDialog.Builder(
                                    SearchActivity.this).create();
                            alertDialog.setTitle("提示");
                            JSONObject jsonObj = new JSONObject(response);
                            alertDialog.setMessage(jsonObj.getString("actionErrors"));
                            alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    edtSearch.setText("");
                                }
                            });
                            alertDialog.show();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }, "正在加载数据，请稍候...");
        }
    }

    // 找应用
    private void getFindApp(String txt) {
        // Any other text than the literal "初始化" is matched as a substring of appName through a
        // bound LIKE argument. Characters % and _ in the text still act as wildcards.
        list.clear();
        DBHelper dbHelper = new DBHelper(this, "apps.db");
        if (dbHelper == null) {
            Toast.makeText(this, getResourcesString(R.string.tsbdsjjzsb), Toast.LENGTH_LONG).show();
        } else {
            String sql;
            String[] args;
            if (txt.equals("初始化")) {
                sql = "select * from app2";
                args = new String[]{};
            } else {
                sql = "select * from app2 where appName like ?";
                args = new String[]{"%" + txt + "%"};
            }

            Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                // App rows reuse the person fields: the name goes in CractName, the description in
                // CractMobile and the icon in CractCode. They get no node type, so Adapter draws
                // them as person rows with the description in the mobile slot.
                ActAndXiHUOrg xm = new ActAndXiHUOrg();
                xm.setCractName(cursor.getString(cursor.getColumnIndex("appName")));// 应用名称
                xm.setCractMobile(cursor.getString(cursor.getColumnIndex("describe")));// 描述
                xm.setCractCode(cursor.getString(cursor.getColumnIndex("appIcon")));// 图标
                list.add(xm);
            }

            listview.setAdapter(new Adapter());

        }
    }

    /**
     * Keeps a row's views in the row's tag, so a recycled row skips the findViewById calls.
     */
    private class ViewHodler {
        public TextView tvName, tvMoblie, tvShort;
        public ImageView ivHeadPhotos;
    }

    /**
     * Reads the outer list field on every call. Assigning a new list and then setting a new
     * Adapter is what refreshes the screen.
     */
    private class Adapter extends BaseAdapter {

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
            ActAndXiHUOrg xm = new ActAndXiHUOrg();
            xm = list.get(position);

            // A new holder is created on each call but is replaced by the tagged one when
            // convertView is recycled.
            ViewHodler viewHodler = new ViewHodler();

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_search_item, null);
                viewHodler.tvName = (TextView) convertView.findViewById(R.id.tvName);
                viewHodler.tvMoblie = (TextView) convertView.findViewById(R.id.tvMoblie);
                viewHodler.tvShort = (TextView) convertView.findViewById(R.id.tvShort);
                viewHodler.ivHeadPhotos = (ImageView) convertView.findViewById(R.id.ivHeadPhotos);
                convertView.setTag(viewHodler);
            } else {
                viewHodler = (ViewHodler) convertView.getTag();
            }
            // Rows with a null node type are drawn like person rows. App rows built from the database set no
            // node type.
            if (xm.getCmmNodeType() != null && !xm.getCmmNodeType().equals("U")) {
                // Organization rows show the full organization name with the generic icon and hide
                // both number lines.
                viewHodler.tvName.setText(xm.getCrorgFullName());
                viewHodler.ivHeadPhotos.setBackgroundResource(R.mipmap.icon);
                viewHodler.tvMoblie.setVisibility(View.GONE);
                viewHodler.tvShort.setVisibility(View.GONE);


            } else {
                viewHodler.ivHeadPhotos.setBackgroundResource(R.mipmap.icon5);
                viewHodler.tvName.setText(xm.getCractName());
                viewHodler.tvMoblie.setVisibility(View.VISIBLE);
                viewHodler.tvShort.setVisibility(View.VISIBLE);

                // String.valueOf turns a null mobile into "null", so both null and empty show the
                // placeholder text in the muted color.
                if (String.valueOf(xm.getCractMobile()).equals("") | String.valueOf(xm.getCractMobile()).equals("null")) {
                    viewHodler.tvMoblie.setText("未填写手机号");
                    viewHodler.tvMoblie.setTextColor(getResources().getColor(R.color.useritemtxtcolor));
                } else {
                    viewHodler.tvMoblie.setText(xm.getCractMobile());
                    viewHodler.tvMoblie.setTextColor(getResources().getColor(R.color.txtheadcolor));
                }

                // Only null counts as missing for the short number. An empty string is shown as
                // blank text in the normal color.
                if (xm.getCractVirtualNum() == null) {
                    viewHodler.tvShort.setText("未填写短号");
                    viewHodler.tvShort.setTextColor(getResources().getColor(R.color.useritemtxtcolor));
                } else {
                    viewHodler.tvShort.setText(xm.getCractVirtualNum());
                    viewHodler.tvShort.setTextColor(getResources().getColor(R.color.txtheadcolor));
                }
            }
            // Config code 10036 hides both number lines on every row, overriding the visibility
            // the branches above set.
            if (MyApplication.CONFIGCODE == 10036) {
                viewHodler.tvMoblie.setVisibility(View.GONE);
                viewHodler.tvShort.setVisibility(View.GONE);
            }

            // In app mode the description in the mobile slot always takes the muted placeholder
            // color, even when it has a value.
            if (type.equals("找应用")) {
                viewHodler.tvMoblie.setTextColor(getResources().getColor(R.color.useritemtxtcolor));
            }
            return convertView;
        }

    }

    /**
     * Only delegates to the base handler. The buttons here have their own listeners.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

    }
}
