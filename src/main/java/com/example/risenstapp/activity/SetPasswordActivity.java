/*
 * Collects a new password twice, checks it, and then sends it to a registration URL. The URL also
 * carries the user and register codes from the launching intent and several device details as
 * query parameters, and StringRequestUtil issues the request. The response is parsed into a
 * LoginModel, and its verified code decides the outcome. Codes 0 to 4 each show a message, and 8
 * opens LoginActivity with the credentials and closes this screen.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.LoginModel;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;

public class SetPasswordActivity extends BaseActivity {

	private EditText edit_psd1,edit_psd2;
	private Button btn_sure;
	private HeadBar head;
	
	/**
	 * These stay empty when the intent lacks the matching extra, so the URL then sends an empty
	 * value instead of failing.
	 */
	private String password = "";
	private String usercode = "";
	private String registercode = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_password);
		
		init();
		
		
	}
	
	private void init() {
		
		if (getIntent() != null) {
			
			if (getIntent().hasExtra("usercode")) {
				usercode = getIntent().getStringExtra("usercode");
			}
			if (getIntent().hasExtra("registercode")) {
				registercode = getIntent().getStringExtra("registercode");
			}
			
		}

		
		edit_psd1 = (EditText) findViewById(R.id.edit_psd1);
		edit_psd2 = (EditText) findViewById(R.id.edit_psd2);
		btn_sure = (Button) findViewById(R.id.btn_login);
		head = (HeadBar) findViewById(R.id.headBar);
		
		// Caps each field at 16 characters; together with the minimum of 6 checked in onClick, an
		// accepted password has 6 to 16 characters.
		edit_psd1.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(16)});
		edit_psd2.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(16)});
		
		// Config 10036 gets white text on a red header and keeps the layout's button background;
		// every other config gets black text on a white header plus the login button image.
		if(MyApplication.CONFIGCODE!=10036){
			head.setTitleTextColor(Color.parseColor("#000000"));
			head.setBackground(Color.parseColor("#ffffff"));
			head.setLeftTextColor(Color.parseColor("#000000"));
			btn_sure.setBackgroundResource(R.mipmap.bg_login_btn);
		}else{//底部按钮不变
			head.setTitleTextColor(Color.parseColor("#ffffff"));
			head.setBackground(getResources().getColor(R.color.red01));
			head.setLeftTextColor(Color.parseColor("#ffffff"));
		}
		
		head.setTitle("设置密码");
		head.setBackIsHide(false);
		head.setLeftText("返回", 0); 
		// Both header taps and the confirm button are routed to this activity's onClick.
		head.setHeadBarOnclick(this);
		
		btn_sure.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if (v.getId() == R.id.btn_login) {
			
			// Length is checked before equality, so "abc" and "abcdef" report the short-password
			// message rather than a mismatch.
			if (edit_psd1.getText().length() < 6 || edit_psd2.getText().length() < 6) {
				toast("密码小于6位");
			}else{
				
				if (!edit_psd1.getText().toString().equals(edit_psd2.getText().toString())) {
					toast("密码不一致");
				}else{
					
					// Kept in a field so the response callback can forward it to LoginActivity.
					password = edit_psd1.getText().toString();
					
					final String url=MyApplication.REGISTER+"usercode="+usercode+"&deviceid="+getAndroidId()+"&os=android&osver="+getRelease()+"&model="+getModel()+"&appver="+getCurrentVersion()+"&pushid="+MyApplication.CHANNELID+"&registercode="+registercode+"&password="+password;
					new StringRequestUtil(SetPasswordActivity.this,url, new Response.Listener<String>() {
						@SuppressLint("NewApi")
						@Override
						public void onResponse(String response) {
								
								LoginModel model = (LoginModel) AnalyseJsonUtil.AnalyseJson(url, response, SetPasswordActivity.this, "LoginModel");
								
								// Each code is tested on its own; only "8" leaves this screen, and
								// any value outside 0 to 4 and 8 does nothing.
								if(model.verified.equals("0")){
									toast("该用户不存在，无法注册！");
								}if(model.verified.equals("1")){
									toast("发送验证码，需要验证");
								}if(model.verified.equals("2")){
									toast("验证码不匹配，重新验证");
								}if(model.verified.equals("3")){
									toast("验证成功，需初始化密码");
								}if(model.verified.equals("4")){
									toast("初始化密码失败");
								}if(model.verified.equals("8")){
									Intent intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
									intent.putExtra("usercode", usercode);
									intent.putExtra("password", password);
									startActivity(intent);
									finish();
								}
						}
					});
				}
				
			}
			
		}else if (v.getId() == R.id.tvBack) {
			finish();
		}
		
	}

	
}
