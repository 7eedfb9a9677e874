package com.example.risenstapp.activity;

import android.os.Bundle;

import com.example.risenstapp.R;
import com.example.risenstapp.view.HeadBar;

/**
 * 忘记密码：与注册相同，手机号(登录页传入phoneNumber)获取验证码，验证通过后到SetPasswordActivity重新设置密码
 */
public class ForgetPasswordActivity extends RegisterActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This must follow super.onCreate, which sets up the layout holding headBar.
		super.onCreate(savedInstanceState);
		((HeadBar) findViewById(R.id.headBar)).setTitle("忘记密码");
	}
}
