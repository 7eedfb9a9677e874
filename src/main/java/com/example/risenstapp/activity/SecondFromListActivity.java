/*
 * Shows a list screen built from a JSON ConfigModel passed in the launching intent. onCreate
 * parses the model and sets up the head bar, and each onResume loads list data from the configured
 * URL into a SecondFromListAdapter; after the first successful load, tab headers are built from
 * the body-top configuration. Activity results drive a photo flow: a camera or gallery pick goes
 * to a square crop, and the cropped bitmap is written to ActionUtil's image file and posted as
 * multipart form data on a background thread. MyHandler then finishes on the main thread with a
 * GET to ActionUtil's LCUrl. A result code of 1 instead rewrites the right button's URL with a
 * returned person code and this screen's item id, submits it and reloads the list.
 */
package com.example.risenstapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.SecondFromListAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二级并且跳转表单页面的从表
 */
public class SecondFromListActivity extends BaseActivity implements ActionUtil.ChangeActivityData {

    HeadBar headBar;
    ListView listview;
    ConfigModel model;
    InfoValueModel infoValueModel;
    ActionUtil actionUtil;
    LinearLayout llHeadMenus;
    TextView selectTvTitle;
    View vBottomFgx;
    /**
     * Data URL for the list, first taken from ds_Main in onCreate and replaced when a tab is
     * tapped; every reload (onResume, after a submit, after an upload) passes this value to
     * getData.
     */
    String url = "";
    WindowsManagerUtil windowsManagerUtil;
    FromActivity.ReceiveBroadCast receiveBroadCast;
    HorizontalScrollView headhs;
    /**
     * Full request URL built by getHttpUrl in getData; the response callback reads it so the
     * parser receives the URL that was actually requested.
     */
    private String urlString = "";
    /**
     * Item id from the launching intent, handed to the adapter and written into any prjdtUuid
     * parameter of the submit URL.
     */
    String onclickItemId;
    /**
     * Folder name stamped by uploadFile before its thread starts; the multipart savePath and
     * MyHandler's rebuilt LCUrl both use it, so both refer to the same folder.
     */
    private String time = "";
    /**
     * Created in onCreate on the main thread, so messages sent from the upload thread are handled
     * on the UI thread.
     */
    private MyHandler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondfromlist);
        actionUtil = new ActionUtil(this);
        actionUtil.setChangeActivityData(this);
        // The handler must exist before any upload starts, because the upload thread posts its
        // result to it.
        mHandler = new MyHandler();
        windowsManagerUtil = new WindowsManagerUtil(this);
        String strModel = getIntent().getStringExtra("model");
        onclickItemId = getIntent().getStringExtra("onclickItemId");
        // The model is parsed before initView and initValue because both the head bar setup and
        // the data URL read from it.
        model = new Gson().fromJson(strModel, ConfigModel.class);
        initView();
        initValue();
        url = model.viewData.ds_Main.url;//请求布局从表
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from another screen refreshes the list using the
        // URL of the last selected tab.
        getData(url);
    }

    private void initView() {
        headBar = findViewById(R.id.headBar);
        listview = findViewById(R.id.listview);
        llHeadMenus = findViewById(R.id.llHeadMenus);
        headhs = findViewById(R.id.headhs);
    }

    private void initValue() {
        // The head bar is configured only when the intent carried the model; otherwise a failure
        // toast is shown instead.
        if (!getIntent().hasExtra("model")) {
            toast("初始化失败,请稍候重试");
        } else {
            headBar.setTitle(model.viewDesign.top.title);

            if (model.viewDesign.top.leftButton != null) {
                headBar.setLeftText(model.viewDesign.top.leftButton.caption);
                headBar.setBackIsHide(false);
            }
            if (model.viewDesign.top.rightButton != null) {
                headBar.setTvRightText(model.viewDesign.top.rightButton.caption);
                headBar.setRightIsHide(false);
            }
            headBar.setTopInfo(model.viewDesign.top);
            headBar.setHeadBarOnclick(this);
        }
    }


    /**
     * 添加头部分页
     */
    private void addHeadMenus() {
        // Builds one tab per body-top entry; called from getData after the first successful load,
        // because tab captions can include counts from the loaded records.
        final List<ConfigModel.ViewDesign.Body.BodyTop> tabLayout = model.viewDesign.body.bodyTop;
        if (tabLayout != null && tabLayout.size() != 0) {
            for (int i = 0; i < tabLayout.size(); i++) {
                View view = getLayoutInflater().inflate(R.layout.view_tab_item, null);
                // The initial width of 10 is always overwritten below; the height of -1 is
                // MATCH_PARENT.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(10, -1);
                // Example: on a screen 1080 pixels wide, three tabs get 360 each, while six tabs
                // get 270 each and the strip scrolls inside headhs.
                if (tabLayout.size() > 4) {//大于四条显示简洁模式
                    layoutParams.width = windowsManagerUtil.getWindowsWidth() / 4;
                } else {
                    layoutParams.width = windowsManagerUtil.getWindowsWidth() / tabLayout.size();
                }
                TextView tvTitle = view.findViewById(R.id.tvTitle);
                final View vBottom = view.findViewById(R.id.vBottom);
                // The first tab starts selected; vBottomFgx and selectTvTitle track the current
                // tab, and a non-null vBottomFgx also tells getData the tabs already exist.
                if (i == 0) {
                    vBottomFgx = vBottom;
                    selectTvTitle = tvTitle;
                    vBottom.setVisibility(View.VISIBLE);
                    tvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    vBottom.setVisibility(View.GONE);
                }
                if (infoValueModel.records != null) {
                    // When the tab's count key is found in the records map, the caption gets a
                    // count suffix, e.g. caption "A" with a stored 5 becomes "A (5)".
                    String strKey = StringUtil.getConfigKey(tabLayout.get(i).count);
                    if (strKey != null) {
                        if (infoValueModel.records.containsKey(strKey)) {
                            tvTitle.setText(tabLayout.get(i).caption
                                    + " (" + infoValueModel.records.get(strKey) + ")");
                        }
                    }
                } else {
                    tvTitle.setText(tabLayout.get(i).caption);
                }

                view.setLayoutParams(layoutParams);
                llHeadMenus.addView(view);
                // Copies the loop index into a final local so the click listener can look up its
                // own tab entry.
                final int finalI = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the previous tab's highlight before the clicked tab's title and
                        // underline become the new selection.
                        vBottomFgx.setVisibility(View.GONE);
                        selectTvTitle.setTextColor(getResources().getColor(R.color.black));
                        selectTvTitle = view.findViewById(R.id.tvTitle);
                        selectTvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                        vBottomFgx = view.findViewById(R.id.vBottom);
                        vBottomFgx.setVisibility(View.VISIBLE);
                        /*
                         * 点击改变列表数据
                         * */
                        actionUtil.setOnclick(tabLayout.get(finalI).onClick,
                                tabLayout.get(finalI).caption, null, "", "");
                        // The second element is the tab's URL; storing it in url makes later
                        // reloads such as onResume fetch this tab's data rather than the first
                        // one.
                        String[] values = actionUtil.subTxtArray(tabLayout.get(finalI).onClick);
                        if (values.length < 2) {
                            toast("数据配置错误!");
                        } else {
                            url = values[1];
                        }
                    }
                });

            }
        } else {
            // With no tab configuration the scrolling header strip is hidden.
            headhs.setVisibility(View.GONE);
        }
    }


    /**
     * 获取数据
     */
    private void getData(String url) {
        // getHttpUrl turns the configured value into the request URL; StringRequestUtil is given a
        // loading message and this callback.
        urlString = getHttpUrl(url);
        new StringRequestUtil(this, urlString, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                // The loading dialog is a static field of StringRequestUtil and is dismissed here
                // before parsing.
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                infoValueModel = (InfoValueModel) AnalyseJsonUtil.AnalyseJson(urlString,
                        json, SecondFromListActivity.this, "InfoValueModel");
                // When parsing yields null, the adapter and tabs stay as they were.
                if (infoValueModel != null) {
                    SecondFromListAdapter adapter = new SecondFromListAdapter(SecondFromListActivity.this, model, infoValueModel, actionUtil, onclickItemId);
                    listview.setAdapter(adapter);
                    // Tabs are added only once; if no tab is configured, vBottomFgx stays null and
                    // addHeadMenus runs again on each load, hiding the strip each time.
                    if (vBottomFgx == null) {
                        addHeadMenus();
                    }
                }
            }
        }, "正在加载,请稍候...");
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // tvBack closes the screen; ivRight runs the right button's configured action.
        if (v.getId() == R.id.tvBack) {
            finish();
        } else if (v.getId() == R.id.ivRight) {
            // A right button action of "null" or empty does nothing; an openRSView( action fetches
            // configuration through getConfigInfo, and any other action goes to setOnclick with
            // the menus and template id.
            if (!(model.viewDesign.top.rightButton.onClick.equals("null") | model.viewDesign.top.rightButton.onClick.equals(""))) {
                if (model.viewDesign.top.rightButton.onClick.contains("openRSView(")) {
                    actionUtil.getConfigInfo(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption);
                } else {
                    actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
                }
            }
        }
    }


    private void startPhotoZoom(Uri uri, int size) {
        // Starts a crop with request code 3; with return-data set, the cropped bitmap comes back
        // in the "data" extra that onActivityResult reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", true);

        // aspectX aspectY 是宽高的比例,这里设置正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        // 如果设为true，则return data内带有bitmap信息，可以直接拿bitmap
        // 如果设为false，则不会在return data内带有bitmap信息
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 is a photo taken into actionUtil.imgFile, 2 is a gallery pick, 3 is the
        // finished crop; codes 1 and 2 both lead to a 300 by 300 crop.
        if (requestCode == 1) {
            // 用户点击是拍照按钮，并且进行了拍照动作
            if (actionUtil.imgFile != null && actionUtil.imgFile.exists()) {
                Uri uri = Uri.fromFile(actionUtil.imgFile);
                startPhotoZoom(uri, 300);
            }
        } else if (requestCode == 2) {
            // 用户点击了从照片中选择
            if (data != null) {
                Uri newUri = data.getData();

                startPhotoZoom(newUri, 300);

            }
        } else if (requestCode == 3) {
            if (data != null) {

                // The crop result carries the bitmap as a Parcelable under "data"; missing extras
                // or a missing bitmap skip the save.
                Bitmap bmp = data.getExtras() != null ? (Bitmap) data.getExtras().getParcelable("data") : null;
                if (bmp != null) {
                    saveCropPic(bmp);
                }

            }
        }

        // Checked separately from the request code branch above, so it runs for any request that
        // ends with result code 1.
        if (resultCode == 1) {
            if (data.hasExtra("result")) {
                String personCode = "";
                personCode = data.getStringExtra("result");
                String urlSelect = model.viewDesign.top.rightButton.onClick;
                String onclickUrl = "";
                // The URL portion of the right button's action is split on "&". Example:
                // "a?x=1&personCode=old&prjdtUuid=z" with person "P7" and item "42" becomes
                // "a?x=1&personCode=P7&prjdtUuid=42".
                String[] urlSelcet = actionUtil.subTxtArray(urlSelect)[1].split("&");
                for (int i = 0; i < urlSelcet.length; i++) {
                    if (urlSelcet[i].contains("personCode")) {
                        // The split removed the separators; the pieces are joined back in order
                        // with "&" between them.
                        urlSelcet[i] = urlSelcet[i].split("=")[0] + "=" + personCode;
                    }
                    if (urlSelcet[i].contains("prjdtUuid")) {
                        urlSelcet[i] = urlSelcet[i].split("=")[0] + "=" + onclickItemId;
                    }
                    onclickUrl = onclickUrl + (i > 0 ? "&" : "") + urlSelcet[i];
                }
                // The progress dialog stays up until the submit either succeeds or fails.
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage("正在提交数据,请稍候...");
                dialog.show();

                RequestQueue requestQueue = Volley.newRequestQueue(this);
                // The rebuilt URL is encoded with Utf8URLencode before the GET is sent.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, Utf8URLencode(onclickUrl), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("debug", "response -> " + s);
                        dialog.dismiss();
                        // After a successful submit the list is reloaded from the stored URL.
                        getData(url);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dialog.dismiss();
                        Log.e("debug", volleyError.getMessage(), volleyError);
                        toast("提交失败");
                    }
                });
                requestQueue.add(stringRequest);
            }
        } else {
            // Any other result code reloads the list right away, including after a crop, before
            // the upload below completes.
            getData(url);
        }
    }


    private void saveCropPic(Bitmap bmp) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect; the encoded bytes replace
        // the contents of actionUtil.imgFile.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(actionUtil.imgFile);
            fos.write(stream.toByteArray());
            fos.flush();
        } catch (Exception e) {
            // A failed write is only logged; the upload below still runs on the same path.
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The same file is then posted to MyApplication.UPLOADFILE on a background thread.
        uploadFile(actionUtil.imgFile.getPath(), MyApplication.UPLOADFILE);

    }

    /**
     * Receives the upload thread's result on the main thread: what 0 means the server answered
     * HTTP 200, and what 1 means any other code or an exception.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // An LCUrl containing "this." has its brackets stripped and everything from "this"
                // onward replaced by the upload folder and file name. Example: "u?img=[this.p]"
                // becomes "u?img=" + time + "/a.png".
                if (actionUtil.LCUrl.contains("this.")) {
                    actionUtil.LCUrl = actionUtil.LCUrl.replace("[", "").replace("]", "").split("this")[0] + time + "/" + actionUtil.imgFile.getName();

                }
                RequestQueue requestQueue = Volley.newRequestQueue(SecondFromListActivity.this);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, actionUtil.LCUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String json) {
                        Log.i("TEST", json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.has("success")) {
                                // The list reloads only when the response has "success" equal to
                                // the string "true"; a reply that is not valid JSON shows the
                                // failure toast.
                                if (jsonObject.get("success").equals("true")) {
                                    Toast.makeText(SecondFromListActivity.this, "图片上传成功", Toast.LENGTH_LONG).show();
                                    getData(url);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SecondFromListActivity.this, "图片上传失败", Toast.LENGTH_LONG).show();
                        }


                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(SecondFromListActivity.this, "图片上传失败", Toast.LENGTH_LONG).show();
                    }
                });
                // Allows 50 seconds per attempt, with Volley's default retry count and backoff.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);
            } else if (msg.what == 1) {
                Toast.makeText(SecondFromListActivity.this, "图片上传失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sets the shared time stamp, then streams the file to uploadUrl as multipart form data on a
     * new thread and reports the outcome to mHandler.
     */
    public void uploadFile(final String uploadFile, final String uploadUrl) {
        /* 设置保存时间 */
        Date date = new Date();
        // Fourteen digits of date and time, followed by a random multiple of 1000 from 1000 to
        // 10000; e.g. a draw of 3 appends "4000".
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
        Random random = new Random(date.getTime());
        time = sf.format(date) + ((random.nextInt(10) + 1) * 1000);
        // The network work runs off the main thread; results come back only through mHandler
        // messages.
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(uploadUrl);
                    File file = new File(uploadFile);
                    String BOUNDARY = "---------7d4a6d158c9"; // 定义数据分隔线
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");

                    conn.setRequestProperty("connection", "Keep-Alive");
                    conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
                    conn.setRequestProperty("Charsert", "UTF-8");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    conn.setReadTimeout(30000);
                    conn.setConnectTimeout(30000);
                    conn.connect();

                    OutputStream out = new DataOutputStream(conn.getOutputStream());
                    byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes(); // 定义最后数据分隔线
                    // Tells the server to store the file under a folder named by time, the same
                    // value MyHandler later puts into LCUrl.
                    String savePath = "/" + time + "/" + file.getName();

                    // The body holds a savePath text field, then a file part named risenUpload
                    // whose header ends in a blank line before the raw bytes.
                    StringBuilder sb = new StringBuilder();
                    sb.append("--");
                    sb.append(BOUNDARY);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"savePath\"");
                    sb.append("\r\n");
                    sb.append("\r\n");
                    sb.append(savePath);

                    sb.append("\r\n");
                    sb.append("--");
                    sb.append(BOUNDARY);
                    sb.append("\r\n");

                    String fileHeader = "Content-Disposition: form-data;name=\"risenUpload\";filename=\"" + file.getName() + "\"\r\n";
                    sb.append(fileHeader);
                    String name = "Content-Type:application/octet-stream" + "\r\n\r\n";
                    sb.append(name);


                    // Headers are encoded as UTF-8, so non-ASCII file names are sent in that
                    // encoding.
                    byte[] data = sb.toString().getBytes("UTF-8"); // 得到请求头信息
                    out.write(data); // 输出表头

                    DataInputStream in = new DataInputStream(new FileInputStream(file));
                    int bytes = 0;
                    byte[] bufferOut = new byte[1024];
                    // Copies the file in 1024-byte chunks until read returns -1.
                    while ((bytes = in.read(bufferOut)) != -1) {
                        out.write(bufferOut, 0, bytes);
                    }

                    // The CRLF after the file bytes separates them from the closing boundary
                    // written next.
                    out.write("\r\n".getBytes());
                    in.close();

                    out.write(end_data); // 添加信息结束线
                    out.flush();
                    out.close(); // 结束输出流

                    // Reading the response code waits for the server's reply; only 200 counts as
                    // success.
                    if (conn.getResponseCode() == 200) {
                        Message msg = new Message();
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    Log.i("uploadFile", e.toString());
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    @Override
    public void changeData(String url) {
        String[] values = actionUtil.subTxtArray(url);
        if (values.length < 2) {
            toast("数据配置错误!");
        } else {
            getData(values[1]);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered only when a receiver was set.
        if (receiveBroadCast != null) {
            unregisterReceiver(receiveBroadCast);
        }
    }
}
