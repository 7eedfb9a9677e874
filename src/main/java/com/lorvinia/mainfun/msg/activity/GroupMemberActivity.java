/*
 * Shows the members of one group in a grid, read from the local UserMember table, and lets a group
 * manager add members (through AddGroupMember or a QR scan) or remove them. getData builds both
 * the grid list and memberArrary, a pipe-joined id string that every add or remove edits and sends
 * whole as the new member list in an updateGroup request. A reply containing "true" arrives on the
 * handler and triggers a getGroupsAndUsers fetch that is parsed by JsonUtile. A second handler
 * message then reruns getData, so the grid always comes back from the database.
 */
package com.lorvinia.mainfun.msg.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.mainfun.addgroupmember.AddGroupMember;
import com.lorvinia.mainfun.msg.adapter.GroupMemberAdapter;
import com.lorvinia.model.Member;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.view.TCHeadBar;
import com.lorvinia.zxing.TCMipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组成员列表
 *
 */
public class GroupMemberActivity extends TCComActivity implements View.OnClickListener {
    /**
     * Grid of member cells; both click listeners index into list by grid position.
     */
    GridView lv;
    /**
     * Backing data for the adapter; getData clears and refills it, possibly ending with a
     * "$$Add$$" placeholder.
     */
    List<Member> list;
    TCHeadBar bar;
    GroupMemberAdapter adapter;
    /**
     * Last request URL built for an update; reassigned before each send.
     */
    String url = "";
    ProgressDialog pro;
    String groupId;
    String groupName;
    String memberArrary = "";
    /**
     * Phone-book URL from the launching intent; passed on to AddGroupMember only when it is
     * non-null and non-empty.
     */
    String PHONEBOOK = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupmember);
        PHONEBOOK = getIntent().getStringExtra("phonebookurl");
        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("receiveName");
        list = new ArrayList<>();
        adapter = new GroupMemberAdapter(this);
        lv = (GridView) findViewById(R.id.lvGroupMember);
        adapter.setList(list);
        lv.setAdapter(adapter);
        bar = (TCHeadBar) findViewById(R.id.xhBar);
        bar.setTitle(getResourcesString(R.string.gourpMember));
        bar.setWidgetClickListener(this);
        // Loads members before the item click listener is attached; the long-click listener is
        // attached inside getData only for managers.
        getData();
        setLvItemClick();
    }

    /**
     * 登录用户是群管理员时显示右侧按钮并开启长按删除，始终返回 true
     *
     * @return true
     */
    private boolean isLoginUserQx() {
        String sendUserName = getAreaUserName();
        DatabaseManager.initializeInstance(new DBOpenHelper(
                getApplicationContext()));
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // A row with userType 1 for this group and the logged-in user marks that user as a manager
        // of the group.
        String sql = "select * from UserMember where groupId = ? and userType = 1 and userId = ?";
        Cursor c = db.rawQuery(sql, new String[]{groupId, String.valueOf(sendUserName)});
        // Managers get the right header image and long-press delete mode; everyone else gets an
        // invisible right image and no long-click listener.
        if (c.getCount() > 0) {
            bar.getImgRight().setVisibility(View.VISIBLE);
            bar.setRightImg(R.drawable.bg_qrgroupm);
            setLvItemLongClick();
        } else {
            bar.getImgRight().setVisibility(View.INVISIBLE);
        }
        c.close();
        return true;
    }

    /**
     * 获取数据
     *
     */
    private void getData() {
        // Both are reset so that reloading after a server update does not duplicate members or
        // ids.
        list.clear();
        memberArrary = "";
        DatabaseManager.initializeInstance(new DBOpenHelper(
                getApplicationContext()));
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // 获取群组成员列表
        String sql = "select * from UserMember where groupId = ? ";
        Cursor c = db.rawQuery(sql, new String[]{groupId});
        while (c.moveToNext()) {
            Member member = new Member();
            member.setGroupId(c.getString(c.getColumnIndex("groupId")));
            member.setUserType(c.getString(c.getColumnIndex("userType")));
            String userId = c.getString(c.getColumnIndex("userId"));
            member.setUserId(userId);
            member.setUserName(c.getString(c.getColumnIndex("userName")));
            member.setAvatarid(c.getString(c.getColumnIndex("avatarid")));
            // Only the first id is added without a leading separator, so the result never starts
            // with "|".
            if (memberArrary.equals("")) {
                memberArrary = memberArrary
                        + userId.replace("@gsqzf", "");
            } else {
                memberArrary = memberArrary + "|"
                        + userId.replace("@gsqzf", "");
            }
            list.add(member);
        }
        // 末尾追加“添加成员”项
        if (isLoginUserQx()) {
            Member member = new Member();
            member.setGroupId("$$Add$$");
            member.setUserType("$$Add$$");
            member.setUserName("$$Add$$");
            list.add(member);
        }
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        c.close();
        // Closed here, after isLoginUserQx has run its own query on the same opened database.
        DatabaseManager.getInstance().closeDatabase();
    }

    private void setLvItemClick() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    final int i, long l) {
                // The last position is taken as the add cell and opens the member picker with
                // request code 1000, handled in onActivityResult.
                if (i == list.size() - 1) {
                    Intent intent;
                    if (PHONEBOOK != null && !PHONEBOOK.equals("")) {
                        intent = new Intent(GroupMemberActivity.this, AddGroupMember.class);
                        intent.putExtra("phonebookurl", PHONEBOOK);
                    } else {
                        intent = new Intent(GroupMemberActivity.this, AddGroupMember.class);
                    }
                    startActivityForResult(intent, 1000);
                } else if (!adapter.isDel()) {
                    Intent in = new Intent(GroupMemberActivity.this, ToChatActivity.class);
                    in.putExtra("friendName1", list.get(i).getUserId());
                    in.putExtra("receiveName", list.get(i).getUserName());
                    startActivity(in);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GroupMemberActivity.this);
                    builder.setMessage(GroupMemberActivity.this.getResources().getString(R.string.tssccy));
                    builder.setTitle(GroupMemberActivity.this.getResources().getString(R.string.ts));
                    builder.setPositiveButton(GroupMemberActivity.this.getResources().getString(R.string.tsqd),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes the tapped user from memberArrary. The "|"-prefixed
                                    // form is tried first, so with "a|b" removing "b" matches "|b"
                                    // and leaves "a". If neither form is found, member stays
                                    // empty.
                                    String member = "";
                                    if (!memberArrary.equals("")) {
                                        if (memberArrary.contains("|" + list.get(i).getUserId().replace("@gsqzf", ""))) {
                                            member = memberArrary.replace("|" + list.get(i).getUserId().replace("@gsqzf", ""), "");
                                        } else if (memberArrary.contains(list.get(i).getUserId().replace("@gsqzf", ""))) {
                                            member = memberArrary.replace(list.get(i).getUserId().replace("@gsqzf", ""), "");
                                        }
                                    }
                                    // The request carries the whole remaining member list rather
                                    // than a single removal. Managers is set to sendUserId with
                                    // "@gsqzf" stripped.
                                    url = TCHttpUrlUtil.UPDATAGROUP
                                            + "?act=updateGroup&groupid="
                                            + groupId.replace("@linktimegroup.gsqzf", "")
                                            + "&groupname=" + Uri.encode(groupName)
                                            + "&members="
                                            + member + "&managers="
                                            + sendUserId.replace("@gsqzf", "");
                                    // Every "|" in the URL, including the member separators,
                                    // becomes "$", e.g. "a|c" is sent as "a$c".
                                    url = url.replace("|", "$");
                                    updateGroup(Utf8URLencode(url));
                                    dialog.dismiss();
                                }
                            }
                    );
                    builder.setNegativeButton(GroupMemberActivity.this.getResources().getString(R.string.tsqx), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }

    private void setLvItemLongClick() {
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Long press only switches the adapter into delete mode. The header send button
                // becomes the button that leaves delete mode, handled in onClick.
                adapter.setIsDel(true);
                adapter.notifyDataSetChanged();
                bar.getBtnSend().setVisibility(View.VISIBLE);
                bar.getBtnSend().setText(getResourcesString(R.string.tswc));
                bar.getImgRight().setVisibility(View.INVISIBLE);
                return true;
            }
        });
    }

    private void addGroupMember() {
        // Request code 1 sends the scan result to the else branch of onActivityResult.
        Intent intent = new Intent(this, TCMipcaActivityCapture.class);
        startActivityForResult(intent, 1);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is the AddGroupMember result, which carries the new id in "cractCode".
        // Any other code is treated as a QR scan.
        if (requestCode == 1000) {
            if (data != null) {
                String qr = data.getStringExtra("cractCode").replace("@gsqzf","");
                // The new id is appended to the existing list, e.g. "a|b" plus "c" gives "a|b|c",
                // so the server receives the full new membership.
                if (!memberArrary.equals("")) {
                   qr = memberArrary + "|" + qr;
                }
                url = TCHttpUrlUtil.UPDATAGROUP
                        + "?act=updateGroup&groupid=" + groupId.replace("@linktimegroup.gsqzf", "")
                        + "&groupname=" + Uri.encode(groupName)
                        + "&members="
                        + qr + "&managers="
                        + sendUserId.replace("@gsqzf", "");
                url = url.replace("|", "$");
                updateGroup(Utf8URLencode(url));
            }
        } else {
            if (data != null) {
                String qr = data.getStringExtra("title").replace("@gsqzf","");
                // A scan without "USERID:" is shown as a failed scan and sends nothing.
                if (qr.lastIndexOf("USERID:") == -1) {
                    Toast.makeText(this, getResourcesString(R.string.tssmsb),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Takes the text after the last "USERID:" up to the last "END:VCARD", dropping
                    // the single character just before that marker.
                    qr = qr.substring(qr.lastIndexOf("USERID:")
                            + "USERID:".length(), qr.lastIndexOf("END:VCARD") - 1);
                    if (!memberArrary.equals("")) {
                        qr = memberArrary + "|" + qr;
                    }
                    url = TCHttpUrlUtil.UPDATAGROUP
                            + "?act=updateGroup&groupid=" + groupId.replace("@linktimegroup.gsqzf", "")
                            + "&groupname=" + Uri.encode(groupName) + "&members="
                            + qr + "&managers="
                            + sendUserId.replace("@gsqzf", "");
                    url = url.replace("|", "$");
                    updateGroup(Utf8URLencode(url));
                }
                Log.d("debugQR", qr);
            }
        }
    }

    /**
     * Runs the HTTP GET off the main thread and posts the raw reply as what 0, so the handler
     * decides on the main thread whether to refresh.
     */
    private void updateGroup(final String str) {
        new ProgressDialog(this);
        new Thread() {
            @Override
            public void run() {
                TCHttpUtil http = new TCHttpUtil();
                String strJson = http.httpGet(str);
                Log.d("debugQR", strJson);
                Message msg = handler.obtainMessage(0, strJson);
                handler.sendMessage(msg);
            }
        }.start();
    }

    private void initGroupAndMember() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TCHttpUtil u = new TCHttpUtil();
                    String result = u
                            .httpGet(TCHttpUrlUtil.UPDATAGROUP
                                    + "?act=getGroupsAndUsers&owner="
                                    + getAreaUserName().replace("@gsqzf", ""));
                    JsonUtile jsonUtile = new JsonUtile(GroupMemberActivity.this);
                    jsonUtile.parenJson(result);
                    Message msg = handler.obtainMessage(1);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back button closes the screen, and the right image starts a QR scan.
        if (id == R.id.Btn_Back06) {
            finish();
        } else if (id == R.id.ib_right) {
            addGroupMember();
        } else if (id == R.id.btnSend) {
            // The send button only appears in delete mode; pressing it hides the button and
            // returns the adapter to normal taps.
            bar.getBtnSend().setVisibility(View.GONE);
            adapter.setIsDel(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the thread that created the activity, so getData and adapter updates stay on the UI
     * thread even though both requests finish on worker threads.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                    // Any reply text containing "true" counts as success. Other replies are only
                    // logged and leave the grid unchanged.
                    if (msg.obj.toString().contains("true")) {
                        initGroupAndMember();
                    }
                    break;
                case 1:
                    // Sent after the server reply has been parsed, so the grid is rebuilt from
                    // UserMember, including the add cell and manager state.
                    getData();
                    break;
                default:
                    break;
            }
        }
    };
}
