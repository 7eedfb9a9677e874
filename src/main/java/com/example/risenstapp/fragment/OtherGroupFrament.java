/*
 * Lists discussion groups read from the local UserGroup table and lets the user open a chat with
 * one or delete it. onCreateView opens the database through DatabaseManager, binds list to a
 * GroupAdapter and loads the rows with getGroupList. A tap starts one of two chat activities
 * depending on CONFIGCODE. A long press reveals a delete control, and after confirmation
 * deleteGroup runs on a background thread. That thread calls the server, refreshes the local table
 * and posts to handler, which reloads the list on the handler's thread.
 */
package com.example.risenstapp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.OtherToChatActivity;
import com.lorvinia.TCComActivity;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.mainfun.msg.adapter.GroupAdapter;
import com.lorvinia.model.Group;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;

import java.util.ArrayList;
import java.util.List;

public class OtherGroupFrament extends Fragment {
    ListView lv;
    List<Group> list;
    GroupAdapter adapter;
    /**
     * Opened in onCreateView and closed through DatabaseManager after each load, so getGroupList
     * reopens it when it finds it closed.
     */
    SQLiteDatabase db;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The manager is initialized before its instance is asked to open the database.
        DatabaseManager.initializeInstance(new DBOpenHelper(getActivity()));
        db=DatabaseManager.getInstance().openDatabase();
        View v=inflater.inflate(R.layout.fragment_group, container, false);
        lv = (ListView) v.findViewById(R.id.lvGroup);
        list = new ArrayList<Group>();
        adapter =new GroupAdapter(getActivity());
        // The adapter gets this same list object, so each load clears and refills it in place
        // rather than assigning a new list.
        adapter.setList(list);
        lv.setAdapter(adapter);
        getGroupList();
        setLvOnItemClickListener();
        return v;
    }
    /**
     * Reloads every row of UserGroup into list and then refreshes the adapter. It does nothing
     * while list is null, which is the case before onCreateView has run.
     */
    public void getGroupList(){
        if(list!=null){
            list.clear();
            if(db!=null&&!db.isOpen()){//判断是否是打开状态
                db=DatabaseManager.getInstance().openDatabase();
            }
            // Columns are read by position, with 0 taken as the group id, 1 as the description and
            // 2 as the manager, so the column order of UserGroup must match.
            Cursor cursor = db.rawQuery("select * from UserGroup", null);
            while (cursor.moveToNext()) {
                String groupId = cursor.getString(0);
                String groupDesc = cursor.getString(1);
                String groupManager=cursor.getString(2);

                Group g=new Group();
                g.setGroupId(groupId);
                g.setGroupDesc(groupDesc);
                g.setGroupManager(groupManager);

                list.add(g);
            }
            // The database is closed after every load, which is why the next call checks whether
            // it is open.
            DatabaseManager.getInstance().closeDatabase();
            cursor.close();
            adapter.notifyDataSetChanged();
        }
    }
    private void setLvOnItemClickListener() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // When CONFIGCODE is 10036 the chat opens in ToChatActivity with configCode 10036
                // as an extra, otherwise in OtherToChatActivity. Both receive the group id as
                // friendName1 and its description as receiveName.
                if (MyApplication.CONFIGCODE== 10036) {
                    Intent intent = new Intent(getActivity(), ToChatActivity.class);
                    // Concatenating with an empty string turns a null group id into the text
                    // "null".
                    intent.putExtra("friendName1", "" + list.get(position).getGroupId());
                    intent.putExtra("receiveName", list.get(position).getGroupDesc());
                    intent.putExtra("configCode",10036);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), OtherToChatActivity.class);
                    intent.putExtra("friendName1", "" + list.get(position).getGroupId());
                    intent.putExtra("receiveName", list.get(position).getGroupDesc());
                    getActivity().startActivity(intent);
                }
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Shows the row's tvDel; tapping it hides it again before the confirmation dialog
                // opens.
                final TextView tvDel = (TextView)view.findViewById(R.id.tvDel);
                tvDel.setVisibility(View.VISIBLE);
                tvDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tvDel.setVisibility(View.GONE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getResources().getString(R.string.tsscqz));
                        builder.setTitle(getResources().getString(R.string.ts));
                        builder.setPositiveButton(getResources().getString(R.string.tsqd), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The group id is sent with that fixed suffix removed.
                                deleteGroup(list.get(position).getGroupId().replace("@linktimegroup.gsqzf",""));
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.tsqx), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                });
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
    }
    /**
     * Makes the network calls off the main thread. It first sends a deleteGroup request for the
     * id, then a getGroupsAndUsers request for the current user, and JsonUtile parses that result
     * into local storage before handler is messaged. The owner name comes from the host activity
     * cast to TCComActivity.
     */
    public void deleteGroup(final String groupId){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // groupId is appended to the query without URL encoding.
                    String url= TCHttpUrlUtil.UPDATAGROUP+"?act=deleteGroup&groupid="+groupId;
                    TCHttpUtil u=new TCHttpUtil();
                    String result = u.httpGet(url);
                    Log.d("deleteGroupLog",result);
                    // 重新取讨论组存入本地表，列表随后从本地表刷新
                    new JsonUtile(getActivity()).parenJson(u.httpGet(TCHttpUrlUtil.UPDATAGROUP + "?act=getGroupsAndUsers&owner="
                            + ((TCComActivity) getActivity()).getAreaUserName().replace("@gsqzf", "")));
                    // If the request throws, no message is sent and the list stays unchanged.
                    Message msg=handler.obtainMessage(0,result);
                    // The message carries the delete result, but the handler uses it only as a
                    // signal to reload.
                    handler.sendMessage(msg);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * A Handler built with no arguments is bound to the Looper of the thread that creates the
     * fragment, so getGroupList runs there rather than on the worker thread.
     */
    Handler handler=new Handler(){//接收子线程发的消息
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Every message, whatever its what value or payload, triggers a reload after normal
            // dispatch.
            getGroupList();
        }
    };
}
