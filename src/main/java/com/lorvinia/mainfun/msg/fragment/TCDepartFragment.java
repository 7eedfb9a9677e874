/*
 * Shows a drill-down contact directory of departments and people in a list with a search box.
 * Queries go either through the host MActivity's getLocationData, which is handed the shared
 * UiHandler, or through Inquiry and cacheAddressList. Those two fetch on a worker thread, parse
 * with togetJson (which also writes each row to the UserDepartment table) and post a what=1
 * message back. UiHandler, on the main thread, then replaces the adapter's list, or appends to it
 * while isAddMore is true. mapT works as a navigation stack keyed by depth: department clicks push
 * a level onto it and the delete button pops one to restore the previous level. The host activity
 * must be an MActivity, and Inquiry and cacheAddressList also cast it to TCComActivity.
 */
package com.lorvinia.mainfun.msg.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
 * 细化到部门通讯录
 */
public class TCDepartFragment extends Fragment implements TCListView.IXListViewListener {

    /**
     * Static, so every instance shares it; it holds the title of the level on screen and is
     * restored from mapT when going back.
     */
    public static String titleName = "";    //本级标题栏
    /**
     * Zero-based page index advanced by onLoadMore and reset to 0 whenever a new level is opened
     * or restored.
     */
    public int currentPage = 0;
    public final int currentPageSize = 200;
    /**
     * Uuid of the department whose children are listed; togetJson also uses it as the fallback
     * parent uuid.
     */
    public String parentUuid = "5011D45697FC4CBC8F2E61879F50ACE2";
    public static EditText search; // 输入框
    public static RelativeLayout searchView;
    public String searchName = "";

    /**
     * Keys run from 0 to n-1, so the top level is always at size()-1; values are split on commas
     * and read back by position 0, 1 and 2.
     */
    public static Map<Integer,String> mapT ; //用于上一级的操作，值为 "uuid,搜索词,标题"
    TCListView lvContacts;
    /**
     * Static and recreated in each onCreateView, so worker threads post to the handler made by the
     * latest view.
     */
    public static UiHandler uiHandler; // 接收查询结果并刷新列表的handler
    TCActAndOrgAdapter adapter;// 适配器
    List<ActAndXiHUOrg> list;// 人员
    Activity activity;
    Intent intent;
    Bundle bl;
    ImageView iv_delete;
    DBHelper dbHelper;
    public Boolean isDitTimes=false;
    //是否搜索改变
    public Boolean isSeaChange=true;
    //滚动——true;单击——false;
    public Boolean isAddMore=false;
    public Boolean isExit=true;
    ProgressDialog progressDialog;
    /**
     * 滑动加载
     */
    private Handler mHandler;


    @Override
    public void onAttach( Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    Timer tExit = null;

    /**
     * 创建fragment的view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Created on the main thread, so dispatchMessage runs there and may touch the list view.
        uiHandler = new UiHandler();
        titleName=getString(R.string.titleTXL);

        mHandler = new Handler();


        View rootView = inflater.inflate(R.layout.activity_contacts_xi_hu,
                container, false);

        dbHelper=new DBHelper(getActivity());
        searchView = (RelativeLayout)rootView.findViewById(R.id.searchView1);
        search = (EditText) rootView.findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher(){
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Blank text is ignored, so the setText("") calls in the click handlers start no
                // search and leave mapT untouched.
                if (!s.toString().trim().equals("")){

                    searchName=search.getText().toString();
                    // Replaces the top level with one that carries the new search text:
                    // {0:"A,,Dept A"} becomes {0:"A,li,Dept A"} after typing "li". On an empty
                    // map, removing key -1 does nothing and the entry goes in at key 0.
                    mapT.remove(mapT.size()-1);
                    if (!searchName.equals("")) {
                        mapT.put(mapT.size(), parentUuid + "," + searchName + "," + titleName);
                    }
                    ((MActivity)getActivity()).getLocationData(s.toString().trim(), "",uiHandler);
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
        iv_delete=(ImageView)rootView.findViewById(R.id.iv_delete);

        iv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (search.getText().toString()!=null && !search.getText().toString().equals("")) {
                    isSeaChange=false;
                    isDitTimes=false;
                    isAddMore=false;
                    // Fires onTextChanged with empty text, which the watcher skips.
                    search.setText("");
                    // Pops the top level. For {0:"A,,Dept A",1:"B,wang,Dept B"}, key 1 is dropped
                    // and the fields are restored from key 0: parentUuid A, empty search, title
                    // "Dept A".
                    mapT.remove(mapT.size()-1);
                    if (mapT.size()>0)
                    {
                        titleName=mapT.get(mapT.size()-1).split(",")[2];
                        searchName=mapT.get(mapT.size()-1).split(",")[1];
                        parentUuid=mapT.get(mapT.size()-1).split(",")[0];
                    }
                    else
                    {
                        // With the stack empty, the root title and an empty search are used, and
                        // parentUuid keeps its current value.
                        titleName=getString(R.string.titleTXL);
                        searchName="";
                    }
                    currentPage=0;
                    ((MActivity)getActivity()).getLocationData("",parentUuid,uiHandler);
                    MActivity.headBar.setTitle(titleName); //设置上一级标题
                    isSeaChange=true;
                }
            }
        });


        mapT=new HashMap<>();
        list = new ArrayList<ActAndXiHUOrg>();

        lvContacts = (TCListView) rootView.findViewById(R.id.lv_Org);
        activity = getActivity();

        adapter = new TCActAndOrgAdapter(activity);
        lvContacts.setAdapter(adapter);


        ((MActivity)getActivity()).getLocationData("", parentUuid,uiHandler);
        return rootView;
    }
    /**
     * Runs Inquiry once on a Timer thread after one second and passes currentPage itself as the
     * start value, where onLoadMore multiplies it by 200.
     */
    private void timerSearch(){
        tExit = new Timer();
        tExit.schedule(new TimerTask() {
            @Override
            public void run() {
                // 调用异步查询方法
                Inquiry(parentUuid,searchName,currentPage,200);
            }
        },1000);
    }
    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        intent = new Intent();
        bl = new Bundle();
        // Pull-to-refresh and pull-to-load start off; UiHandler also turns pull-to-load off after
        // each what=1 result.
        lvContacts.setPullRefreshEnable(false);
        lvContacts.setPullLoadEnable(false);
        lvContacts.setXListViewListener(this);
        lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                isSeaChange=false;
                isAddMore=false;
                isDitTimes=false;
                    // Node types "U" and "0" open the person's details, and any other type is
                    // handled as a department. The single & evaluates both comparisons.
                    if ((!adapter.getList().get(arg2).getCmmNodeType().equals("U")) & (!adapter.getList().get(arg2).getCmmNodeType().equals("0")))
                    {
                        // 部门：进入下一级
                        parentUuid = adapter.getList().get(arg2).getUuid();
                        titleName=adapter.getList().get(arg2).getCrorgFullName();
                        searchName = "";
                        currentPage=0;
                        // Pushes the new level at key size(), which keeps the keys contiguous; the
                        // level's search field is empty.
                        mapT.put(mapT.size(),adapter.getList().get(arg2).getUuid()+","+""+","+titleName);
                        ((MActivity)getActivity()).getLocationData("",parentUuid,uiHandler);
                        search.setText("");
                        MActivity.headBar.setTitle(titleName);
                    }
                    else
                    {
                        Intent i = new Intent(getActivity(), PersonalInfoActivity.class);
                        i.putExtra("Uuid", adapter.getList().get(arg2).getUuid());
                        startActivity(i);

                    }
                isSeaChange=true;
            }
        });


    }

    /**
     * 从网络获取部门及人员数据
     */
    public void Inquiry(final String uuid,final String text,final int pagerNo,final int pagerSize) {
        // Network access and parsing run off the main thread, and the result reaches the UI only
        // through uiHandler.
        new Thread() {
            public void run() {
                super.run();
                List<ActAndXiHUOrg> list=new ArrayList<ActAndXiHUOrg>();
                TCHttpUtil ht=new TCHttpUtil();
                String urlStr = ((TCComActivity)activity).getAreaPhoneBookUrl();
                // page.start is a row offset, and the limit sent is always 200.
                urlStr+="parentUuid="+uuid+"&text="+ text.trim()+"&page.start="
                        + pagerNo + "&page.limit="+200;
                urlStr=((MActivity)activity).Utf8URLencode(urlStr);
                String request=ht.httpGet(urlStr);
                list=togetJson(request);
                Message msg=new Message();
                msg.what=1;
                msg.obj=list;
                // Always sent with what=1, so UiHandler appends or replaces according to isAddMore
                // at the time the message is handled.
                uiHandler.sendMessage(msg);

            };
        }.start();
    }

    /**
     * 获取部门及人员数据，有未过期的本地缓存时读取数据库
     */
    public void cacheAddressList(final String uuid,final String text,final int pagerNo) {
        new Thread() {
            public void run() {
                super.run();
                String lastAddTime="";
                List<ActAndXiHUOrg> list=new ArrayList<ActAndXiHUOrg>();
                TCHttpUtil ht=new TCHttpUtil();
                TCComActivity comActivity=(TCComActivity)activity;

                // With no attached activity, nothing is fetched and no message is posted.
                if (comActivity!=null) {
                    String urlStr = "";
                    urlStr=((TCComActivity)activity).getAreaPhoneBookUrl();

                    urlStr+="parentUuid="+uuid+"&text="+ text.trim()+"&page.start="
                            + pagerNo + "&page.limit="+200;
                    urlStr=((MActivity)activity).Utf8URLencode(urlStr);
                    // An empty uuid makes the current parentUuid the cache key; the same rule
                    // picks the key for isDel and for the query below.
                    if (uuid.equals(""))
                    {
                        lastAddTime=dbHelper.getAddTime(parentUuid);
                    }
                    else
                        lastAddTime=dbHelper.getAddTime(uuid);
                    // No stored add time means nothing is cached, so the network is queried.
                    if (lastAddTime.equals("")) {
                        String request=ht.httpGet(urlStr);
                        list=togetJson(request);
                        Message msg=new Message();
                        msg.what=1;
                        msg.obj=list;
                        uiHandler.sendMessage(msg);
                    }
                    else
                    {
                        // When getTimeDiffer returns true, the network is queried only if isDel
                        // also returns true; otherwise no message is posted and the list keeps its
                        // contents.
                        if(TimeUtile.getTimeDiffer(lastAddTime))
                        {
                            if (dbHelper.isDel((uuid.equals("")?parentUuid:uuid),"UserDepartment")) {
                                String request=ht.httpGet(urlStr);
                                list=togetJson(request);
                                Message msg=new Message();
                                msg.what=1;
                                msg.obj=list;
                                uiHandler.sendMessage(msg);
                            }
                        }
                        else
                        {
                            // Cached rows whose parent uuid matches are posted the same way as
                            // network results.
                            String sql = "select * from UserDepartment where cractCrorgUuid=?";
                            list= dbHelper.getActAndOrgList(new String[]{(uuid.equals("")?parentUuid:uuid)}, sql);
                            Message msg=new Message();
                            msg.what=1;
                            msg.obj=list;
                            uiHandler.sendMessage(msg);
                        }
                    }
                }
            };
        }.start();
    }

    @Override
    public void onRefresh() {
    }
    @Override
    public void onLoadMore() {
        // Runs on the main thread after two seconds. isAddMore is set before the reply can be
        // dispatched, because uiHandler handles it on the same looper only after this runnable
        // returns.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                currentPage++;
                // Turns the page index into a row offset: page 1 gives 200 and page 2 gives 400.
                int pNo=currentPage*200;
                Inquiry(parentUuid,searchName,pNo,200);
                isAddMore=true;
                onLoad();
            }
        }, 2000);

    }

    private void onLoad(){
        lvContacts.stopRefresh();
        lvContacts.stopLoadMore();
        lvContacts.setRefreshTime("\ufffd\u0578\ufffd");

    }


    /**
     * 解析返回的Json成List<ActAndXiHUOrg>，并写入数据库
     * @param strJson
     * @return
     */
    public List<ActAndXiHUOrg> togetJson(String strJson){
        // Rows are added and stored one at a time. If parsing fails partway, the objects before
        // the failure are already written and are returned; an unparsable string gives an empty
        // list.
        List<ActAndXiHUOrg> list=new ArrayList<ActAndXiHUOrg>();
        try {
            JSONArray jList=new JSONArray(strJson);
            JSONObject jObj;
            ActAndXiHUOrg model;
            for (int i = 0; i < jList.length(); i++) {

                jObj=jList.getJSONObject(i);
                model=new ActAndXiHUOrg();

                if (jObj.has("cractName"))
                    model.setCractName(jObj.getString("cractName"));
                // cmmNodeType, uuid and the type-specific fields are read with getString and must
                // be present, while the optional fields are checked with has().
                model.setCmmNodeType(jObj.getString("cmmNodeType"));
                if (jObj.getString("cmmNodeType").equals("U")) {
                    // For people, cractPost goes into the full-name field and the org fields stay
                    // unset.
                    model.setCractFullName(jObj.getString("cractPost"));
                    model.setCractVirtualNum(jObj.getString("cractVirtualNum"));
                    model.setCractMobile(jObj.getString("cractMobile"));
                }
                else {
                    model.setCrorgFullName(jObj.getString("crorgFullName"));
                    model.setCrorgLevelCode(jObj.getString("crorgLevelCode"));

                }
                if (jObj.has("cractEmail"))
                    model.setCractEmail(jObj.getString("cractEmail"));
                // When present, crorgNum overwrites the virtual number set above.
                if (jObj.has("crorgNum"))
                    model.setCractVirtualNum(jObj.getString("crorgNum"));
                if (jObj.has("cractdepartment"))
                    model.setCractdepartment(jObj.getString("cractdepartment"));
                if (jObj.has("cractCode"))
                    model.setCractCode(jObj.getString("cractCode"));
                if (jObj.has("cractCrorgUuid"))
                {
                    // A missing value or the literal string "null" falls back to the parentUuid
                    // field at parse time, not to the uuid passed to Inquiry.
                    model.setCractCrorgUuid((jObj.getString("cractCrorgUuid").equals("null")?parentUuid:jObj.getString("cractCrorgUuid")));

                }
                else {
                    model.setCractCrorgUuid(parentUuid);
                }
                model.setUuid(jObj.getString("uuid"));
                model.setCmmNodeType(jObj.getString("cmmNodeType"));
                model.setAddTime(TimeUtile.getDate("yyyy-MM-dd hh-mm-ss"));
                list.add(model);
                // Runs on the caller's thread, which is a worker thread when called from Inquiry
                // and cacheAddressList.
                dbHelper.insertUserDepartment(model,"UserDepartment");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }



    @SuppressLint("HandlerLeak")
    public class UiHandler extends Handler {
        /**
         * 分发消息
         */
        public void dispatchMessage(Message msg) {
            // The superclass dispatch runs first; handleMessage is not overridden, so the switch
            // below does the work.
            super.dispatchMessage(msg);
            switch (msg.what) {


                case 1:
                    List<ActAndXiHUOrg> listChildren = (List<ActAndXiHUOrg>) msg.obj;
                    // Both branches turn pull-to-load off, so the size of the result does not
                    // change the outcome.
                    if (listChildren.size() < 20) {
                        lvContacts.setPullLoadEnable(false);
                    } else {
                        lvContacts.setPullLoadEnable(false);
                    }
                    // Appending keeps the earlier pages. Replacing adopts the message's own list,
                    // and later appends then add to that list.
                    if (isAddMore)
                    {
                        list.addAll(listChildren);
                    }
                    else
                    {
                        list=listChildren;
                        isAddMore=false;
                    }
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    break;
                // Shows the given list without updating the list field, so a later append builds
                // on the last what=1 data.
                case 4:
                    adapter.setList((List<ActAndXiHUOrg>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }




}
