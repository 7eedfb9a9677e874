/*
 * Lists the groups stored in the local UserGroup table and opens a chat screen for the tapped
 * group. onCreateView opens the shared database, binds an empty list to the adapter, and fills it
 * through getGroupList, which reads every row, closes the database and rebinds. A long press shows
 * a delete label, and confirming the dialog hands the group id to the hosting MActivity.
 * deleteGroup sends a delete request on a background thread and posts the reply to the handler,
 * which reloads the list from the database.
 */
package com.lorvinia.mainfun.msg.fragment;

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

import com.risen.tclibrary.R;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.mainfun.msg.activity.MActivity;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.mainfun.msg.adapter.GroupAdapter;
import com.lorvinia.model.Group;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupFrament extends Fragment {

    List<Group> list;
    ListView lv;
    GroupAdapter adapter;
    SQLiteDatabase db;

    /**
     * Stays empty unless the "phonebookurl" argument is supplied, and is passed unchanged to every
     * chat screen opened from this list.
     */
    String PHONEBOOK = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The manager must be initialized before openDatabase is called, and getGroupList relies
        // on the db field set here.
        DatabaseManager.initializeInstance(new DBOpenHelper(getActivity()));
        db = DatabaseManager.getInstance().openDatabase();
        View v = inflater.inflate(R.layout.fragment_group, container, false);
        lv = v.findViewById(R.id.lvGroup);

        // The same list object is shared with the adapter, so getGroupList clears and refills it
        // in place instead of replacing it.
        list = new ArrayList<Group>();
        adapter = new GroupAdapter(getActivity());
        adapter.setList(list);
        lv.setAdapter(adapter);

        getGroupList();
        if (getArguments() != null) {
            if (getArguments().containsKey("phonebookurl")) {
                PHONEBOOK = getArguments().getString("phonebookurl");
            }
        }

        setLvOnItemClickListener();

        return v;
    }




    /**
     * Rebuilds list from every UserGroup row, reading columns 0, 1 and 2 as id, description and
     * manager. Does nothing while list is null, which is the case before onCreateView runs.
     */
    public void getGroupList() {
        if (list != null) {
            list.clear();
            String groupId;
            String groupDesc;
            String groupManager;

            // Each load closes the database at its end, so a later reload, such as one from the
            // handler, must reopen it first.
            if (!db.isOpen()) {
                db = DatabaseManager.getInstance().openDatabase();
            }
            Cursor cursor = db.rawQuery("select * from UserGroup", null);
            while (cursor.moveToNext()) {
                groupId = cursor.getString(0);
                groupDesc = cursor.getString(1);
                groupManager = cursor.getString(2);
                Group g = new Group();
                g.setGroupId(groupId);
                g.setGroupDesc(groupDesc);
                g.setGroupManager(groupManager);
                list.add(g);
            }
            DatabaseManager.getInstance().closeDatabase();
            cursor.close();
            // Setting the adapter again makes the ListView redraw with the refilled rows.
            adapter.setList(list);
            lv.setAdapter(adapter);
        }
    }


    private void setLvOnItemClickListener() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent intent = new Intent(getActivity(),
                        ToChatActivity.class);
                // arg2 is the tapped position, used directly as an index into list because the
                // adapter shows rows in list order.
                intent.putExtra("friendName1", ""+ list.get(arg2).getGroupId());
                intent.putExtra("receiveName", list.get(arg2).getGroupDesc());
                intent.putExtra("phonebookurl", PHONEBOOK);
                getActivity().startActivity(intent);
            }
        });

        // Returning true consumes the long press, so the normal click listener does not also open
        // a chat.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           final int arg2, long arg3) {
                final TextView tvDel = arg1.findViewById(R.id.tvDel);
                tvDel.setVisibility(View.VISIBLE);
                tvDel.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Hides the label again before asking for confirmation, so the row returns
                        // to its normal look whatever the answer is.
                        tvDel.setVisibility(View.GONE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getResources().getString(R.string.tsscqz));
                        // tishi
                        builder.setTitle(getResources().getString(R.string.ts));
                        builder.setPositiveButton(getResources()
                                        .getString(R.string.tsqd),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        ((MActivity) getActivity()).deleteGroup(list.get(arg2).getGroupId().replace("@linktimegroup.gsqzf", ""));
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton(getResources()
                                        .getString(R.string.tsqx),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }
                });
                return true;
            }
        });
    }

    /**
     * Sends a GET request with act=deleteGroup and the given id off the main thread. If anything
     * throws, the stack trace is printed and no message is posted, so the list is not reloaded.
     */
    public void deleteGroup(final String groupId) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String url = TCHttpUrlUtil.UPDATAGROUP + "?act=deleteGroup&groupid=" + groupId;
                    TCHttpUtil u = new TCHttpUtil();
                    String result = u.httpGet(url);
                    Log.d("deleteGroupLog", result);
                    // The message uses what code 0 and carries the response text, but the handler
                    // uses neither value.
                    Message msg = handler.obtainMessage(0, result);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Every message, whatever its content, triggers a full reload through getGroupList after
     * normal dispatch. The handler uses the looper of the thread that constructs the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            getGroupList();
        }
    };
}
