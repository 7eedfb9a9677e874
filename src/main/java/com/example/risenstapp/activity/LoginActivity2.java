/*
 * Shows a login screen with two modes: phone number plus SMS verification code (userType "2", the
 * default) and account plus password (userType "1"). Tapping either tab layout changes userType
 * and calls setModel, which restyles the tabs, labels, hints and the get-code button. The login
 * button reads both fields, builds a query URL from the URL-encoded credentials and device
 * details, and passes it to loginAction. loginAction sends the request and turns the parsed
 * authenticated code into an error toast or, on success, saves the credentials and user info and
 * finishes with result code 250.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.LoginModel;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginActivity2 extends BaseActivity implements View.OnClickListener{

    private HeadBar headBar;
    private RelativeLayout layout1, layout2;
    private TextView tv_userName, tv_password, tvTitle1, tvTitle2;
    private View vBottom1, vBottom2;
    private EditText edit_userName, edit_pass;
    private Button  btn_getCode, btn_login;

    /**
     * Set by the tab clicks and read by the login click to decide whether registercode is
     * appended; starting at "2" makes the phone tab active when the screen opens.
     */
    private String userType = "2";//2代表手机注册用户，1代表注册用户
    /**
     * Captured on each login click and read again in the response callback, so the saved
     * credentials are the ones from the most recent click.
     */
    private String userName, passWord;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        init();
    }

    /**
     * Views must be bound before setModel runs at the end, because setModel writes to them; the
     * tabs, both buttons and the head bar all route clicks to this activity's onClick.
     */
    private void init() {
        headBar = (HeadBar) findViewById(R.id.headBar1);
        layout1 = (RelativeLayout) findViewById(R.id.layout_part1);
        layout2 = (RelativeLayout) findViewById(R.id.layout_part2);
        tv_userName = (TextView) findViewById(R.id.tv_userName);
        tv_password = (TextView) findViewById(R.id.tv_password);
        tvTitle1 = (TextView) findViewById(R.id.tvTitle1);
        tvTitle2 = (TextView) findViewById(R.id.tvTitle2);
        vBottom1 = findViewById(R.id.vBottom);
        vBottom2 = findViewById(R.id.vBottom2);
        edit_userName = (EditText) findViewById(R.id.edit_userName);
        edit_pass = (EditText) findViewById(R.id.edit_pass);
        btn_getCode = (Button) findViewById(R.id.btn_getCode);
        btn_login = (Button) findViewById(R.id.btn_login);

        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_getCode.setOnClickListener(this);

        headBar.setBackgroundResource(R.mipmap.shading);
        headBar.setTitle("登录");
        headBar.setTitleTextColor(Color.parseColor("#ffffff"));
        headBar.setBackIsHide(false);
        headBar.setLeftText("", R.mipmap.icon_close1);
        headBar.setHeadBarOnclick(this);
        setModel(userType);
    }

    /**
     * For "1" the second tab is shown as active (red title and underline), for "2" the first tab
     * is; any other value leaves every view unchanged.
     */
    private void setModel(String number) {
        if (number.equals("1")){
            tvTitle1.setTextColor(Color.parseColor("#000000"));
            vBottom1.setBackgroundColor(Color.parseColor("#ffffff"));
            tvTitle2.setTextColor(Color.parseColor("#cb131a"));
            vBottom2.setBackgroundColor(Color.parseColor("#cb131a"));
            tv_userName.setText("账号");
            edit_userName.setHint("请输入帐号");
            tv_password.setText("密码");
            edit_pass.setHint("请输入密码");
            // Account mode uses a typed password, so the button that fetches an SMS code is
            // removed from the layout.
            btn_getCode.setVisibility(View.GONE);
        }else if (number.equals("2")){
            tvTitle1.setTextColor(Color.parseColor("#cb131a"));
            vBottom1.setBackgroundColor(Color.parseColor("#cb131a"));
            tvTitle2.setTextColor(Color.parseColor("#000000"));
            vBottom2.setBackgroundColor(Color.parseColor("#ffffff"));
            tv_userName.setText("手机号");
            edit_userName.setHint("仅支持中国大陆手机");
            tv_password.setText("验证码");
            edit_pass.setHint("请输入验证码");
            btn_getCode.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // layout1, the first tab, maps to type "2" and layout2 to type "1", so the tab order is
        // the reverse of the type numbers.
        if (v.getId() == layout1.getId()){//手机注册用户
            userType = "2";
            setModel(userType);
        }else if (v.getId() == layout2.getId()){//注册用户
            userType = "1";
            setModel(userType);
        }else if (v.getId() == btn_login.getId()){
            userName = edit_userName.getText().toString();
            passWord = edit_pass.getText().toString();
            // Only empty strings are rejected; input made only of spaces passes and is sent.
            if (!userName.equals("") && !passWord.equals("")){

                // Only user and password are URL-encoded, e.g. "a b&c" becomes "a+b%26c"; device
                // id, OS release, model and push id are appended as returned.
                String url=MyApplication.LOGIN+"?user="+encodeParam(userName)+"&password="+encodeParam(passWord)+"&deviceid="
                        +getAndroidId()+"&os=android&osver="+getRelease()+"&model="+getModel()+"&pushid="+MyApplication.CHANNELID;

                // In phone mode edit_pass holds the SMS code, so the same text is sent both as
                // password and as registercode.
                if (userType.equals("2")){
                    url=url+"&registercode="+encodeParam(edit_pass.getText().toString());
                }
                loginAction(url);
            }else{
                showDialog("登录信息不能为空！");
            }
        }else if (v.getId()==btn_getCode.getId()){

        }else if (v.getId()==R.id.tvBack){
            // The head bar's back view closes the screen without saving anything.
            this.finish();
        }
    }

    /**
     * Falls back to the raw value if UTF-8 is unavailable, though every Java platform is required
     * to support UTF-8.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * url is final so the response listener can pass it to the JSON parser together with the body.
     */
    private void loginAction(final String url) {
        new StringRequestUtil(LoginActivity2.this, url, new Response.Listener<String>() {
            @SuppressLint("NewApi")
            @Override
            public void onResponse(String result) {
                Log.d("login",result);
                    // When parsing yields null, nothing is shown and the screen stays open.
                    LoginModel model= (LoginModel) analyseJsonUtil.AnalyseJson(url, result, LoginActivity2.this, "LoginModel");
                    if (model!=null){
                        if (model.authenticated==null || model.authenticated.equals("")) {
                            toast("用户信息返回错误");
                        }else{
                            // Codes 0, 3, 4, 5, 6 and -1 each map to their own message; any other
                            // non-empty value is treated as a successful login.
                            if (model.authenticated.equals("0")) {
                                toast("用户名与密码不匹配");
                            } else if (model.authenticated.equals("3")) {
                                toast("短信验证码验证失败");
                            } else if (model.authenticated.equals("4")) {
                                toast("用户手机不存在");
                            } else if (model.authenticated.equals("5")) {
                                toast("重复用户名");
                            } else if (model.authenticated.equals("6")) {
                                toast("密码过于简单");
                            }else if (model.authenticated.equals("-1")) {
                                toast("该设备被禁用");
                            }else{
                                saveUserNameAndPassWord("userName",userName);//保存用户名
                                saveUserNameAndPassWord("passWord",passWord);//保存密码
                                saveUserInfo(model.user);//保存用户基本信息
                                // Support info is optional in the response and is saved only when
                                // present.
                                if (model.support!=null){
                                    saveHelperInfo(model.support); //保存服务号信息
                                }
                                // Result code 250 is what the calling screen receives on success,
                                // just before this activity closes.
                                setResult(250);
                                finish();
                            }
                        }
                    }
            }
        });
    }
}
