/*
 * Registers a user by phone number in two server steps that use the same REGISTER URL. The code
 * button sends the number, device details and an empty registercode; a reply of verified "1"
 * starts a 60-second countdown on that button. The confirm button sends the same query with the
 * entered code; a reply of "3" opens SetPasswordActivity with both values. The countdown runs on a
 * Timer thread that posts the remaining seconds to a Handler, which updates the button on the main
 * thread.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.LoginModel;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于注册
 */

public class RegisterActivity extends BaseActivity {

	private HeadBar head;
	private EditText edit_userName,edit_password;
	private Button btn_code,btn_sure;

	private Timer timer = null;
	/**
	 * Seconds left in the countdown. The timer task decrements it, the handler puts it back to 60
	 * when the countdown ends, and its value is sent as each message's what.
	 */
	private int date =60;
	private Handler handler = null;
	private String usercode = "";
	private String registercode = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();
	}
	private void init() {
		head = (HeadBar) findViewById(R.id.headBar);
		edit_userName = (EditText) findViewById(R.id.edit_phone1);
		edit_password = (EditText) findViewById(R.id.edit_code);
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_sure = (Button) findViewById(R.id.btn_sure);

		// Header and button colours are chosen from MyApplication.CONFIGCODE, and the handler
		// repeats this choice when it restores the button.
		if (MyApplication.CONFIGCODE!=10036){
			btn_code.setBackgroundColor(Color.parseColor("#ADD8E6"));
			btn_sure.setBackgroundResource(R.mipmap.bg_login_btn);

			head.setBackground(Color.parseColor("#FFFFFF"));
			head.setTitleTextColor(Color.parseColor("#000000"));
		}else{
			head.setBackground(getResources().getColor(R.color.red01));
			head.setTitleTextColor(Color.parseColor("#ffffff"));
			head.setLeftTextColor(Color.parseColor("#ffffff"));
		}
		if(MyApplication.CONFIGCODE ==10016){
			edit_userName.setInputType(1);
		}

		//手机号码处理
		if(getIntent() != null && getIntent().hasExtra("phoneNumber")){
			// A phone number passed in by the caller is filled in ahead of time.
			edit_userName.setText(getIntent().getStringExtra("phoneNumber"));
		}

		head.setTitle("注册");
		head.setBackIsHide(false);
		head.setLeftText("返回",0);
		//头部监听
		head.setHeadBarOnclick(this);
		btn_sure.setOnClickListener(this);
		btn_code.setOnClickListener(this);

		handler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				// Values 59 down to 0 keep the button disabled and show the seconds left. The
				// first negative value (-1) stops the timer and restores the button, so the
				// countdown lasts about 61 ticks.
				if(msg.what>=0){
					btn_code.setEnabled(false);
					btn_code.setText("重新发送("+msg.what+"s)");
					btn_code.setBackgroundColor(getResources().getColor(R.color.gray_bg));
					btn_code.setTextColor(getResources().getColor(R.color.bg_fgx));
				}else{
					timer.cancel();
					date = 60;
					btn_code.setEnabled(true);
					btn_code.setText("验证码");
					if (MyApplication.CONFIGCODE!=10036){
						btn_code.setBackgroundColor(Color.parseColor("#ADD8E6"));
					}else{
						btn_code.setBackgroundColor(Color.parseColor("#ff0000"));
					}
					btn_code.setTextColor(Color.parseColor("#ffffff"));
				}
			}
		};
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_code){//验证码
			usercode = edit_userName.getText().toString().trim();
			if (usercode.equals("")){
				toast("手机号不能为空！");
			}else{
				// registercode is left empty here, which asks the server to send a code rather
				// than check one.
				final String url = MyApplication.REGISTER+"usercode="+usercode+"&deviceid="+getAndroidId()+"&os=android&osver="+getRelease()+"&model="+getModel()+"&appver="+getCurrentVersion()+"&pushid="+MyApplication.CHANNELID+"&registercode=";
				new StringRequestUtil(this, url, new Response.Listener<String>() {
					@SuppressLint("NewApi")
					@Override
					public void onResponse(String response) {
						LoginModel model= (LoginModel) analyseJsonUtil.AnalyseJson(url,response,
								RegisterActivity.this, "LoginModel");
						// An unparsable reply, or one without a verified value, is ignored
						// silently.
						if (model == null || model.verified == null) return;

						if (model.verified.equals("0")){//＝0, 该用户不存在
							toast("该用户不存在，无法注册！");
						}else if (model.verified.equals("1")){//＝1, 发送验证码，需要验证
							codeTimer();
						}else if (model.verified.equals("2")){//＝2, 验证码不匹配
							toast("验证码不匹配，重新验证");
						}else if (model.verified.equals("3")){//＝3, 验证成功，需初始化密码
							toast("验证成功，需初始化密码");
							// On this path SetPasswordActivity is opened without the usercode and
							// registercode extras, unlike the confirm path.
							Intent intent = new Intent(RegisterActivity.this, SetPasswordActivity.class);
							startActivity(intent);
						}else if (model.verified.equals("4")){//＝4, 初始化密码失败
							toast("初始化密码失败");
						}else if (model.verified.equals("8")){//＝8, 激活成功
							toast("激活成功");
						}
					}
				});
			}
		}else if (v.getId() == R.id.btn_sure){//确定
			usercode = edit_userName.getText().toString().trim();
			registercode = edit_password.getText().toString().trim();
			if (usercode.equals("")){
				toast("手机号不能为空！");
			}else if(registercode.equals("")){
				toast("验证码不能为空！");
			}else{
				// Same query as the code request, but carrying the code the user typed.
				final String url = MyApplication.REGISTER+"usercode="+usercode+"&deviceid="+getAndroidId()+"&os=android&osver="+getRelease()+"&model="+getModel()+"&appver="+getCurrentVersion()+"&pushid="+MyApplication.CHANNELID+"&registercode="+registercode;
				new StringRequestUtil(this, url, new Response.Listener<String>() {
					@SuppressLint("NewApi")
					@Override
					public void onResponse(String response) {
						LoginModel model= (LoginModel) analyseJsonUtil.AnalyseJson(url,response,
								RegisterActivity.this, "LoginModel");
						if (model == null || model.verified == null) return;

						if (model.verified.equals("0")){//＝0, 该用户不存在
							toast("该用户不存在，无法注册！");
						}else if (model.verified.equals("1")){//＝1, 发送验证码，需要验证
							toast("发送验证码，需要验证");
						}else if (model.verified.equals("2")){//＝2, 验证码不匹配
							toast("验证码不匹配，重新验证");
						}else if (model.verified.equals("3")){//＝3, 验证成功，需初始化密码
							Intent intent = new Intent(RegisterActivity.this, SetPasswordActivity.class);
							intent.putExtra("usercode",usercode);
							intent.putExtra("registercode",registercode);
							startActivity(intent);
						}else if (model.verified.equals("4")){//＝4, 初始化密码失败
							toast("初始化密码失败");
						}else if (model.verified.equals("8")){//＝8, 激活成功,
							toast("激活成功");
						}
					}
				});
			}
		}else if (v.getId() == R.id.tvBack){
			finish();
		}
	}

	/**
	 * 验证码计时器
	 */
	private void codeTimer() {
		// Cancels any running timer first, so two tasks never decrement date at the same time.
		if(timer != null){
			timer.cancel();
		}
		timer = new Timer();
		// First tick after 10 ms, then one every second; run executes on the Timer thread, so UI
		// changes go through handler.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				date--;
				handler.sendEmptyMessage(date);
			}
		}, 10, 1000);
	}

	@Override
	protected void onDestroy() {//销毁timer
		super.onDestroy();
		// Stops the timer so that no more countdown messages are posted after the activity is
		// gone.
		if (timer!=null){
			timer.cancel();
		}
	}
}
