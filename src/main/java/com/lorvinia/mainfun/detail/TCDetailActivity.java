/*
 * Shows one contact's details fetched from the server. Each onStart calls getDetail, which shows a
 * progress dialog and posts to the detail URL on a worker thread. The reply is parsed by togetJson
 * into the shared field ao, and message 1 is sent to UiHandler. On the main thread the handler
 * fills the text views through setText, splits relevanceOrgPath on '$' into department rows for
 * MyArrayAdapter, and dismisses the dialog, or shows a closing dialog when ao is null. Button taps
 * in onClick and chat then read ao to open the dialer, SMS, mail or chat screens.
 */
package com.lorvinia.mainfun.detail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.model.ActAndXiHUOrg;
import com.lorvinia.model.PeopleXiHuModel;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.view.TCHeadBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * 注释：详细通讯录视图;
 * relevanceOrgPath具体的部门路径可以有多条;
 **/
public class TCDetailActivity extends TCComActivity implements View.OnClickListener {
	
	/**
	 * Filled in onCreate from the inherited getAreaPhoneBookDetailUrl; getDetail appends the
	 * cractUuid query parameter to it.
	 */
	String action="";	// 联系人详细信息url;
	TextView tv_phone,tv_emailvalue,tv_name,tv_phoneduanhao,tv_phoneguding,tv_workdetail;// 手机号、邮箱号、微友名字、虚拟号、固定电话、具体工作;
    ImageButton imgbtnbgdail,imgbtnbgdail1,imgbtn_smsyd,imgbtnbgsms,imgbtn_bgemail,imgbtnbgdail2;
    ListView lvdepartment;		//部门名称;
	ProgressDialog pro;			// 进度条;
	String uuid;			    // 通讯录联系人的的id;	
	List<PeopleXiHuModel> listPle;//查询人的所有信息集合;
	/**
	 * Written by the worker thread in getDetail and read on the main thread after message 1
	 * arrives; it is null until the first fetch finishes and stays null when togetJson fails.
	 */
	ActAndXiHUOrg ao;			// 详细的联系人;
	UiHandler uiHandler;
	String cractUnid;		     // 被查询人工号; 
	String cractCrorgUuid;       // 被查询人机构的org_uuid;
	TCHeadBar headBar;			 // 公用的标题;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detailed_xihu);
        action = this.getAreaPhoneBookDetailUrl();// 获得详细 通讯录 详细


		headBar = (TCHeadBar) findViewById(R.id.HeadBra);
		headBar.setTitle("");
		headBar.getImgRight().setVisibility(View.INVISIBLE);
		headBar.setWidgetClickListener(this);

	   listPle = new ArrayList<PeopleXiHuModel>();
	   // Read from the "Uuid" extra and cast to String; it is the value sent as cractUuid.
	   uuid = (String) getIntent().getSerializableExtra("Uuid");

		// show_finish only shows a dialog, so the rest of onCreate still runs and the activity
		// closes once the dialog button is pressed.
		if (uuid == null){
			show_finish("");
		}

         	// Created in onCreate, which runs before onStart, so the handler exists by the time
         	// getDetail's thread posts to it.
         	uiHandler = new UiHandler();
		    lvdepartment = (ListView) findViewById(R.id.lv_department);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_emailvalue = (TextView) findViewById(R.id.tv_emailvalue);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phoneduanhao = (TextView) findViewById(R.id.tv_phoneduanhao);
        tv_phoneguding = (TextView) findViewById(R.id.tv_phoneguding);
        tv_workdetail = (TextView) findViewById(R.id.tv_workdetail);

        imgbtnbgdail = (ImageButton) findViewById(R.id.imgbtn_dail);
        imgbtnbgdail.setOnClickListener(this);
        imgbtnbgdail1 = (ImageButton) findViewById(R.id.imgbtn_dail1);
        imgbtnbgdail1.setOnClickListener(this);
        imgbtnbgdail2 = (ImageButton) findViewById(R.id.imgbtn_dail2);
        imgbtnbgdail2.setOnClickListener(this);
        imgbtn_smsyd = (ImageButton) findViewById(R.id.imgbtn_smsyd);
        imgbtn_smsyd.setOnClickListener(this);
        imgbtnbgsms = (ImageButton) findViewById(R.id.imgbtn_sms);
        imgbtnbgsms.setOnClickListener(this);

        imgbtn_bgemail = (ImageButton) findViewById(R.id.imgbtn_bgemail);
        imgbtn_bgemail.setOnClickListener(this);
    }
    @Override
    protected void onStart() {
    	// onStart runs every time the activity becomes visible again, for example on returning
    	// from the dialer, so the details are fetched again each time.
    	getDetail();
    	super.onStart();
    }

    /*点击询问按钮实现的功能*/
    public void chat(View view){
    	// cractCode is passed as "friendName1", and the +"" turns a null code into the text
    	// "null"; cractName is passed as "receiveName".
    	Intent in= new Intent(this,ToChatActivity.class);// 当前账号和要发往的接收人;
    	in.putExtra("friendName1", ao.getCractCode()+"");// 好友名字(接收方);
    	in.putExtra("receiveName", ao.getCractName());	 // 环信需要的名字;
    	startActivity(in);
	}
    private void getDetail() {
    	new ProgressDialog(this);
		// The dialog stored in pro is dismissed by UiHandler on both the success path and the
		// failure path.
		pro = ProgressDialog.show(TCDetailActivity.this, "", ""); //载人条
		// For example, a uuid of "abc" gives action + "?cractUuid=abc".
		final String str=action+"?cractUuid="+uuid;
		new Thread(){
			public void run() {
				TCHttpUtil http=new TCHttpUtil();
			String jsonStr=http.httpPost(str);
				// togetJson returns null when "success" is false or when parsing throws, and
				// UiHandler checks for that null.
				ao=(ActAndXiHUOrg) togetJson(jsonStr);
				Message msg=new Message();
				// 1 is the only message code that UiHandler acts on.
				msg.what=1;
				uiHandler.sendMessage(msg);
			}
		}.start();
	}
	/** 接收后台查询结果并刷新界面*/
	@SuppressLint("HandlerLeak")
	class UiHandler extends Handler {

		/**
		 * The handler is created on the main thread, so this runs there. super.dispatchMessage
		 * passes the message to the default handleMessage first, and then the switch handles code
		 * 1.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			int what=msg.what;
			switch (what) {
			case 1:
				if (ao != null) {
					setText();
					String orgPath=ao.getRelevanceOrgPath();
					// "[$]" is a character class, so '$' is matched literally rather than as end
					// of input. For example, "A$B$C" gives three rows, and a null path gives an
					// empty list.
					String[] str=orgPath == null ? new String[0] : orgPath.split("[$]");
					 MyArrayAdapter arrayAdapter = new MyArrayAdapter(str, TCDetailActivity.this);
					 lvdepartment.setAdapter(arrayAdapter);
					pro.dismiss();
				} else{
					pro.dismiss();
					show_finish("");
				}
				break;
			}
		}
	}
	/*弹出提示框，确认后关闭页面*/
	private void show_finish(String msg){
		// The dialog has one negative button with an empty label. Pressing it closes the activity;
		// callers in this class pass an empty message.
		AlertDialog.Builder build=new AlertDialog.Builder(TCDetailActivity.this).setTitle("\ufffd\ufffd\ufffd\ufffd").setMessage(msg).setNegativeButton("",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						dialog.dismiss();
					}
				});
		build.show();
	}
	/*设置文本框 */
	private void setText(){
	 // Each field that togetJson left null gets the placeholder str. For phone numbers, the
	 // matching action buttons are also hidden. A null mobile hides imgbtnbgdail2 and imgbtn_smsyd
	 // but leaves imgbtn_sms visible.
	 if (ao != null){
		String str="\ufffd\ufffd\ufffd\ufffd";
		tv_name.setText(ao.getCractName());
		if (ao.getCractMobile()==null){
            tv_phone.setText(str);
               imgbtnbgdail2.setVisibility(View.GONE);
               imgbtn_smsyd.setVisibility(View.GONE);
		} else {
		tv_phone.setText(ao.getCractMobile());
		}
		if (ao.getCractVirtualNum()==null){
	        tv_phoneduanhao.setText(str);
		    imgbtnbgdail.setVisibility(View.GONE);
		}else {
			tv_phoneduanhao.setText(ao.getCractVirtualNum());
		}
		if (ao.getCractOfficeNum()==null){
			tv_phoneguding.setText(str);	
			 imgbtnbgdail1.setVisibility(View.GONE);
		}else {
			tv_phoneguding.setText(ao.getCractOfficeNum());
		}
		// cractFullName holds the value that togetJson read from the JSON key "cractPost".
		if (ao.getCractFullName()==null){
			tv_workdetail.setText(str);
		} else  {
			tv_workdetail.setText(ao.getCractFullName());
		}
		if (ao.getCractEmail()==null){
			tv_emailvalue.setText(str);
		}else {
			tv_emailvalue.setText(ao.getCractEmail());
		}
     }
	}
	/*重写点击事件*/
	public void onClick(View v) {
		// Dispatches on the view id. ACTION_DIAL opens the dialer with the number filled in and
		// does not place the call.
		Intent intent=new Intent();
		int id=v.getId();
		/* 固定电话*/
		if (id == R.id.imgbtn_dail1) {
			intent.setAction(Intent.ACTION_DIAL);  
	         intent.setData(Uri.parse("tel:"+ao.getCractOfficeNum()));  
	         startActivity(intent); 
		
		} else if (id == R.id.imgbtn_dail) {/*虚拟号*/
			intent.setAction(Intent.ACTION_DIAL);  
	         intent.setData(Uri.parse("tel:"+ao.getCractVirtualNum()));  
	         startActivity(intent); 

		} else if (id == R.id.imgbtn_dail2) {/*手机号*/
			intent.setAction(Intent.ACTION_DIAL);  
	         intent.setData(Uri.parse("tel:"+ao.getCractMobile()));  
	         startActivity(intent); 

		/*发短信*/	
		} else if (id == R.id.imgbtn_smsyd) {
			// The smsto URI opens a messaging app addressed to the mobile number.
			Uri smsToUri = Uri.parse("smsto://" +ao.getCractMobile());  
			Intent sendIntent = new Intent(  
			Intent.ACTION_SENDTO, smsToUri);  
			startActivity(sendIntent);  

		} else if (id == R.id.imgbtn_sms) {
				Uri smsToUri = Uri.parse("smsto://" +ao.getCractMobile());  
				Intent sendIntent = new Intent(  
				Intent.ACTION_SENDTO, smsToUri);  
				startActivity(sendIntent);  
			
		/*发邮箱*/	
		} else if (id == R.id.imgbtn_bgemail) {
			// The mail app is opened only when an email address was parsed.
			if (ao.getCractEmail()!= null) {

		        Uri uri = Uri.parse("mailto:" + ao.getCractEmail());    
		        Intent intent2 = new Intent(Intent.ACTION_SENDTO, uri);  
		        startActivity(intent2);
			}
		} else if (id == R.id.Btn_Back06) {// 返回
			finish();
		}
	}

	/* 解析json
	 * */
	//接收到的整个封装地址----- 》展示到Detailed页面
	public ActAndXiHUOrg togetJson(String strJson){
		// Returns a filled object only when "success" is true; any exception, such as input that
		// is not JSON or a missing "records" key, is caught and gives null. The optional fields
		// use getString, which throws when a key is absent and so makes the whole parse return
		// null. Only cractCode is checked with has first.
		boolean ll;
				try {
					JSONObject job=new JSONObject(strJson);
					ll=job.getBoolean("success");
					if (ll){
						ActAndXiHUOrg org = new ActAndXiHUOrg();
							JSONObject jb = job.getJSONObject("records");
							org.setCractName(jb.getString("cractName"));
							// org.json's getString turns a JSON null into the text "null". For
							// example, "cractPost":null leaves cractFullName unset, and setText
							// then shows the placeholder.
							if (!jb.getString("cractPost").equals("null")) {
								org.setCractFullName(jb.getString("cractPost"));
							}
							if (!jb.getString("cractMobile").equals("null")) {
								org.setCractMobile(jb.getString("cractMobile"));
							}
							if (!jb.getString("cractVirtualNum").equals("null")) {
								org.setCractVirtualNum(jb.getString("cractVirtualNum"));
							}
							if (!jb.getString("cractEmail").equals("null")) {
								org.setCractEmail(jb.getString("cractEmail"));
							}
							if (!jb.getString("cractOfficeNum").equals("null")) {
								org.setCractOfficeNum(jb.getString("cractOfficeNum"));
							}
							if (!jb.getString("relevanceOrgPath").equals("null")) {
								org.setRelevanceOrgPath(jb.getString("relevanceOrgPath"));
							}
							if(jb.has("cractCode")){
								org.setCractCode(jb.getString("cractCode"));
							}
							return org;
					}
				}catch (Exception e) {
					e.printStackTrace();
			}

		return null;	
	}
	/*展示到detailed联系人所属机构*/
	class MyArrayAdapter extends BaseAdapter {

		/**
		 * Holds the department path segments; each array element becomes one row.
		 */
		String[] str;
		Context context;

		

		public MyArrayAdapter(String[] str, Context context) {
			this.str = str;
			this.context = context;
		}

		@Override
		public int getCount() {
			return str.length;
		}

		@Override
		public Object getItem(int postion) {
			return str[postion];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			// A recycled convertView is reused, and only its text1 label is reset for the new
			// position.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.detailed_item_xihu, null);
			} else {
				convertView = convertView;
			}
			TextView text =  (TextView) convertView.findViewById(R.id.text1);
			if (position == 0){
				text.setText(str[position]);
			}else{
				text.setText(""+str[position]);
			}
			return convertView;
		}
	}
}
