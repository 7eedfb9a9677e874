/*
 * Drives the sign-in screen: it picks a layout, restores saved credentials, checks the input,
 * sends the credentials to the login service and acts on the numeric "authenticated" code that
 * comes back. A click on the login button greys the button out, and submitLogin either opens the
 * home page or restores the button so the user can try again. The button's original background is
 * captured in onCreate so that every failure path, the response listener and LoginBroadcast can
 * put it back. A second flow, started by btnSendCode, runs a 60-second countdown on a Timer and
 * shows it through the main-thread handler. On a successful login the user and helper data are
 * saved, and services are started depending on the configuration codes.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.LoginModel;
import com.example.risenstapp.service.PollingService;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.Constants;
import com.example.risenstapp.util.StringRequestUtil;
import com.lorvinia.TCComActivity;
import com.lorvinia.service.ChatService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity {
    /**
     * Only some layouts contain the optional views, so their fields can stay null. Every later use
     * of cbPassword, btnSH, edtCode, layout_code, btnSendCode, ivCode and tv_register checks for
     * null first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configuration code selects the layout: 10001 gets activity_login and every other
        // value gets view_login.
        if (MyApplication.CONFIGCODE == 10001) {
            setContentView(R.layout.activity_login);
        } else {
            setContentView(R.layout.view_login);
        }
        try {
            cbPassword = findViewById(R.id.cbPassword);
        } catch (NoSuchFieldError e) {
        }
        try {
            btnSH = findViewById(R.id.btnSH);
        } catch (NoSuchFieldError e) {
        }
        try {
            ivUserName = findViewById(R.id.ivUserName);
        } catch (NoSuchFieldError e) {
        }
        try {
            ivCode = findViewById(R.id.ivCode);
        } catch (NoSuchFieldError e) {
        }
        try {
            layout_code = findViewById(R.id.layout_code);
        } catch (NoSuchFieldError e) {
        }
        try {
            btnSendCode = findViewById(R.id.btnSendCode);
        } catch (NoSuchFieldError e) {
        }
        try {
            edtCode = findViewById(R.id.edtCode);
        } catch (NoSuchFieldError e) {

        }

        try {
            tv_register = findViewById(R.id.tv_register);
            if (tv_register != null) {
                tv_register.setOnClickListener(this);
            }
        } catch (NoSuchFieldError e) {
        }
        if (btnSendCode != null)
            btnSendCode.setOnClickListener(this);
        if (btnSH != null)
            btnSH.setOnClickListener(this);

        vfxg = findViewById(R.id.vfxg);

        edtUserName = findViewById(R.id.edtUserName);
        edtPassword = findViewById(R.id.edtPassword);

        // Not every layout has a version label, hence the null check before the current version is
        // shown.
        tvVersionName = findViewById(R.id.tvVersionName);
        if (tvVersionName != null)
            tvVersionName.setText("当前版本号:V " + getCurrentVersion());

        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        // Credentials are restored only when MyApplication.isShowPassword is set. When the
        // checkbox exists, it decides whether the password comes back. Without it, the user name
        // is always restored, and the password is too, except under codes 10010 and 10036.
        if (MyApplication.isShowPassword) {//是否需要密码可显
            if (cbPassword != null) {
                // getUserInfo must return a non-null string here because toLowerCase is called on
                // it. Any case of "true" (for example "TRUE") counts as saved.
                if (getUserInfo("isSaveUserInfo").toLowerCase().equals("true")) {
                    cbPassword.setChecked(true);
                    edtUserName.setText(getUserInfo("userName"));
                    edtPassword.setText(getUserInfo("passWord"));
                } else {
                    // Even when saving is off, codes 10006 and 10048 keep the user name filled in.
                    // The password stays empty.
                    if (MyApplication.CONFIGCODE == 10006 || MyApplication.CONFIGCODE == 10048) {
                        edtUserName.setText(getUserInfo("userName"));
                    }
                    cbPassword.setChecked(false);
                }
            } else {
                edtUserName.setText(getUserInfo("userName"));
                if (MyApplication.CONFIGCODE != 10010 && MyApplication.CONFIGCODE != 10036) {
                    edtPassword.setText(getUserInfo("passWord"));
                }

            }

        }


        // The content container is forced to fill its FrameLayout parent in both directions,
        // whatever the layout file declares.
        rlContent = findViewById(R.id.rlContent);
        rlContent.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


        // The login button's look is recorded before any click changes it. A plain colour goes
        // into color_2. Any other drawable makes the cast throw, and the drawable itself is kept
        // instead. The restore code prefers drawable when it is non-null and falls back to
        // color_2.
        Drawable background = btnLogin.getBackground();
        try {
            // 尝试转型为颜色,如果没有问题,就是这个颜色值
            ColorDrawable color = (ColorDrawable) background;
            color_2 = color.getColor();
        } catch (ClassCastException e) {
            // 转型出问题,说明有背景图了,取出背景图
            drawable = btnLogin.getBackground();
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * for example when no login was ever submitted. The catch lets the activity close anyway.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isgoaway = true;
        try {
            unregisterReceiver(loginBroadcase);
        } catch (IllegalArgumentException ex) {

        }
    }

    /**
     * True while the password is shown as plain text. The btnSH click toggles it together with the
     * transformation method and the icon.
     */
    boolean isPasswordSH = false;
    EditText edtUserName, edtPassword, edtCode;
    CheckBox cbPassword;
    Button btnSH, btnLogin, btnSendCode;
    ImageView ivUserName, ivCode;
    View vfxg;
    RelativeLayout rlContent;
    private TextView tv_register, tvCode;
    TextView tvVersionName;
    private RelativeLayout layout_code;
    Timer timer;
    /**
     * Countdown seconds for the code button. The timer task decrements it and the handler puts it
     * back to 60 when it reaches zero.
     */
    int date = 60;
    boolean isgoaway = false;
    /**
     * Exactly one of these holds the original button background: drawable when it was an image,
     * otherwise color_2.
     */
    private Drawable drawable = null;
    private int color_2;
    /**
     * The full login URL, kept as a field because the response listener passes it to AnalyseJson.
     * The listener reads the field when the response arrives, not a copy taken at submit time.
     */
    private String url = "";

    /**
     * isCode is true only when called from btnSendCode. That call skips the
     * empty-verification-code check and leaves out the registercode parameter, so the request goes
     * out with just the user name and password. Validation failures re-enable the login button and
     * restore its background without contacting the server.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void submitLogin(final boolean isCode) {
        final String userName = edtUserName.getText().toString().trim();
        final String passWord = edtPassword.getText().toString().trim();
        // Under code 1000 there is no server call at all. The credentials are stored with the
        // fixed id "cs", and the home page opens with the incoming RSUIViewVD_ID passed along.
        if (MyApplication.CONFIGCODE == 1000) {
            saveUserNameAndPassWord("userName", edtUserName.getText().toString().trim());
            saveUserNameAndPassWord("passWord", passWord);
            saveUserNameAndPassWord("id", "cs");
            Intent home = new Intent(this, HomePageActivity.class);
            home.putExtra("RSUIViewVD_ID", getIntent().getStringExtra("RSUIViewVD_ID"));
            startActivity(home);
            finish();
        } else {
            if (userName.equals("")) {
                toast("请输入用户名");
                btnLogin.setEnabled(true);
                if (drawable == null) {
                    btnLogin.setBackgroundColor(color_2);
                } else {
                    btnLogin.setBackground(drawable);
                }
            } else {
                // Code 10036 accepts an empty password, so only the user name is required there.
                if (passWord.equals("") && MyApplication.CONFIGCODE != 10036) {
                    toast("请输入密码");
                    btnLogin.setEnabled(true);
                    if (drawable == null) {
                        btnLogin.setBackgroundColor(color_2);
                    } else {
                        btnLogin.setBackground(drawable);
                    }
                } else {
                    // The code field counts only when it exists and is visible. It becomes visible
                    // after a response with authenticated equal to "2".
                    boolean codeVisible = false;
                    if (edtCode != null) {
                        codeVisible = edtCode.getVisibility() == View.VISIBLE;
                    }
                    // The single & operators evaluate every operand, but the result matches &&.
                    // The error shows only for a login-button submit while the code field is
                    // visible and empty.
                    if (edtCode != null && (!isCode & edtCode.getText().toString().equals("") & codeVisible)) {
                        toast("请输入验证码");
                        btnLogin.setEnabled(true);
                        if (drawable == null) {
                            btnLogin.setBackgroundColor(color_2);
                        } else {
                            btnLogin.setBackground(drawable);
                        }
                    } else {
                        // For codes 10005, 10017 and 10018, the parameters are joined to
                        // MyApplication.LOGIN with "&". Every other code uses "?". The rest of the
                        // query string is the same either way.
                        if (MyApplication.CONFIGCODE == 10005 || MyApplication.CONFIGCODE == 10017 || MyApplication.CONFIGCODE == 10018) {
                            url = MyApplication.LOGIN + "&" + "user=" + userName
                                    + "&password=" + passWord + "&deviceid="
                                    + getAndroidId() + "&os=android&osver="
                                    + getRelease() + "&model=" + getModel()
                                    + "&pushid=" + MyApplication.CHANNELID;
                        } else {
                            url = MyApplication.LOGIN + "?" + "user=" + userName
                                    + "&password=" + passWord + "&deviceid="
                                    + getAndroidId() + "&os=android&osver="
                                    + getRelease() + "&model=" + getModel() + "&pushid=" + MyApplication.CHANNELID;
                        }

                        // The verification code is appended only if the field is visible, not
                        // empty and this is not a send-code request. The trailing "&" is followed
                        // directly by the next "&pushchannel".
                        if (edtCode != null) {
                            boolean codeEntered = !edtCode.getText().toString().equals("");
                            if (edtCode.getVisibility() == View.VISIBLE & codeEntered & !isCode) {
                                url = url + "&registercode=" + edtCode.getText().toString()
                                        + "&";
                            }
                        }

                        //推送通道选择
                        String type = getModel();
                        // The model string is checked against these prefixes first, and any match
                        // is treated as "Huawei". Otherwise the brand decides. For example, model
                        // "EVA-AL10" gives pushchannel=huawei, brand "Xiaomi" gives xiaomi, and
                        // anything else gives baidu.
                        if (type.contains("ALE-") || type.contains("ATH-")
                                || type.contains("BLN-") || type.contains("BTV-")
                                || type.contains("VIE-") || type.contains("H60-") || type.contains("KIW-")
                                || type.contains("KNT-") || type.contains("MHA-")
                                || type.contains("PE-") || type.contains("PLK-") || type.contains("FRD-") || type.contains("CUN-")
                                || type.contains("DIG-") || type.contains("EVA-") || type.contains("NXT-")) {
                            type = "Huawei";
                        } else {
                            type = getBrand();
                        }
                        if (type.contains("Xiaomi")) {
                            url = url + "&pushchannel=xiaomi";
                        } else if (type.contains("Huawei") || type.contains("Honor")) {
                            url = url + "&pushchannel=huawei";
                        } else {
                            url = url + "&pushchannel=baidu";
                        }

                        // 登录地址含密码,只记录服务地址
                        Log.e("- -", "loginurl: " + MyApplication.LOGIN);
                        // A fresh receiver for "com.login" is registered on every submit. When
                        // that broadcast arrives, it re-enables the login button without waiting
                        // for the HTTP response.
                        loginBroadcase = new LoginBroadcast();
                        IntentFilter filter = new IntentFilter(
                                "com.login");
                        registerReceiver(loginBroadcase, filter);
                        new StringRequestUtil(LoginActivity.this, url,
                                new Response.Listener<String>() {
                                    @SuppressLint("NewApi")
                                    @Override
                                    public void onResponse(String response) {
                                        {
                                            // The button is restored as soon as any response
                                            // arrives. If parsing yields null, nothing else
                                            // happens, and the user can simply press login again.
                                            btnLogin.setEnabled(true);
                                            if (drawable == null) {
                                                btnLogin.setBackgroundColor(color_2);
                                            } else {
                                                btnLogin.setBackground(drawable);
                                            }
                                            Log.d("login", response);
                                            LoginModel model = (LoginModel) AnalyseJsonUtil.AnalyseJson(
                                                    url, response,
                                                    LoginActivity.this, "LoginModel");
                                            if (model != null) {
                                                // A null or empty authenticated value falls through
                                                // to the "user info returned incorrectly" toast.
                                                // Non-empty values are matched against 0, 2 to 7 and
                                                // -1. Every other value, such as "1", is treated as
                                                // a successful login.
                                                if (model.authenticated != null
                                                        && !model.authenticated
                                                        .equals("")) {
                                                    if (model.authenticated.equals("0")) {
                                                        toast("用户名与密码不匹配");
                                                    } else if (model.authenticated
                                                            .equals("2")) {
                                                        // Code "2" reveals the verification-code row and
                                                        // disables the send button. It then starts the same
                                                        // countdown as a manual send, so the button is
                                                        // usable again after 60 seconds.
                                                        if (layout_code != null)
                                                            layout_code.setVisibility(View.VISIBLE);
                                                        if (edtCode != null)
                                                            edtCode.setVisibility(View.VISIBLE);
                                                        if (vfxg != null)
                                                            vfxg.setVisibility(View.VISIBLE);
                                                        if (ivCode != null && ivUserName != null) {
                                                            ivCode.setVisibility(View.VISIBLE);
                                                        }
                                                        if (btnSendCode != null) {
                                                            btnSendCode.setVisibility(View.VISIBLE);
                                                            btnSendCode.setEnabled(false);
                                                        }
                                                        codeTimer();
                                                        toast("验证码已发送,请输入验证码");
                                                    } else if (model.authenticated
                                                            .equals("3")) {
                                                        toast("短信验证码验证失败");
                                                    } else if (model.authenticated
                                                            .equals("4")) {
                                                        toast("用户手机不存在");
                                                    } else if (model.authenticated
                                                            .equals("5")) {
                                                        toast("重复用户名");
                                                    } else if (model.authenticated
                                                            .equals("6")) {
                                                        toast("密码过于简单");
                                                    } else if (model.authenticated
                                                            .equals("7")) {
                                                        // Code "7" sends the user to registration. When the
                                                        // typed user name passes isPhone, it is passed along
                                                        // as the phone number.
                                                        Intent register = new Intent(
                                                                LoginActivity.this,
                                                                RegisterActivity.class);
                                                        if (isPhone(userName)) {
                                                            register.putExtra(
                                                                    "phoneNumber",
                                                                    userName);
                                                        }
                                                        startActivity(register);

                                                    } else if (model.authenticated
                                                            .equals("-1")) {
                                                        toast("该设备被禁用");
                                                    } else {
                                                        // Success path: cached data is cleared and the
                                                        // checkbox state, user name, password, user object
                                                        // and optional support info are saved. The
                                                        // application's preference copies are then reset,
                                                        // after the saves.
                                                        MyApplication.removeCaching();
                                                        if (cbPassword != null) {

                                                            saveUserNameAndPassWord(
                                                                    "isSaveUserInfo",
                                                                    String.valueOf(cbPassword
                                                                            .isChecked()));
                                                        }
                                                        saveUserNameAndPassWord(
                                                                "userName",
                                                                edtUserName.getText()
                                                                        .toString()
                                                                        .trim());
                                                        saveUserNameAndPassWord(
                                                                "passWord", passWord);
                                                        saveUserInfo(model.user);
                                                        if (model.support != null) {
                                                            saveHelperInfo(model.support);
                                                        }
                                                        ((MyApplication) getApplication())
                                                                .resetPreferencesUserInfo();
                                                        ((MyApplication) getApplication())
                                                                .resetPreferencesHelperInfo();
                                                        // Under code 10001, successful logins also trigger
                                                        // sendsomething and later start PollingService.
                                                        if (MyApplication.CONFIGCODE == 10001) {
                                                            sendsomething();
                                                        }

                                                        // 登录成功启动聊天服务
                                                        if (MyApplication.CONFIGZWTCODE == 10000) {
                                                            // The chat service receives MyApplication.getId(),
                                                            // which is read only after the new user info has
                                                            // been saved.
                                                            Intent serciveChat = new Intent(LoginActivity.this,
                                                                    ChatService.class);
                                                            serciveChat.putExtra("userName", MyApplication.getId());
                                                            startService(serciveChat);
                                                        }

                                                        // commit writes "FIRST" = false synchronously, so
                                                        // the flag is stored before the activity finishes.
                                                        preferences
                                                                .edit()
                                                                .putBoolean(
                                                                        "FIRST",
                                                                        false).commit();
                                                        // The RSUIViewVD_ID extra this activity was started
                                                        // with is forwarded to the home page, as in the
                                                        // code-1000 shortcut.
                                                        Intent home = new Intent(LoginActivity.this, HomePageActivity.class);
                                                        home.putExtra("RSUIViewVD_ID", getIntent().getStringExtra("RSUIViewVD_ID"));
                                                        startActivity(
                                                                home
                                                        );
                                                        MyApplication.isrun = true;
                                                        if (MyApplication.CONFIGCODE == 10001) {
                                                            Intent intentService = new Intent(LoginActivity.this, PollingService.class);
                                                            startService(intentService);
                                                        }
                                                        Constants.isLogin = true;
                                                        finish();
                                                    }
                                                } else {
                                                    toast("用户信息返回错误");
                                                }

                                            }
                                        }
                                    }
                                });

                    }

                }
            }
        }

    }

    /**
     * Sends one fire-and-forget GET to MyApplication.GONGSHUSHENMEGUI. It carries the uuid, the
     * URL-encoded device model, "android-" plus the Android id, and the version name of the
     * MyApplication.CONFIGPACKGE package. The response is ignored.
     */
    protected void sendsomething() {
        String uuid = "";
        String szdh = "";
        String yybb = "";
        String sbbm = "android-";

        // The model is URL-encoded because it can contain spaces. Java always supports UTF-8, so
        // szdh normally holds the encoded model rather than "".
        try {
            szdh = URLEncoder.encode(getModel(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String url = "";
        // If that package is not installed, url stays "" and the request below is still issued
        // with the empty string.
        try {
            uuid = MyApplication.getUuid();
            sbbm = sbbm + getAndroidId();
            yybb = getPackageManager().getPackageInfo(MyApplication.CONFIGPACKGE, 0).versionName;
            url = MyApplication.GONGSHUSHENMEGUI + "?oamlCauuid=" + uuid + "&oamlPhone=" + szdh + "&oamlIdcode=" + sbbm + "&expand1=" + yybb + "&expand2=" + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new StringRequestUtil(LoginActivity.this, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                    }
                });

    }

    /**
     * The default finish is replaced. Back presses go to BaseActivity's exitBy2Click.
     */
    @Override
    public void onBackPressed() {
        exitBy2Click();
    }

    /**
     * BaseActivity's onClick runs first for every view, and then this method dispatches on the
     * view id.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnLogin) {
            // The button is disabled and greyed before submitting, to block repeat clicks. Every
            // outcome of submitLogin, the response listener and LoginBroadcast restore it from
            // drawable or color_2.
            btnLogin.setEnabled(false);
            btnLogin.setBackgroundColor(Color.parseColor("#BFBFBF"));
            submitLogin(false);
        } else if (v.getId() == R.id.tvBack) {
            finish();
        } else if (v.getId() == R.id.btnSH) {
            // Switching to PasswordTransformationMethod masks the text.
            // HideReturnsTransformationMethod shows it in plain text.
            if (isPasswordSH) {
                btnSH.setBackgroundResource(R.mipmap.icon_passwordhidd);
                edtPassword
                        .setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                isPasswordSH = false;
            } else {
                btnSH.setBackgroundResource(R.mipmap.icon_passwordshow);
                edtPassword
                        .setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                isPasswordSH = true;
            }

        } else if (v.getId() == R.id.btnSendCode) {
            // The countdown starts before the request is sent, so the button is locked
            // immediately, whatever the server replies.
            codeTimer();
            submitLogin(true);

        } else if (v.getId() == R.id.tv_register) {
            // The tv_register link opens ForgetPasswordActivity. A user name that is not empty and
            // passes isPhone is passed as the phone number.
            Intent register = new Intent(LoginActivity.this,
                    ForgetPasswordActivity.class);
            if (!edtUserName.getText().toString().trim().equals("")
                    && isPhone(edtUserName.getText().toString().trim())) {
                register.putExtra("phoneNumber", edtUserName.getText()
                        .toString().trim());
            }
            startActivity(register);

        }

    }

    /**
     * Created during field initialisation on the main thread, so it runs on the main looper. That
     * lets the Timer thread update btnSendCode through messages whose what is the remaining
     * seconds.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // At zero or below, the button is re-enabled with the colour for this configuration,
            // date goes back to 60 and the timer is cancelled. For example, the 60th tick sends 0
            // and ends the countdown.
            if (msg.what <= 0) {
                if (MyApplication.CONFIGCODE == 10000) {
                    btnSendCode.setTextColor(getResources().getColor(R.color.txtheadcolor));
                } else {
                    btnSendCode.setTextColor(getResources().getColor(R.color.useritemtxtcolor));
                }
                btnSendCode.setEnabled(true);
                btnSendCode.setText("重新发送");
                date = 60;
                if (timer != null) {
                    timer.cancel();
                }
            } else {
                // While time remains, the button stays disabled and shows the seconds left. The
                // first tick, for example, sends 59 and shows "重新发送(59s)".
                btnSendCode.setEnabled(false);
                btnSendCode.setText("重新发送(" + msg.what + "s)");
                btnSendCode.setTextColor(getResources().getColor(R.color.bg_fgx));
            }
        }

    };

    /**
     * Any running timer is cancelled first, so only one task decrements date at a time.
     */
    private void codeTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // First tick after 10 ms, then every 1000 ms. Counting down from 60, this gives about one
        // minute until the handler receives 0.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread, so it only changes the counter and posts to the
                // handler without touching views.
                date--;
                handler.sendEmptyMessage(date);
            }
        }, 10, 1000);

    }


    /**
     * Listens for the "com.login" action registered in submitLogin. After the parent class handles
     * the intent, the login button gets its original background back.
     */
    private class LoginBroadcast extends
            TCComActivity.Broadcast {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if (intent.getAction().equals("com.login")) {
                btnLogin.setEnabled(true);
                if (drawable == null) {
                    btnLogin.setBackgroundColor(color_2);
                } else {
                    btnLogin.setBackground(drawable);
                }
            }
        }
    }

    /**
     * Holds only the latest receiver registered by submitLogin. onDestroy unregisters that one.
     */
    private LoginBroadcast loginBroadcase;
}
