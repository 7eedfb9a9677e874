/*
 * Lists the members of one chat group from the local UserMember table in a grid, and lets the user
 * add or remove members through the server's updateGroup action. getData rebuilds the shared list
 * and memberArrary, a pipe-joined string of member IDs without the "@gsqzf" suffix, then appends
 * an "$$Add$$" tile at the end. Picker, QR and delete paths each build a members parameter from
 * memberArrary and pass it to updateGroup. updateGroup runs the request on a worker thread and
 * posts message 0 to handler. When the reply contains "true", initGroupAndMember reloads groups
 * and users and posts message 1, and getData then redraws the grid.
 */
package com.example.risenstapp.activity;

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

import com.example.risenstapp.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.mainfun.msg.adapter.GroupMemberAdapter;
import com.lorvinia.model.Member;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.view.TCHeadBar;
import com.lorvinia.zxing.TCMipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

/**查看他人群组成员
 */
public class OtherGroupMemberActivity extends BaseActivity implements View.OnClickListener{
    TCHeadBar bar;  //标题栏
    String groupId;
    /**
     * Read from the "receiveName" extra and URI-encoded into every updateGroup request.
     */
    String groupName;
    GridView lv;
    GroupMemberAdapter adapter;
	/**
	 * The adapter holds this same list object, so getData's clear and add calls followed by
	 * notifyDataSetChanged are enough to refresh the grid.
	 */
	List<Member> list;

    ProgressDialog pro;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupmember);
        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("receiveName");
        list = new ArrayList<Member>();
        adapter = new GroupMemberAdapter(this);
        lv = (GridView) findViewById(R.id.lvGroupMember);
        // Passes the shared list, which is still empty here, so the grid starts blank until
        // getData fills it.
        adapter.setList(list);
        lv.setAdapter(adapter);
        bar = findViewById(R.id.xhBar);
        bar.setTitle(getResourcesString(R.string.gourpMember));
        bar.setWidgetClickListener(this);
        // getData runs first because isLoginUserQx may install the long-click listener and the
        // right-hand bar image.
        getData();
        setLvItemClick();
    }

    /**
     * 根据登录用户在组内的类型(userType = 1)设置标题栏按钮，始终返回true
     */
    private boolean isLoginUserQx() {
        String userName = getAreaUserName();
        DBOpenHelper helper = new DBOpenHelper(getApplicationContext());
        DatabaseManager.initializeInstance(helper);
        SQLiteDatabase sd = DatabaseManager.getInstance().openDatabase();
        String sql = "select * from UserMember where groupId = ? and userType = 1 and userId = ?";
        Cursor cursor = sd.rawQuery(sql, new String[]{groupId, String.valueOf(userName)});
        // Any row with userType 1 for this user in this group shows the right image, whose click
        // reaches addGroupMember, and enables long press for delete mode.
        if (cursor.getCount() > 0) {
            bar.getImgRight().setVisibility(View.VISIBLE);
            bar.setRightImg(R.drawable.bg_qrgroupm);
            setLvItemLongClick();
        } else {
            bar.getImgRight().setVisibility(View.INVISIBLE);
        }
        // Always true, so getData always appends the add tile whatever the query found.
        return true;
    }

    private void getData() {
    	// memberArrary is rebuilt together with the list, so the two always describe the same
    	// members.
    	list.clear();
    	memberArrary = "";
    	DBOpenHelper helper = new DBOpenHelper(getApplicationContext());
		DatabaseManager.initializeInstance(helper);
		SQLiteDatabase sd = DatabaseManager.getInstance().openDatabase();
		String sql = "select * from UserMember where groupId = ? ";
		Cursor cursor = sd.rawQuery(sql, new String[] { groupId });
		while (cursor.moveToNext()) {
			Member member = new Member();
			member.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
			member.setUserType(cursor.getString(cursor.getColumnIndex("userType")));
			String userId = cursor.getString(cursor.getColumnIndex("userId"));
			member.setUserId(userId);
			member.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
			member.setAvatarid(cursor.getString(cursor.getColumnIndex("avatarid")));
			// The first ID is added without a separator; for userIds "a@gsqzf" and "b@gsqzf" the
			// result is "a|b".
			if (memberArrary.equals("")){
				memberArrary = memberArrary + userId.replace("@gsqzf","");
			}else{
				memberArrary = memberArrary + "|" + userId.replace("@gsqzf", "");
			}
			list.add(member);
		}

        // The add tile goes after all real members; the click handler treats the last position as
        // this tile.
        if (isLoginUserQx()) {
            Member member = new Member();
            member.setGroupId("$$Add$$");
            member.setUserType("$$Add$$");
            member.setUserName("$$Add$$");
            list.add(member);
        }

		adapter.setList(list);
		adapter.notifyDataSetChanged();
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * 跳入聊天界面
     */
    private void setLvItemClick() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the add tile opens the single-person picker; its result returns to
                // onActivityResult under request code 1000.
                if (position == list.size() - 1) {
                    // $$添加$$
                    Intent intent = new Intent(OtherGroupMemberActivity.this, SelectMuchActivity.class);
                    intent.putExtra("selectpart", "onlyPerson");
                    startActivityForResult(intent, 1000);
                } else if (!adapter.isDel()) {
                    Intent in = new Intent(OtherGroupMemberActivity.this, OtherToChatActivity.class);
                    in.putExtra("friendName1", list.get(position).getUserId());
                    in.putExtra("receiveName", list.get(position).getUserName());
                    startActivity(in);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OtherGroupMemberActivity.this);
                    builder.setMessage(getResources().getString(R.string.tssccy));
                    builder.setTitle(getResources().getString(R.string.ts));
                    builder.setPositiveButton(getResources().getString(R.string.tsqd),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
									// Removes the tapped member's stripped ID from memberArrary,
									// trying "|id" first so its separator goes with it; "a|b|c"
									// minus b gives "a|c". If memberArrary is empty, members is
									// sent empty.
									String member = "";
									if (!memberArrary.equals("")){
										if (memberArrary.contains("|" + list.get(position).getUserId().replace("@gsqzf",""))){
											member = memberArrary.replace("|" + list.get(position).getUserId().replace("@gsqzf",""),"");
										}else if (memberArrary.contains(list.get(position).getUserId().replace("@gsqzf",""))){
											member = memberArrary.replace(list.get(position).getUserId().replace("@gsqzf",""),"");
										}
									}

									// Managers is the sending user's ID from TCComActivity with
									// "@gsqzf" removed.
									url = TCHttpUrlUtil.UPDATAGROUP + "?act=updateGroup&groupid=" + groupId.replace("@linktimegroup.gsqzf", "")
											+ "&groupname=" + Uri.encode(groupName)
											+ "&members=" + member
											+ "&managers=" + TCComActivity.sendUserId.replace("@gsqzf","");

									// Every pipe in the whole URL becomes "$", so "a|c" is sent as
									// "a$c" before Utf8URLencode runs.
									url = url.replace("|","$");
									updateGroup(Utf8URLencode(url));
									dialog.dismiss();
								}
                            });
					builder.setNegativeButton(getResources().getString(R.string.tsqx),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					AlertDialog b = builder.create();
					b.show();
				}
            }
        });
    }

    /**
     * 打开删除按钮
     */
    private void setLvItemLongClick() {
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Delete mode turns on the adapter's delete flag, shows the send button as a
                // finish button and hides the right image; the btnSend branch of onClick turns the
                // flag off again.
                adapter.setIsDel(true);
                adapter.notifyDataSetChanged();
                bar.getBtnSend().setVisibility(View.VISIBLE);
                bar.getBtnSend().setText(getResourcesString(R.string.tswc));
                bar.getImgRight().setVisibility(View.INVISIBLE);
                return true;
            }
        });
    }

    /**
     * 添加组成员
     */
    private void addGroupMember() {
        // The scanner's result returns with request code 1 and is handled by the non-1000 branch
        // of onActivityResult.
        Intent intent = new Intent(this, TCMipcaActivityCapture.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked code is appended to the current members; memberArrary "a|b" plus "c" gives
        // "a|b|c", and an empty memberArrary sends only "c".
        if (requestCode == 1000) {
            if (data != null) {
                String code = data.getStringExtra("cractCode").replace("@gsqzf", "");
                if (!memberArrary.equals("")){
                    code = memberArrary + "|" + code;
                }
				url = TCHttpUrlUtil.UPDATAGROUP + "?act=updateGroup&groupid=" + groupId.replace("@linktimegroup.gsqzf","") + "&groupname=" + Uri.encode(groupName) + "&members=" + code
                        + "&managers=" + sendUserId.replace("@gsqzf","");
                url = url.replace("|","$");
                updateGroup(Utf8URLencode(url));
            }
        }else{
            if (data != null) {
                // Any other request code is read as a QR scan result carrying a "title" extra.
                String qr = data.getStringExtra("title").replace("@gsqzf","");
                if (qr.lastIndexOf("USERID:") != -1) {
                    // Keeps the text between the last "USERID:" and "END:VCARD", minus the one
                    // character just before "END:VCARD"; "USERID:c\nEND:VCARD" yields "c".
                    qr = qr.substring(qr.lastIndexOf("USERID:") + "USERID:".length(), qr.lastIndexOf("END:VCARD") - 1);
                    if (!memberArrary.equals("")) {
                        qr = memberArrary + "|" + qr;
                    }
                    url = TCHttpUrlUtil.UPDATAGROUP + "?act=updateGroup&groupid=" + groupId.replace("@linktimegroup.gsqzf","")
                            + "&groupname=" + Uri.encode(groupName)
                            + "&members=" + qr
                            + "&managers=" + sendUserId.replace("@gsqzf","");
                    url = url.replace("|", "$");
                    updateGroup(Utf8URLencode(url));
                }else{
                    // Scan text without "USERID:" sends no request and only shows a toast.
                    Toast.makeText(OtherGroupMemberActivity.this,  getResourcesString(R.string.tssmsb), Toast.LENGTH_LONG).show();
                }
                Log.d("debugQR",qr);
            }
        }
    }

    private void updateGroup(final String url) {
        new ProgressDialog(this);
        // The HTTP GET runs off the main thread, and the raw reply travels to handler as the obj
        // of message 0.
        Thread t = new Thread(){
            @Override
            public void run() {
                TCHttpUtil http = new TCHttpUtil();
                String strJson = http.httpGet(url);
                Log.d("debugQR",strJson);
                Message msg = handler.obtainMessage(0, strJson);
                handler.sendMessage(msg);
            }
        };
        t.start();
    }

    String url = "";
    String memberArrary = "";
    /**
     * Created while the activity is constructed on the main thread, so this handler runs there and
     * getData may update the adapter.
     */
    Handler handler = new Handler(){
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch(msg.what){
                case 0:
                    // Any reply containing the text "true" counts as success; anything else leaves
                    // the grid unchanged.
                    if(msg.obj.toString().contains("true")) {
                        initGroupAndMember();
                    }
                    break;
                // Sent after initGroupAndMember has parsed fresh data, so getData rereads
                // UserMember and redraws the grid.
                case 1:
                    getData();
            }
        }
    };

    private void initGroupAndMember(){
        Thread t = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    TCHttpUtil http = new TCHttpUtil();
                    // Fetches groups and users for the login user, with "@gsqzf" removed, as
                    // owner. The result goes to JsonUtile.parenJson before message 1 is sent. An
                    // exception is only printed, so no refresh happens.
                    String result = http.httpGet(TCHttpUrlUtil.UPDATAGROUP + "?act=getGroupsAndUsers&owner=" + getAreaUserName().replace("@gsqzf",""));
                    JsonUtile jsonUtile = new JsonUtile(OtherGroupMemberActivity.this);
                    jsonUtile.parenJson(result);
                    Message msg = handler.obtainMessage(1);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
		t.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.Btn_Back06) {    // 返回
            finish();

        } else if (id == R.id.ib_right) {   // 添加组成员
            addGroupMember();

        }else if (id == R.id.btnSend) {    // 完成
            // Leaves delete mode; taps open chats again instead of asking to remove.
            bar.getBtnSend().setVisibility(View.GONE);
            adapter.setIsDel(false);
            adapter.notifyDataSetChanged();
        }
	}

}
