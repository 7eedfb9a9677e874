/*
 * Shows the contact card for one person, or for one organisation when the intent's isAct is "D",
 * and offers dial, SMS, copy and chat actions for it. onCreate binds the views, applies the intent
 * flags and the MyApplication.CONFIGCODE layout variant, then calls getInfo. getInfo fetches the
 * record for uuid, parses it into OrgAndAct, writes each field into its TextView and hides the
 * rows whose value is empty. onClick later reads the numbers back from those TextViews, so every
 * action depends on what getInfo wrote. mayRetryLogin is shared between onCreate and getInfo and
 * limits re-login to one attempt.
 */
package com.example.risenstapp.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.OrgAndAct;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;

import org.json.JSONObject;

/**
 * preferencesUserInfo and the super.onClick handling come from BaseActivity. The activity
 * registers itself as the listener for every tappable row, so all taps arrive in the single
 * onClick below.
 */
public class TELCallActivity extends BaseActivity {

    RelativeLayout bgsdhlayout;
    TextView who, name, nname, tvPost, phonenumber, shortnumber, department, callshorttext, shortSendText, calltext, sendtext, savetext, tvOfficePhone, tvOfficeDH, tvOfficeDHcalltext, sendmessagetext, mail;
    ImageView callimage, saveimage, sendimage, sendmessageimage, callshortimage, shortSendImage;
    HeadBar headbar;
    Button btnSendMsg;
    RelativeLayout callofficelo, callofficeshortlo, calllo, callshortlo,
            sendmsglo, shortsendmsglo;
    private RelativeLayout bmLayout, bgstelLayout, zwLayout, cornetLayout, rlCopyPhone;
    ImageView ivOfficeDHimage;
    private TextView tvCopyPhone, tvPhonenumber, tvName, tvTitle;
    private RelativeLayout rlIcParent, icHeadPhoto, sjhLayout;
    private String personName;
    private ScrollView slParent;
    private LinearLayout llContent, llSendParent;
    /**
     * Defaults to empty rather than null so that getInfo's URL concatenation never appends the
     * text "null" when the extra is missing.
     */
    String uuid = "";
    String getdepartment = "";
    /**
     * Remains null when the intent has no isAct extra; only the exact value "D" switches the
     * screen to organisation mode.
     */
    private String isAct;
    private RelativeLayout rlButtonParent;
    private View line02, line03, line04, line05, line06, line07;//隐藏控件时设置对应的分割线
    private LinearLayout llCallUp, llSendMsg;


    /**
     * Both stay null until a response is parsed. Because they are filled through String.valueOf, a
     * record without the field yields the four-letter text "null" rather than null.
     */
    String talkcode;
    String talkname;

    OrgAndAct m = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telcall);
        // setHeadBarOnclick(this) routes the head bar's back and right taps into onClick, where
        // they arrive with the ids tvBack and ivRight.
        headbar = (HeadBar) findViewById(R.id.headbar);
        headbar.setBackIsHide(false);
        headbar.setRightIsHide(true);
        headbar.setTitle("个人详情");
        headbar.setRightBackground(R.mipmap.icon_selectedmessage);
        headbar.setHeadBarOnclick(this);

        bgsdhlayout = (RelativeLayout) findViewById(R.id.bgsdhlayout);
        who = (TextView) findViewById(R.id.who);
        name = (TextView) findViewById(R.id.name);
        nname = (TextView) findViewById(R.id.nname);
        tvPost = (TextView) findViewById(R.id.tvPost);
        btnSendMsg = (Button) findViewById(R.id.btnSendMsg);
        btnSendMsg.setOnClickListener(this);
        phonenumber = (TextView) findViewById(R.id.phonenumber);
        shortnumber = (TextView) findViewById(R.id.shortnumber);
        callimage = (ImageView) findViewById(R.id.callimage);
        saveimage = (ImageView) findViewById(R.id.saveimage);
        saveimage.setOnClickListener(this);
        sendimage = (ImageView) findViewById(R.id.sendimage);
        ivOfficeDHimage = (ImageView) findViewById(R.id.ivOfficeDHimage);
        sendmessageimage = (ImageView) findViewById(R.id.sendmessageimage);
        callshortimage = (ImageView) findViewById(R.id.callshortimage);
        department = (TextView) findViewById(R.id.department);
        callshorttext = (TextView) findViewById(R.id.callshorttext);
        shortSendText = (TextView) findViewById(R.id.shortsendtext);
        calltext = (TextView) findViewById(R.id.calltext);
        sendtext = (TextView) findViewById(R.id.sendtext);
        savetext = (TextView) findViewById(R.id.savetext);
        tvOfficePhone = (TextView) findViewById(R.id.tvOfficePhone);
        tvOfficeDH = (TextView) findViewById(R.id.tvOfficeDH);
        tvOfficeDHcalltext = (TextView) findViewById(R.id.tvOfficeDHcalltext);
        sendmessagetext = (TextView) findViewById(R.id.sendmessagetext);
        mail = (TextView) findViewById(R.id.mail);
        callofficelo = (RelativeLayout) findViewById(R.id.callofficelo);
        callofficelo.setOnClickListener(this);
        callofficeshortlo = (RelativeLayout) findViewById(R.id.callofficeshortlo);
        callofficeshortlo.setOnClickListener(this);
        calllo = (RelativeLayout) findViewById(R.id.calllo);
        calllo.setOnClickListener(this);
        callshortlo = (RelativeLayout) findViewById(R.id.callshortlo);
        callshortlo.setOnClickListener(this);
        sendmsglo = (RelativeLayout) findViewById(R.id.sendmsglo);
        sendmsglo.setOnClickListener(this);
        shortsendmsglo = (RelativeLayout) findViewById(R.id.shortsendmsglo);
        shortsendmsglo.setOnClickListener(this);
        bmLayout = (RelativeLayout) findViewById(R.id.bmlayout);
        bgstelLayout = (RelativeLayout) findViewById(R.id.bgstellayout);
        zwLayout = (RelativeLayout) findViewById(R.id.zwlayout);
        cornetLayout = (RelativeLayout) findViewById(R.id.dhlayout);
        rlCopyPhone = (RelativeLayout) findViewById(R.id.rl_copy_phone);
        rlCopyPhone.setOnClickListener(this);
        tvCopyPhone = (TextView) findViewById(R.id.tv_copy_phone);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhonenumber = (TextView) findViewById(R.id.tv_phonenumber);
        // line02 is bound to the view with id line01; the other divider fields match their ids.
        line02 = findViewById(R.id.line01);
        line03 = findViewById(R.id.line03);
        line04 = findViewById(R.id.line04);
        line05 = findViewById(R.id.line05);
        line06 = findViewById(R.id.line06);
        line07 = findViewById(R.id.line07);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        rlIcParent = (RelativeLayout) findViewById(R.id.rl_ic_parent);
        shortSendImage = (ImageView) findViewById(R.id.shortsendimage);
        icHeadPhoto = (RelativeLayout) findViewById(R.id.ic);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        llSendParent = (LinearLayout) findViewById(R.id.ll_send_parent);
        sjhLayout = (RelativeLayout) findViewById(R.id.sjhlayout);
        slParent = (ScrollView) findViewById(R.id.sl_parent);
        rlButtonParent = (RelativeLayout) findViewById(R.id.rl_button_parent);
        llCallUp = (LinearLayout) findViewById(R.id.ll_call_up);
        llSendMsg = (LinearLayout) findViewById(R.id.ll_send_msg);
        Intent i = getIntent();
        // Each extra is copied only when present, so a missing uuid or department leaves the
        // empty-string default in place.
        if (i != null) {
            if (i.getStringExtra("uuid") != null)
                uuid = i.getStringExtra("uuid");
            if (i.getStringExtra("department") != null)
                getdepartment = i.getStringExtra("department");
            if (i.getStringExtra("isAct") != null) {
                isAct = i.getStringExtra("isAct");
                // Organisation mode relabels the name and phone rows and hides the department,
                // office phone, post, SMS and short-number rows together with their dividers.
                // line06 is left visible because the phone row it separates is still shown.
                if (isAct.equals("D")) {
                    tvName.setText("组织机构");
                    tvPhonenumber.setText("联系电话");
                    tvTitle.setText("组织信息");
                    bmLayout.setVisibility(View.GONE);
                    bgstelLayout.setVisibility(View.GONE);
                    zwLayout.setVisibility(View.GONE);
                    sendmsglo.setVisibility(View.GONE);
                    cornetLayout.setVisibility(View.GONE);
                    line02.setVisibility(View.GONE);
                    line03.setVisibility(View.GONE);
                    line04.setVisibility(View.GONE);
                    line05.setVisibility(View.GONE);
                    line07.setVisibility(View.GONE);
                }
            }
        }
        // Order matters here: the button is first hidden unless CONFIGZWTCODE is 10000, then
        // CONFIGCODE 10000 forces it visible again with different text. Swapping these two blocks
        // would let the hide win.
        if (MyApplication.CONFIGZWTCODE != 10000) {
            btnSendMsg.setVisibility(View.GONE);
        }
        if (MyApplication.CONFIGCODE == 10000) {
            btnSendMsg.setVisibility(View.VISIBLE);
            btnSendMsg.setText("发送交流探讨");
        }
        // This variant restyles the head bar and background colours, hides the four per-row action
        // buttons and shows the llSendParent bar instead, whose llCallUp and llSendMsg buttons
        // take over calling and messaging.
        if (MyApplication.CONFIGCODE == 10036) {

            headbar.setBackground(getResources().getColor(R.color.red01));
            headbar.setTitleTextColor(Color.WHITE);
            headbar.setLeftTextColor(Color.WHITE);
            headbar.setLeftText("返回", R.mipmap.bg_white_back);
            tvTitle.setTextColor(getResources().getColor(R.color.black));
            calllo.setVisibility(View.GONE);
            sendmsglo.setVisibility(View.GONE);
            callshortlo.setVisibility(View.GONE);
            shortsendmsglo.setVisibility(View.GONE);
            icHeadPhoto.setBackgroundResource(R.mipmap.icon_headphoto3_orange);
            who.setTextColor(getResources().getColor(R.color.black));
            btnSendMsg.setVisibility(View.GONE);
            llSendParent.setVisibility(View.VISIBLE);
            slParent.setBackgroundColor(getResources().getColor(R.color.background_gray_color));
            rlIcParent.setBackgroundColor(getResources().getColor(R.color.white));
            tvTitle.setBackgroundColor(getResources().getColor(R.color.background_gray_color));
            llContent.setBackgroundColor(getResources().getColor(R.color.background_gray_color));
            rlButtonParent.setBackgroundColor(getResources().getColor(R.color.background_gray_color));
        }

        llCallUp.setOnClickListener(this);
        llSendMsg.setOnClickListener(this);
        // The flag is reset before the first request so each creation of the screen gets exactly
        // one re-login attempt if parsing fails.
        mayRetryLogin = true;
        getInfo();
    }

    /**
     * Set to false by the re-login callback before it calls getInfo again, so a second failure
     * falls through to the error toast instead of looping.
     */
    private boolean mayRetryLogin = true;

    /**
     * Builds the detail URL, sends it through StringRequestUtil, and on response fills the screen.
     * Any exception thrown while parsing or filling views ends in the catch block, which either
     * re-logs in once or shows an error toast.
     */
    private void getInfo() {
        String urlStr = MyApplication.PHONEBOOKDETAIL;
        // uuid is appended directly, so PHONEBOOKDETAIL has to end with the query parameter that
        // takes it. For example, with uuid "abc" and CONFIGCODE 10014, the result is
        // PHONEBOOKDETAIL + "abc&strMap.ownerUuid=" + the current user's uuid.
        urlStr += uuid;
        //获取单位信息或部门信息
        if (MyApplication.CONFIGCODE == 10016
                || MyApplication.CONFIGCODE == 10014
                || MyApplication.CONFIGCODE == 10015) {
            urlStr += "&strMap.ownerUuid=" + MyApplication.getUuid();
        } else if (MyApplication.CONFIGCODE == 10020) {
            urlStr += "&levelcode=" + "000600" + "&strMap.ownerUuid=" + MyApplication.getUuid();
        } else if (MyApplication.CONFIGCODE == 10036) {
            urlStr += "&strMap.hiddenField=true&strMap.ownerUuid=" + MyApplication.getUuid();
        }
        // The last argument is the message for the loading dialog; the static
        // StringRequestUtil.dialog is dismissed first in the callback so it closes even if parsing
        // then throws.
        new StringRequestUtil(this, urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                try {
                    JSONObject object = new JSONObject(response);
                    OrgAndAct result = null;
                    // Two response shapes are accepted: the record wrapped under "records", or the
                    // record as the whole body.
                    if (object.has("records")) {
                        result = new Gson().fromJson(object.getString("records"), new TypeToken<OrgAndAct>() {
                        }.getType());
                    } else {
                        result = new Gson().fromJson(response, new TypeToken<OrgAndAct>() {
                        }.getType());
                    }
                    who.setText(String.valueOf(result.getCractName()));
                    name.setText(result.getCractName());
                    // String.valueOf turns a null post into "null", so this branch covers a
                    // missing post and the next covers an empty one. Both show the same
                    // placeholder; only the 10036 variant also hides the row and its divider.
                    if (String.valueOf(result.getCractPost()).equals("null")) {
                        tvPost.setText("暂无职务");
                        if (MyApplication.CONFIGCODE == 10036) {
                            zwLayout.setVisibility(View.GONE);
                            line03.setVisibility(View.GONE);
                        }

                    } else if (result.getCractPost().equals("")) {
                        tvPost.setText("暂无职务");
                        if (MyApplication.CONFIGCODE == 10036) {
                            zwLayout.setVisibility(View.GONE);
                            line03.setVisibility(View.GONE);
                        }
                    } else {
                        tvPost.setText(String.valueOf(result.getCractPost()));
                    }
                    // Shows the last two characters of the name as the avatar text; for "张小明" the
                    // start index is 3 - 2 = 1, giving "小明". A name shorter than two characters
                    // makes substring throw, which lands in the catch block.
                    nname.setText(String.valueOf(result.getCractName()).substring(String.valueOf(result.getCractName()).length() - 2, String.valueOf(result.getCractName()).length()));
                    talkcode = String.valueOf(result.getCractCode());
                    talkname = String.valueOf(result.getCractName());
                    // A mobile number that is empty or missing disables every phone action. calllo
                    // and sendmsglo are hidden, and the bottom bar buttons are greyed and
                    // disabled, so onClick never dials or texts the placeholder text.
                    if (String.valueOf(result.getCractMobile()).equals("") | String.valueOf(result.getCractMobile()).equals("null")) {
                        phonenumber.setText("未填写");
                        calllo.setVisibility(View.GONE);
                        savetext.setVisibility(View.GONE);
                        saveimage.setVisibility(View.GONE);
                        sendmsglo.setVisibility(View.GONE);
                        if (MyApplication.CONFIGCODE == 10036) {
                            sjhLayout.setVisibility(View.GONE);
                            line06.setVisibility(View.GONE);
                        }
                        llCallUp.setBackgroundResource(R.drawable.cor_gray_selector);
                        llSendMsg.setBackgroundResource(R.drawable.cor_gray_selector);
                        llCallUp.setEnabled(false);
                        llSendMsg.setEnabled(false);
                    } else {
                        phonenumber.setText(result.getCractMobile());
                        // The copy-phone row is only made visible for these two config codes, and
                        // only when a mobile number exists.
                        if (MyApplication.CONFIGCODE == 10033
                                || MyApplication.CONFIGCODE == 10037) {
                            rlCopyPhone.setVisibility(View.VISIBLE);
                        }
                    }
                    // The office short number row is hidden outright when empty, so
                    // callofficeshortlo never dials a blank number.
                    if (String.valueOf(result.getCractOfficeShort()).equals("") | String.valueOf(result.getCractOfficeShort()).equals("null")) {
                        bgsdhlayout.setVisibility(View.GONE);
                        line05.setVisibility(View.GONE);
                    } else {
                        tvOfficeDH.setText(result.getCractOfficeShort());

                    }
                    // Missing virtual number hides both its dial and copy rows; the placeholder
                    // text stays in shortnumber but nothing reads it.
                    if (String.valueOf(result.getCractVirtualNum()).equals("null") | String.valueOf(result.getCractVirtualNum()).equals("")) {
                        shortnumber.setText("未填写");
                        callshortlo.setVisibility(View.GONE);
                        shortsendmsglo.setVisibility(View.GONE);
                        if (MyApplication.CONFIGCODE == 10036) {
                            cornetLayout.setVisibility(View.GONE);
                            line07.setVisibility(View.GONE);
                        }

                    } else {
                        shortnumber.setText(result.getCractVirtualNum());

                    }
                    // The office phone falls back in order: cractOfficeNum, then
                    // FEW.cractOfficePhone, then the placeholder. For example, an empty office
                    // number with FEW holding "12345" shows "12345", and callofficelo stays
                    // visible.
                    if (result.getCractOfficeNum() != null && !result.getCractOfficeNum().equals("")) {
                        tvOfficePhone.setText(result.getCractOfficeNum());
                    } else if (result.FEW != null) {
                        if (result.FEW == null | String.valueOf(result.FEW.cractOfficePhone).equals("null") | String.valueOf(result.FEW.cractOfficePhone).equals("")) {
                            tvOfficePhone.setText("未填写");
                            callofficelo.setVisibility(View.GONE);
                            if (MyApplication.CONFIGCODE == 10036) {
                                bgstelLayout.setVisibility(View.GONE);
                                line04.setVisibility(View.GONE);
                            }

                        } else {
                            tvOfficePhone.setText(result.FEW.cractOfficePhone);
                        }
                    } else {
                        // Reached only when the office number is null or empty and FEW is null, so
                        // this test is always false and the placeholder branch always runs.
                        if (result.getCractOfficeNum() != null && !result.getCractOfficeNum().equals("")) {

                        } else {
                            tvOfficePhone.setText("未填写");
                            callofficelo.setVisibility(View.GONE);
                            if (MyApplication.CONFIGCODE == 10036) {
                                bgstelLayout.setVisibility(View.GONE);
                                line04.setVisibility(View.GONE);
                            }

                        }

                    }
                    // Missing or empty relevanceOrgPath shows the placeholder; the department row
                    // itself is never hidden here.
                    if (String.valueOf(result.relevanceOrgPath).equals("null") | String.valueOf(result.relevanceOrgPath).equals("")) {
                        department.setText("未填写");
                    } else {
                        department.setText(result.relevanceOrgPath);
                    }
                    // Only null counts as missing here; an empty email string is written as is and
                    // keeps the send-mail icon and text visible.
                    if (result.getCractEmail() == null) {
                        mail.setText("未填写");
                        sendmessageimage.setVisibility(View.GONE);
                        sendmessagetext.setVisibility(View.GONE);
                    } else {
                        mail.setText(result.getCractEmail());
                    }

                    // Joins name and code with "&&&" for the config 10000 compose action in
                    // onClick; if either is null, personName stays null and that action string
                    // contains "null".
                    if (null != result.getCractName() && null != result.getCractCode())
                        personName = result.getCractName() + "&&&" + result.getCractCode();
                } catch (Exception e) {
                    // For config 10036, any failure is treated as an expired session: it logs in
                    // again with the stored user name and password, then calls getInfo once more.
                    // The login response body is not checked; any success callback triggers the
                    // retry.
                    if (MyApplication.CONFIGCODE == 10036
                            && mayRetryLogin) {
                        String url = MyApplication.LOGIN +
                                "?" + "cractCode=" + preferencesUserInfo.getString("userName", "") +
                                "&" + "cractPassword=" + preferencesUserInfo.getString("passWord", "");
                        new StringRequestUtil(TELCallActivity.this, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                mayRetryLogin = false;
                                getInfo();
                            }
                        });
                    } else
                        Toast.makeText(TELCallActivity.this, "数据返回结果出错", Toast.LENGTH_SHORT).show();

                }

            }
        }, "正在加载数据，请稍后...");
    }

    /**
     * Builds the chat target from talkcode plus the chat domain suffix without lower-casing it,
     * unlike the btnSendMsg path below.
     */
    public void chat() {
        Intent in = new Intent(this, ToChatActivity.class);
        in.putExtra("friendName1", talkcode + "@chat.example");
        in.putExtra("receiveName", talkname);
        startActivity(in);
    }

    /**
     * super.onClick runs first so BaseActivity's own handling happens before the id checks. Each
     * branch reads its number from the TextView getInfo filled, not from the parsed record.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.tvBack) {
            finish();
        } else if (view.getId() == R.id.calllo) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_DIAL);
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // place the call.
            i.setData(Uri.parse("tel:" + phonenumber.getText()));
            startActivity(i);
        } else if (view.getId() == R.id.callofficelo) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_DIAL);
            i.setData(Uri.parse("tel:" + tvOfficePhone.getText()));
            startActivity(i);

        } else if (view.getId() == R.id.callshortlo) {
            Intent si = new Intent();
            si.setAction(Intent.ACTION_DIAL);
            si.setData(Uri.parse("tel:" + shortnumber.getText()));
            startActivity(si);

        } else if (view.getId() == R.id.callofficeshortlo) {
            Intent sis = new Intent();
            sis.setAction(Intent.ACTION_DIAL);
            sis.setData(Uri.parse("tel:" + tvOfficeDH.getText()));
            startActivity(sis);

        } else if (view.getId() == R.id.ivRight) {
            Intent intent = new Intent(this, ToChatActivity.class);
            intent.putExtra("friendName1", "test-account@chat.example");
            intent.putExtra("receiveName", "测试账号");
            startActivity(intent);

        } else if (view.getId() == R.id.btnSendMsg) {
            // Config 10000 opens a compose view through ActionUtil with personName as the
            // preselected recipient. For example, name "Li" and code "u1" give
            // inputSelectPeopleID=Li&&&u1 inside the action string.
            if (MyApplication.CONFIGCODE == 10000) {
                String action = "openRSView('YHZXJLTT','撰写','inputSelectPeopleID=" + personName + "')";
                new ActionUtil(this).getConfigInfo(action, "");
            } else {
                Intent in = new Intent(this, ToChatActivity.class);
                // The code is lower-cased before the domain is added, and the config code is
                // passed on to the chat screen.
                in.putExtra("friendName1", talkcode.toLowerCase() + "@chat.example");
                in.putExtra("receiveName", talkname);
                in.putExtra("configCode", MyApplication.CONFIGCODE);
                startActivity(in);
            }
        } else if (view.getId() == R.id.sendmsglo) {
            Intent ims = new Intent();
            // ACTION_SENDTO with an smsto URI opens an SMS composer addressed to the number
            // without sending anything.
            ims.setAction(Intent.ACTION_SENDTO);
            ims.setData(Uri.parse("smsto:" + phonenumber.getText()));
            startActivity(ims);
        } else if (view.getId() == R.id.shortsendmsglo) {
            // Despite the row id, this branch copies the short number to the clipboard instead of
            // sending a message.
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cm.setText(shortnumber.getText());
            Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
        } else if (view.getId() == R.id.rl_copy_phone) {
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cm.setText(phonenumber.getText());
            Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
        }else if (view.getId() == R.id.ll_call_up) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phonenumber.getText()));
            startActivity(intent);
        } else if (view.getId() == R.id.ll_send_msg) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("smsto:" + phonenumber.getText()));
            startActivity(intent);
        }
    }
}
