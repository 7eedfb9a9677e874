/*
 * Shows one contact's detail page, looked up by the "Uuid" intent extra. getDetail fetches the
 * record on a worker thread into cractInfo and posts message 1, and UiHandler then fills the views
 * and decides whether this is the signed-in user's own profile. From the page the user can chat,
 * send an SMS or dial, and on their own profile can also open a vCard QR image, favorites and
 * sign-out. Changing the avatar runs as a chain: gallery or camera, then crop (request 3), then a
 * local save, then a FileService upload, then a "ServiceHead" broadcast of type 1, then
 * setAvatar's server call, and finally message 2.
 */
package com.lorvinia.mainfun.detail;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.mainfun.msg.activity.GroupFileActivity;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.mainfun.unlock.MainActivity;
import com.lorvinia.mainfun.unlock.ShareUtils;
import com.lorvinia.model.ActAndXiHUOrg;
import com.lorvinia.service.FileService;
import com.lorvinia.util.FileAndImgManage;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.view.RoundImageView;
import com.lorvinia.view.WiperSwitch;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

@SuppressLint({ "ClickableViewAccessibility", "NewApi", "DefaultLocale" })
public class PersonalInfoActivity extends TCComActivity implements
		View.OnClickListener, WiperSwitch.OnChangedListener {

	TextView tvName;
	TextView tvPhone;
	TextView tvMoblie;
	TextView tvEmail;
	TextView tvPost;
	TextView tvQM;
	TextView tvDh;
	ImageView ivDh;
	ImageView ivSj;
	ImageView ivDh2;
	View vsssfgx;
	RelativeLayout layoutSSS;
	RelativeLayout layoutscj, layoutDh1;
	View vscjfgx, vfxg;
	RelativeLayout layoutQR, layoutDh, layoutSj, layoutSignOut;
	ImageView gxqm3;
	UiHandler uiHandler;
	RoundImageView headimg;
	WiperSwitch wiperSwitch;
	recivesmg recives;
	JsonUtile jsonUtile;
	FileAndImgManage fileAndImgManage;
	ActAndXiHUOrg cractInfo;
	// action holds the detail endpoint built in getDetail; uuid is the contact id from the intent,
	// used as the cractUuid query value, as the avatarid sent by setAvatar and as the local head
	// file name.
	String action = "", uuid;
	LinearLayout chatLayout, smsLayout, dialLayout;
	TextView tvPz, tvXc, tvQx;
	File tempFile;
	ProgressDialog progressDialog;
	ProgressBar pbHead;
	ImageView back;
	LinearLayout layoutUserInfoFootMenus;
	StringBuffer vCardText;
	String cractCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		recives = new recivesmg();
		wiperSwitch = (WiperSwitch) this.findViewById(R.id.wiperSwitch);
		wiperSwitch.setOnChangedListener(this);
		chatLayout = (LinearLayout) this.findViewById(R.id.xx);
		chatLayout.setOnClickListener(this);
		smsLayout = (LinearLayout) this.findViewById(R.id.dx);
		smsLayout.setOnClickListener(this);
		dialLayout = (LinearLayout) this.findViewById(R.id.dh);
		dialLayout.setOnClickListener(this);
		uiHandler = new UiHandler();
		tvPhone = (TextView) this.findViewById(R.id.tvPhone);
		tvMoblie = (TextView) this.findViewById(R.id.tvMoblie);
		tvEmail = (TextView) this.findViewById(R.id.tvEmail);
		tvPost = (TextView) this.findViewById(R.id.tvPost);
		tvQM = (TextView) this.findViewById(R.id.tvQM);
		tvName = (TextView) this.findViewById(R.id.tvName);
		tvDh = (TextView) this.findViewById(R.id.tvDh);
		layoutSSS = (RelativeLayout) this.findViewById(R.id.layoutSSS);
		layoutDh1 = (RelativeLayout) this.findViewById(R.id.layoutDh1);
		layoutDh1.setOnClickListener(this);
		vsssfgx = (View) this.findViewById(R.id.vsssfgx);
		vfxg = (View) this.findViewById(R.id.vfxg);
		layoutQR = (RelativeLayout) this.findViewById(R.id.layoutQR);
		layoutQR.setOnClickListener(this);
		layoutDh = (RelativeLayout) this.findViewById(R.id.layoutDh);
		layoutDh.setOnClickListener(this);
		layoutSj = (RelativeLayout) this.findViewById(R.id.layoutSj);
		layoutSj.setOnClickListener(this);
		layoutscj = (RelativeLayout) this.findViewById(R.id.layoutscj);
		layoutscj.setOnClickListener(this);
		vscjfgx = (View) this.findViewById(R.id.vscjfgx);
		layoutSignOut = (RelativeLayout) this.findViewById(R.id.layoutSignOut);
		layoutSignOut.setOnClickListener(this);
		back = (ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(this);
		ivDh = (ImageView) this.findViewById(R.id.ivDh);
		ivSj = (ImageView) this.findViewById(R.id.ivSj);
		gxqm3 = (ImageView) this.findViewById(R.id.gxqm3);
		ivDh2 = (ImageView) this.findViewById(R.id.ivDh2);
		headimg = (RoundImageView) this.findViewById(R.id.headimg);
		headimg.setOnClickListener(this);
		layoutUserInfoFootMenus = (LinearLayout) this
				.findViewById(R.id.layoutUserInfoFootMenus);
		tvPz = (TextView) this.findViewById(R.id.tvPz);
		tvPz.setOnClickListener(this);
		tvXc = (TextView) this.findViewById(R.id.tvXc);
		tvXc.setOnClickListener(this);
		tvQx = (TextView) this.findViewById(R.id.tvQx);
		tvQx.setOnClickListener(this);
		pbHead = (ProgressBar) this.findViewById(R.id.pbHead);
		// Read before getDetail runs, because the request URL is built from it.
		uuid = (String) this.getIntent().getSerializableExtra("Uuid");
		jsonUtile = new JsonUtile(this);
		fileAndImgManage = new FileAndImgManage(this);
		getDetail();
		// The switch only mirrors the stored lock flag here; user changes go through OnChanged.
		if (!ShareUtils.getIsLock(this)) { // 程序锁off
			wiperSwitch.setChecked(false);
		} else {
			wiperSwitch.setChecked(true);
		}
	}

	// Registers the uploaded avatar with the server, using cractCode as userid and uuid as
	// avatarid. cractCode is empty until message 1 has been handled, so this is only useful after
	// the details have loaded. An empty response posts obj "0" and anything else posts "1"; case 2
	// of UiHandler turns these into the failure toast or a silent success.
	private void setAvatar() {
		final String url = TCHttpUrlUtil.SETACATAR + "&userid="
				+ cractCode.toLowerCase() + "&avatarid=" + uuid;
		// The network call runs off the main thread, and only the Handler message touches views.
		new Thread() {
			public void run() {
				TCHttpUtil http = new TCHttpUtil();
				String json = http.httpGet(url);
				Message msg = new Message();
				msg.what = 2;
				if (json.equals("")) {
					msg.obj = "0";
				} else {
					msg.obj = "1";
				}
				uiHandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 获取详细信息
	 */
	private void getDetail() {
		// getAreaPhoneBookDetailUrl is inherited; its result becomes the base of the POST URL, for
		// example base + "?cractUuid=" + uuid.
		action = getAreaPhoneBookDetailUrl();
		// 进度框
		new ProgressDialog(this);
		// 打开加载进度条
		progressDialog = ProgressDialog.show(this, "",
				getResourcesString(R.string.xlistview_header_hint_loading));
		final String str = action + "?cractUuid=" + uuid;
		new Thread() {
			public void run() {
				TCHttpUtil http = new TCHttpUtil();
				String json = http.httpPost(str);
				// cractInfo is written on this worker thread and only read by the UI after message
				// 1 arrives, so views never see a half-set value through this path.
				cractInfo = jsonUtile.togetJson(json);
				Message msg = new Message();
				msg.what = 1;
				uiHandler.sendMessage(msg);
			};
		}.start();
	}

	// Turning the switch on does not write the lock flag here; it only opens the unlock
	// MainActivity when the stored flag is currently off. Turning it off clears the flag at once.
	public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
		wiperSwitch.setChecked(checkState);
		if (checkState) {// 打开程序锁
			if (!ShareUtils.getIsLock(this)) {
				startActivity(new Intent(this, MainActivity.class));
			}
		} else { // 关闭程序锁
			ShareUtils.setIsLock(this, false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.personal_info, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each contact action checks cractInfo because the fetch may still be running; until
		// message 1 is handled, taps on these rows do nothing.
		if (id == R.id.xx && cractInfo != null) {// 消息
			// The three tabs act as a single selection: the tapped one gets the grxq_y background
			// and the other two get grxq_n.
			chatLayout.setBackgroundResource(R.mipmap.grxq_y);
			smsLayout.setBackgroundResource(R.mipmap.grxq_n);
			dialLayout.setBackgroundResource(R.mipmap.grxq_n);
			Intent in = new Intent(this, ToChatActivity.class);
			// 配置聊天对象完整userid,用户名字
			in.putExtra("friendName1", cractInfo.getCractCode() + "@gsqzf");
			in.putExtra("receiveName", cractInfo.getCractName());
			startActivity(in);
		} else if (id == R.id.dx && cractInfo != null) {// 短信
			smsLayout.setBackgroundResource(R.mipmap.grxq_y);
			chatLayout.setBackgroundResource(R.mipmap.grxq_n);
			dialLayout.setBackgroundResource(R.mipmap.grxq_n);
			if (cractInfo.getCractMobile() != null) {
				if (!cractInfo.getCractMobile().equals("")) {
					// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
					// mobile number, and a null or empty number shows a toast instead.
					Uri smsToUri = Uri.parse("smsto:"
							+ cractInfo.getCractMobile());
					Intent intent = new Intent(
							android.content.Intent.ACTION_SENDTO, smsToUri);
					startActivity(intent);
				} else {
					Toast.makeText(this,
							getResourcesString(R.string.tszwsjhwffsdx), 1)
							.show();
				}
			} else {
				Toast.makeText(this,
						getResourcesString(R.string.tszwsjhwffsdx), 1).show();
			}
		} else if (id == R.id.dh && cractInfo != null) {// 电话
			dialLayout.setBackgroundResource(R.mipmap.grxq_y);
			chatLayout.setBackgroundResource(R.mipmap.grxq_n);
			smsLayout.setBackgroundResource(R.mipmap.grxq_n);
			if (cractInfo.getCractMobile() != null) {
				if (!cractInfo.getCractMobile().equals("")) {
					Intent intent = new Intent();
					// ACTION_DIAL only fills the dialer with the number; the user still has to
					// place the call.
					intent.setAction("android.intent.action.DIAL");
					intent.setData(Uri
							.parse("tel:" + cractInfo.getCractMobile()));
					startActivity(intent);
				} else {
					Toast.makeText(this,
							getResourcesString(R.string.tszwsjh), 1).show();
				}
			} else {
				Toast.makeText(this,
						getResourcesString(R.string.tszwsjh), 1).show();
			}
		} else if (id == R.id.layoutQR && vCardText != null) { // 名片二维码
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://"
					+ fileAndImgManage.getQRPath(
							vCardText.toString(), cractInfo.getCractCode()
									+ "@gsqzf")), "image/*");
			startActivity(intent);
		} else if (id == R.id.layoutDh && cractInfo != null) { // 拨打办公电话
			if (cractInfo.getCractOfficeNum() != null) {
				if (!cractInfo.getCractOfficeNum().equals("")) {
					Intent intentd = new Intent();
					intentd.setAction("android.intent.action.DIAL");
					intentd.setData(Uri.parse("tel:"
							+ cractInfo.getCractOfficeNum()));
					startActivity(intentd);
				} else {
					Toast.makeText(this, getResourcesString(R.string.tszwdhh),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, getResourcesString(R.string.tszwdhh),
						Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.layoutDh1 && cractInfo != null) { // 拨打虚拟号码
			if (cractInfo.getCractVirtualNum() != null) {
				if (!cractInfo.getCractVirtualNum().equals("")) {
					Intent intentd = new Intent();
					intentd.setAction("android.intent.action.DIAL");
					intentd.setData(Uri.parse("tel:"
							+ cractInfo.getCractVirtualNum()));
					startActivity(intentd);
				}
			}
		} else if (id == R.id.layoutSj && cractInfo != null) { // 拨打手机
			if ((cractInfo.getCractMobile() != null)
					&& (!cractInfo.getCractMobile().equals(""))) {
				Intent intentd = new Intent();
				intentd.setAction("android.intent.action.DIAL");
				intentd.setData(Uri.parse("tel:"
						+ cractInfo.getCractMobile()));
				startActivity(intentd);
			}
		} else if (id == R.id.headimg) { // 修改头像
			// sendUserId is inherited; the avatar menu only opens when it contains this contact's
			// lowercased code.
			if (sendUserId.contains(cractCode)) {
				layoutUserInfoFootMenus.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.back) { // 关闭界面
			this.finish();
		} else if (id == R.id.tvQx) { // 取消(修改头像)
			layoutUserInfoFootMenus.setVisibility(View.GONE);
		} else if (id == R.id.tvPz) { // 拍照(修改头像)
			Intent _intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定调用相机拍照后照片的储存路径
			UUID uuid = UUID.randomUUID();
			// The camera writes into this file in the external storage root, and request code 2
			// makes onActivityResult crop it.
			tempFile = new File(Environment.getExternalStorageDirectory(), uuid
					.toString() + "jpg");
			Uri uri = Uri.fromFile(tempFile);
			_intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(_intent, 2);
		} else if (id == R.id.tvXc) { // 相册(修改头像)
			 Intent intent2 = new Intent(Intent.ACTION_PICK); 
			 intent2.setType("image/*"); 
			 // Request code 1 sends the picked image's Uri to crop.
			 startActivityForResult(intent2, 1);
		} else if (id == R.id.layoutSignOut) { // 注销当前用户
			ShareUtils.setIsLock(this, false);
			// Result code 3 hands the original intent back to the caller, which is left to carry
			// out the sign-out; the lock flag is cleared first.
			setResult(3, getIntent());
			this.finish();
		} else if (id == R.id.layoutscj) { // 收藏(个人信息)
			Intent intent3 = new Intent();
			intent3.setClass(this, GroupFileActivity.class);
			// GroupFileActivity is opened with this extra value to show the personal favorites
			// list.
			intent3.putExtra("groupOrfavorite", "favoritePersonallInfo");
			this.startActivity(intent3);
		}
	};

	// Starts the system crop screen at a 1:1 ratio, producing a 150x150 JPEG. Because return-data
	// is true, the cropped Bitmap comes back in the "data" extra, which request code 3 reads.
	private void crop(Uri uri) {
		// 构建移动到裁剪界面的intent,设置内容为图片和类型为图片类型
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 开启裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 关闭人脸识别
		intent.putExtra("return-data", true);
		// 启动移动到裁剪界面并返回数据处理
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request codes chain together: 1 (gallery) and 2 (camera) both lead to crop, and 3
		// handles the crop result.
		if (requestCode == 1) {// 相册选取
			if (data != null) {
				// 得到图片的Uri
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == 2) {// 拍照
			crop(Uri.fromFile(tempFile));
		} else if (requestCode == 3) {// 裁剪图片
			if (data != null) {
				// The progress bar stays visible until a "ServiceHead" broadcast or message 2
				// hides it.
				pbHead.setVisibility(View.VISIBLE);
				// 取得裁剪后的图片
				Bitmap bmap = (Bitmap) data.getParcelableExtra("data");
				headimg.setImageBitmap(bmap);
				FileAndImgManage fi = new FileAndImgManage(PersonalInfoActivity.this);
				String hPath = fi.getTypePath(FileAndImgManage.Type.HEADPORTRAIT);
				// The old head file for this uuid is deleted first, so getHeadPath writes a fresh
				// copy under the same name.
				File f = new File(hPath + "/" + uuid + ".jpg");
				if (f.exists()) {
					f.delete();
				}
				String headPath = fi.getHeadPath(uuid + ".jpg",
						bmap);
				// An empty path from getHeadPath skips the upload. Otherwise FileService uploads
				// the file, and its "ServiceHead" broadcast drives the next step.
				if (!headPath.equals("")) {
					Intent intent = new Intent(PersonalInfoActivity.this, FileService.class);
					intent.putExtra("filePath", headPath);
					intent.putExtra("fileType", "uploadHead");
					intent.putExtra("mapIndex", 0);
					startService(intent);
				}
			}
			// tempFile is only set on the camera path and is null after a gallery pick, so the
			// catch also absorbs the resulting exception.
			try {
				tempFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// The receiver is registered in onResume and unregistered in onPause, so upload broadcasts
		// sent while the page is paused are not delivered here.
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("ServiceHead");
		this.registerReceiver(recives, intentFilter2);
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(recives);
		super.onPause();
	}

	// Handles FileService's "ServiceHead" broadcasts by their "type" extra: "1" registers the
	// uploaded avatar through setAvatar, "2" shows a downloaded head image, and any other value
	// reports an upload failure and hides the progress bar.
	public class recivesmg extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
			String p = intent.getStringExtra("type");
			Log.d("Personaprogress", p);
			if (p.equals("1")) {// 上传头像
				setAvatar();
			} else if (p.equals("2")) {// 下载头像(设置头像)
				String headDir = fileAndImgManage
						.getTypePath(FileAndImgManage.Type.HEADPORTRAIT);
				// fileName comes from the broadcast, so the joined path is checked against the
				// head directory before it is decoded.
				String path = headDir + "/" + intent.getStringExtra("fileName");
				if (!isInsideDir(headDir, path)) {
					return;
				}
				Bitmap b = BitmapFactory.decodeFile(path);
				headimg.setImageBitmap(b);
			} else {
				Toast.makeText(PersonalInfoActivity.this,
						getResourcesString(R.string.tstxscsb), 1).show();
				pbHead.setVisibility(View.GONE);
			}
		}

		/**
		 * Both paths are made canonical, which resolves ".." and links, before the prefix test.
		 * For example, dir "/x/head" with fileName "../a.jpg" resolves to "/x/a.jpg", which does
		 * not start with "/x/head/", so the result is false. The trailing separator stops
		 * "/x/headOther/a.jpg" from matching "/x/head". An IOException also returns false.
		 */
		private boolean isInsideDir(String dir, String path) {
			try {
				String basePath = new File(dir + "/").getCanonicalPath();
				if (!basePath.endsWith(File.separator)) {
					basePath += File.separator;
				}
				return new File(path).getCanonicalPath().startsWith(basePath);
			} catch (IOException e) {
				return false;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	class UiHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				if (cractInfo != null) {
					tvName.setText(cractInfo.getCractName() == null ? ""
							: cractInfo.getCractName());
					// The number icon is hidden when the number is null or empty; otherwise the
					// number is shown.
					if (cractInfo.getCractOfficeNum() == null) {
						ivDh.setVisibility(View.GONE);
					} else {
						if (cractInfo.getCractOfficeNum().equals("")) {
							ivDh.setVisibility(View.GONE);
						} else {
							tvPhone.setText(cractInfo.getCractOfficeNum());
						}
					}
					if (cractInfo.getCractMobile() == null) {
						ivSj.setVisibility(View.GONE);
					} else {
						if (cractInfo.getCractMobile().equals("")) {
							ivSj.setVisibility(View.GONE);
						} else {
							tvMoblie.setText(cractInfo.getCractMobile());
						}
					}

					if (cractInfo.getCractVirtualNum() == null) {
						ivDh2.setVisibility(View.GONE);
					} else {
						if (cractInfo.getCractVirtualNum().equals("")) {
							ivDh2.setVisibility(View.GONE);
						} else {
							tvDh.setText(cractInfo.getCractVirtualNum());
						}
					}
					// cractCode is lowercased once here and then used by setAvatar, by the
					// avatar-menu check in onClick and by getAvatar.
					cractCode = cractInfo.getCractCode().toLowerCase();
					tvEmail
							.setText(cractInfo.getCractEmail() == null ? ""
									: cractInfo.getCractEmail());
					tvPost.setText(cractInfo.getCractFullName() == null ? ""
							: cractInfo.getCractFullName());
					// 头像Service
					getAvatar(jsonUtile, uiHandler, cractCode);
					// A profile counts as the user's own when sendUserId is empty or contains the
					// lowercased code. The non-short-circuit | still works because getCractCode
					// was already dereferenced above.
					if (sendUserId.equals("") | sendUserId.contains(cractInfo.getCractCode().toLowerCase())) { // 自己的二维码
						FileAndImgManage f = new FileAndImgManage(
								PersonalInfoActivity.this);
						vCardText = new StringBuffer();
						vCardText.append("BEGIN:VCARD\nVERSION:2.1");
						// 姓名
						String name = cractInfo.getCractName() == null ? "" : cractInfo.getCractName();
						// The name is split after its first character into the N field, for
						// example "ABC" gives "N:A;BC" and an empty name gives "N:;". Math.min
						// keeps substring in range for empty names.
						vCardText
								.append("\nN:")
								.append(name.substring(0, Math.min(1, name.length())))
								.append(";")
								.append(name.substring(Math.min(1, name.length())));
						// 职称
						vCardText
								.append("\nTITLE:")
								.append(cractInfo.getCractFullName() == null ? ""
										: cractInfo.getCractFullName());
						// 工作电话
						vCardText
								.append("\nTEL;WORK;VOICE:")
								.append(cractInfo.getCractOfficeNum() == null ? ""
										: cractInfo.getCractOfficeNum());
						// 移动电话
						vCardText.append("\nTEL;CELL;VOICE:")
								.append(cractInfo.getCractMobile() == null ? ""
										: cractInfo.getCractMobile());
						// 邮箱
						vCardText
								.append("\nEMAIL;PREF;INTERNET:")
								.append(cractInfo.getCractEmail() == null ? ""
										: cractInfo.getCractEmail());
						vCardText.append("\nUSERID:")
								.append(cractInfo.getCractCode() == null ? ""
										: cractInfo.getCractCode());
						vCardText.append("\nEND:VCARD");
						// createImage is given the vCard text and an id: code + "@gsqzf" when
						// sendUserId is empty, otherwise sendUserId. onClick later asks getQRPath
						// with the code + "@gsqzf" form.
						f.createImage(vCardText.toString(),
								sendUserId.equals("") ? cractInfo.getCractCode()
										+ "@gsqzf" : sendUserId);
					}else{
						vfxg.setVisibility(View.GONE);
						layoutQR.setVisibility(View.GONE);
						layoutSignOut.setVisibility(View.GONE);
					}
					Log.d("PersonallnfoActivity",
							sendUserId
									+ "_____"
									+ cractInfo.getCractCode().toLowerCase());
					// 收藏
					if (sendUserId.equals("") | sendUserId.contains(cractInfo.getCractCode().toLowerCase())) { // 自己的收藏
						layoutSSS.setVisibility(View.VISIBLE);
						vsssfgx.setVisibility(View.VISIBLE);
						layoutscj.setVisibility(View.VISIBLE);
						vscjfgx.setVisibility(View.VISIBLE);
					} else {
						layoutSSS.setVisibility(View.GONE);
						vsssfgx.setVisibility(View.GONE);
						layoutscj.setVisibility(View.GONE);
						vscjfgx.setVisibility(View.GONE);
					}
					
					progressDialog.dismiss();
				} else {
					progressDialog.dismiss();
				}
				break;

			case 2:// 判断上传头像
				// msg.obj comes from setAvatar as "1" on a non-empty response or "0" otherwise;
				// anything but "1" shows the failure toast.
				boolean bool = msg.obj.toString().equals("1") ? true : false;
				if (msg.obj.toString().contains("false") | !bool) {
					Toast.makeText(PersonalInfoActivity.this,
							getResourcesString(R.string.tstxscsb), 1).show();
					pbHead.setVisibility(View.GONE);
				} else {
					pbHead.setVisibility(View.GONE);
				}
				break;
			case 3:// 获取头像
				// msg.obj is an avatar id. If getHeadSKCPath returns a non-empty path, that file
				// is decoded; otherwise ImageLoader loads DOWNLOADURL + id + ".jpg" into headimg.
				String path = fileAndImgManage
						.getHeadSKCPath(msg.obj + ".jpg");
				if (!path.equals("")) {
					Bitmap b = BitmapFactory.decodeFile(path);
					headimg.setImageBitmap(b);
				} else {
					ImageLoader.getInstance().displayImage(
							TCHttpUrlUtil.DOWNLOADURL + msg.obj + ".jpg",
							headimg);
				}
				break;
			default:
				break;
			}
		}
	}
}
