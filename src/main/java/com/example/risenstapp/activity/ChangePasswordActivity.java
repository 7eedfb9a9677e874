/*
 * Runs the change-password screen, which collects the old password, the new password and its
 * confirmation. It checks them locally, then sends them as query parameters through
 * StringRequestUtil. The JSON reply decides the outcome: a "false" result shows the server message
 * and keeps the screen open; any other reply shows the message, then resets state and opens
 * IndexActivity. An optional "url" extra replaces the default endpoint.
 */
package com.example.risenstapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText edit_password1, edit_password2, edit_password3;
	private Button btn_confirm;
	private HeadBar headBar;
	/**
	 * Stays null unless the launching intent carries "url"; null or empty means
	 * MyApplication.ResetPasswordUrl is used.
	 */
	private String pwdUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_changepassword);

		edit_password1 = findViewById(R.id.edit_oldpassword);
		edit_password2 = findViewById(R.id.edit_newpassword);
		edit_password3 = findViewById(R.id.edit_confirmpassword);

		headBar = findViewById(R.id.HeadBra);
		headBar.setTitle("修改密码");
		headBar.setBackIsHide(false);
		// The head bar's back view reports to this activity's onClick, which is why the tvBack
		// branch exists.
		headBar.setHeadBarOnclick(this);

		btn_confirm = findViewById(R.id.btn_selected);
		btn_confirm.setOnClickListener(this);
		if (getIntent().hasExtra("url")) {
			pwdUrl = getIntent().getStringExtra("url");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_selected) {
			String psw1 = edit_password1.getText().toString().trim();
			String psw2 = edit_password2.getText().toString().trim();
			String psw3 = edit_password3.getText().toString().trim();
			// Values are trimmed first, so an entry of only spaces counts as empty and is
			// rejected.
			if (psw1.equals("") || psw2.equals("") || psw3.equals("")) {
				new AlertDialog.Builder(ChangePasswordActivity.this)
						.setTitle("提示").setMessage("密码不能为空！")
						.setNegativeButton("确定", null).show();
			}

			else if (!psw2.equals(psw3)) {
				new AlertDialog.Builder(ChangePasswordActivity.this)
						.setTitle("提示").setMessage("两次输入的密码不一致！")
						.setNegativeButton("确定", null).show();
			}else {
				String url = "";
				if (TextUtils.isEmpty(pwdUrl)) {
					url = MyApplication.ResetPasswordUrl;
				} else {
					url = pwdUrl;
				}
				// Parameters are appended directly, so the base URL must already end in "?" or
				// "&", e.g. "…reset?" becomes
				// "…reset?pendingUserUuid=u1&oldPwd=a&newPwd=b&cfmPwd=b".
				url = url + "pendingUserUuid="
						+ MyApplication.getUuid() + "&oldPwd=" + psw1
						+ "&newPwd=" + psw2 ;
				// Only when CONFIGCODE is 10037 is the confirmation sent as cfmPwds; every other
				// value uses cfmPwd.
				if(MyApplication.CONFIGCODE == 10037){
					url = url + "&cfmPwds=" + psw3;
				}else{
					url = url + "&cfmPwd=" + psw3;
				}
				new StringRequestUtil(this, url,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String s) {
								// The loading dialog is a static field shared through
								// StringRequestUtil, so it is closed before any result dialog
								// appears.
								if (StringRequestUtil.dialog != null) {
									StringRequestUtil.dialog.dismiss();
								}
								try {
									JSONObject jsonObject = new JSONObject(s);
									// Only an explicit "false" string stops here; a missing
									// "result" or any other value follows the success path.
									if (jsonObject.has("result")) {
										if (jsonObject.getString("result")
												.equals("false")) {
											new AlertDialog.Builder(
													ChangePasswordActivity.this)
													.setTitle("提示")
													.setMessage(
															jsonObject
																	.getString("msg"))
													.setNegativeButton("确定",
															null).show();
											return;
										}
									}
									new AlertDialog.Builder(
											ChangePasswordActivity.this)
											.setTitle("提示")
											.setMessage(
													jsonObject
															.getString("msg"))
											.setNegativeButton(
													"确定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// These steps run only after the user dismisses the
															// success dialog. The "close" broadcast goes to any
															// registered listeners, and the saved password is
															// then overwritten with an empty string.
															Intent i = new Intent(
																	"close");
															sendBroadcast(i);
															saveUserNameAndPassWord(
																	"passWord",
																	"");
															Intent indexIntent = new Intent(
																	ChangePasswordActivity.this,
																	IndexActivity.class);
															startActivity(indexIntent);
															finish();
														}
													}).show();
								} catch (JSONException e) {
									// This also catches a missing "msg" key, because getString
									// throws for absent keys.
									e.printStackTrace();
									new AlertDialog.Builder(
											ChangePasswordActivity.this)
											.setTitle("提示")
											.setMessage("数据解析出错")
											.setNegativeButton("确定", null)
											.show();
								}
							}
						});
			}
		}

		else if (v.getId() == R.id.tvBack) {
			finish();
		}
	}
}
