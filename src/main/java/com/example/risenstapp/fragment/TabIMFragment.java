/*
 * Shows a chat-style message list whose field names, URLs and menus all come from a JSON
 * configuration parsed into ConfigModel. getFromDate loads the list from the configured
 * data-source URL and, after each successful load, schedules one more load 60 seconds later until
 * the fragment is destroyed. Text is sent by filling placeholders in a configured send URL. Photos
 * and files go through MyHandler message 3, which posts a send request and, once it succeeds,
 * uploads the file as a multipart POST on a background thread that reports back with message 1 or
 * 2. Receivers registered in onAttach and unregistered in onDetach deliver upload paths, download
 * progress and refresh requests.
 */
package com.example.risenstapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.activity.FileUpLoadActivity;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.model.HeadMenusModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.DownLoadFile;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvinia.util.CrameUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

/**
 * The lint suppression covers the constructor that takes arguments. The raw model JSON is also
 * stored in the arguments, so an instance recreated through the no-argument constructor can parse
 * it again in onCreate.
 */
@SuppressLint("ValidFragment")
public class TabIMFragment extends Fragment implements View.OnClickListener {
	/**
	 * Parsed configuration read by every binding and request. Component 0 of formView names the
	 * fields used to display rows, and component 1 supplies the send URL and its placeholder id.
	 */
	ConfigModel model;
	EditText edtIMContent;
	Button btnSendMsg;
	Adapter adapter;
	/**
	 * Latest parsed list, replaced on each successful load. Its data field is a list of maps keyed
	 * by the configured field names, and the Adapter reads it directly.
	 */
	FromListData data;

	public TabIMFragment(String m) {
		// Parsing here makes model available immediately, and keeping the same string in the
		// arguments lets onCreate parse it again after recreation.
		model = new Gson().fromJson(m, ConfigModel.class);
		Bundle arguments = new Bundle();
		arguments.putString("modelJson", m);
		setArguments(arguments);
	}

	/** Used by the system when it recreates the fragment: the model comes back from the arguments. */
	public TabIMFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// model is null only when the no-argument constructor ran, so the JSON must come from the
		// "modelJson" argument.
		if (model == null) {
			model = new Gson().fromJson(getArguments().getString("modelJson"), ConfigModel.class);
		}
	}

	XListView xListView;
	/**
	 * Used only for the delayed polling runnable, so pollingMsgList can clear it without touching
	 * MyHandler's messages.
	 */
	Handler handler;
	Timer timer;
	MyHandler myhandler;
	CrameUtils crameUtils;
	DownLoadFile dlf;
	public static TabIMFragment newInstance(String m) {
		TabIMFragment fragment = new TabIMFragment(m);
		return fragment;
	}

	/**
	 * Attachment panel. Clicking slectfile shows it, and any edit to the input or a successful
	 * upload hides it again.
	 */
	LinearLayout layoutFoot, layoutTK, layoutPZ, layoutWJ;// 图库，拍照，文件
	ImageView slectfile;
	// 弹出菜单
	PopupWindow pw;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is stored because the long-click popup is anchored to it with
		// showAtLocation.
		view = inflater.inflate(R.layout.fragment_tab_im, container, false);
		actionUtil = new ActionUtil(getActivity());
		xListView = (XListView) view.findViewById(R.id.xListView);
		edtIMContent = (EditText) view.findViewById(R.id.edtIMContent);
		// The watcher uses btnSendMsg and slectfile, which are assigned below. That works because
		// onTextChanged fires only on later edits. Non-blank text shows the send button and hides
		// the attachment icon, blank text does the reverse, and every edit hides the attachment
		// panel.
		edtIMContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!s.toString().trim().equals("")) {
					// Changes visibility only on the switch from blank to non-blank, so each
					// further keystroke leaves the views as they are.
					if (btnSendMsg.getVisibility() == View.GONE) {
						btnSendMsg.setVisibility(View.VISIBLE);
						slectfile.setVisibility(View.GONE);
					}
				} else {
					btnSendMsg.setVisibility(View.GONE);
					slectfile.setVisibility(View.VISIBLE);
				}
				layoutFoot.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		btnSendMsg = (Button) view.findViewById(R.id.btnSendMsg);
		btnSendMsg.setOnClickListener(this);
		layoutFoot = (LinearLayout) view.findViewById(R.id.layoutFoot);
		layoutTK = (LinearLayout) view.findViewById(R.id.layoutTK);
		layoutTK.setOnClickListener(this);
		layoutPZ = (LinearLayout) view.findViewById(R.id.layoutPZ);
		layoutPZ.setOnClickListener(this);
		layoutWJ = (LinearLayout) view.findViewById(R.id.layoutWJ);
		layoutWJ.setOnClickListener(this);
		slectfile = (ImageView) view.findViewById(R.id.slectfile);
		slectfile.setOnClickListener(this);
		adapter = new Adapter();
		xListView.setAdapter(adapter);

		// Both pull gestures are off. The list is reloaded only by polling, sending, uploading and
		// the refresh broadcast.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);

		handler = new Handler();
		myhandler = new MyHandler();
		crameUtils = new CrameUtils();
		dlf = new DownLoadFile(getActivity());
		// Must run after handler and adapter are created, because the response callback uses both.
		getFromDate();
		return view;
	}

	UploadBroadcastReceiver ubr;
	DownloadBroadCastRecriver drb;
	FreshBroadcastReceiver fbr;

	@Override
	public void onAttach(Activity activity) {
		// Three receivers are registered on the host activity, and their action strings must match
		// whoever broadcasts them. onDetach unregisters these same three instances.
		ubr = new UploadBroadcastReceiver();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.uploadFile");
		activity.registerReceiver(ubr, intentfilter);

		drb = new DownloadBroadCastRecriver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.download");
		activity.registerReceiver(drb, filter);

		fbr = new FreshBroadcastReceiver();
		IntentFilter filterfrs = new IntentFilter();
		filterfrs.addAction("com.updatemsg");
		activity.registerReceiver(fbr, filterfrs);
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.unregisterReceiver(ubr);
			activity.unregisterReceiver(drb);
			activity.unregisterReceiver(fbr);
		}
		super.onDetach();
	}

	/**
	 * Resolves the configured ds_Main URL through getHttpUrl and requests it. On success it
	 * replaces data, refreshes and scrolls the list, and schedules the next poll. When parsing
	 * gives null, a toast is shown and no poll is scheduled, so polling stops until a send, upload
	 * or refresh broadcast calls this again.
	 */
	public void getFromDate() {
		final String url = ((BaseActivity) getActivity()).getHttpUrl(model.viewData.ds_Main.url);
		new StringRequestUtil(getActivity(), url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("- -","- - - - - - - - - - - - - - - - - -");
				// The loading dialog is a static shared through StringRequestUtil, so it is closed
				// here even though this callback did not create it.
				if (StringRequestUtil.dialog != null) {
					StringRequestUtil.dialog.dismiss();
				}
				data = (FromListData) AnalyseJsonUtil.AnalyseJson(url, response, getActivity(), "FromListData");	
				if (data == null) {
					((BaseActivity) getActivity()).toast("数据读取错误");
				} else {
					adapter.notifyDataSetChanged();
					// Stacking from the bottom keeps the newest messages at the lower edge as rows
					// are added.
					xListView.setStackFromBottom(true);
					xListView.setSelection(xListView.getBottom());
					// 每隔60s拉取一次消息
					pollingMsgList();
				}
			}
		});
	}

	private void pollingMsgList() {
		// Clearing pending callbacks first means that however often getFromDate succeeds, through
		// sends, uploads and broadcasts, at most one poll is waiting at a time.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// isout is set in onDestroy. A poll that comes due after that loads nothing and
				// therefore schedules no further poll.
				if (!isout) {
					getFromDate();
				}
			}
		}, 60 * 1000);
	}

	boolean isout = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		isout = true;
	}

	/**
	 * 发送数据
	 */
	private void sendDate() {
		// The checks run in order: blank input, then missing components, then fewer than two
		// components, because the send URL is read from index 1.
		if (edtIMContent.getText().toString().trim().length() == 0) {
			((BaseActivity) getActivity()).toast("不能发送空消息");
		} else if (model.viewDesign.body.formView.components == null) {
			((BaseActivity) getActivity()).toast("信息配置错误");
		} else if (model.viewDesign.body.formView.components.size() < 2) {
			((BaseActivity) getActivity()).toast("信息配置错误");
		} else {
			String url = "";
			try {
				// Example: sendUrl "s?c=this.msg&t=this.sendMsgType", component id "msg" and text
				// "hi there" give "s?c=hi+there&t=0". Type "0" marks text, while MyHandler puts
				// "1" for photos and "2" for files.
				url = model.viewDesign.body.formView.components.get(1).sendUrl
						.replace("this." + model.viewDesign.body.formView.components.get(1).id,
								URLEncoder.encode(edtIMContent.getText().toString(), "UTF-8"))
						.replace("this.sendMsgType", "0");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support, so this branch, which would
				// leave url empty, does not run in practice.
				e.printStackTrace();
			}
			url = ((BaseActivity) getActivity()).getHttpUrl(url);
			new StringRequestUtil(getActivity(), url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					if (StringRequestUtil.dialog != null) {
						StringRequestUtil.dialog.dismiss();
					}
					// Clearing the text also triggers the watcher, which swaps the send button
					// back to the attachment icon.
					edtIMContent.setText("");
					getFromDate();
				}
			}, "正在发送,请稍候...");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSendMsg) {
			sendDate();
		} else if (v.getId() == R.id.slectfile) {
			// Only opens the panel. It closes through a text edit or MyHandler message 1.
			if (layoutFoot.getVisibility() == View.GONE) {
				layoutFoot.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.layoutTK) {
			crameUtils.album(this);
		} else if (v.getId() == R.id.layoutPZ) {
			crameUtils.camera(this);
		} else if (v.getId() == R.id.layoutWJ) {
			// Starts the file screen only. A chosen file reaches this fragment as a path through
			// UploadBroadcastReceiver.
			Intent intent = new Intent();
			intent.setClass(getActivity(), FileUpLoadActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 4 brings back a content Uri, which getPath turns into a file path. Request 2
		// carries no data, so the path is read from crameUtils.saveFile instead. Both are sent as
		// "path&&&1": MyHandler splits on "&&&", and the "1" becomes sendMsgType.
		if (requestCode == 4 && resultCode == Activity.RESULT_OK && data != null) {
			Uri originalUri = data.getData();
			String dataPath = crameUtils.getPath(getActivity(), originalUri);
			Message msg = new Message();
			msg.what = 3;//上传拍照或从图库选取的照片
			msg.obj = dataPath + "&&&1";
			myhandler.sendMessage(msg);
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			String savaPath = crameUtils.saveFile.getAbsolutePath();
			Message msg = new Message();
			msg.what = 3;//上传拍照或从图库选取的照片
			msg.obj = savaPath + "&&&1";
			myhandler.sendMessage(msg);
		}
	}

	/**
	 * Network I/O has to stay off the main thread, so the upload runs on a new Thread. The
	 * multipart body is built by hand: a savePath field, then a file part named risenUpload,
	 * streamed in 1024-byte chunks, then the closing boundary. The outcome reaches the main thread
	 * only through myhandler.
	 */
	private void uploadfile(final String dataPath, final String time) {

		new Thread() {

			@Override
			public void run() {
				super.run();
				try {

					URL url = new URL(MyApplication.UPLOADFILE);
					File targetFile = new File(dataPath);
					String BOUNDARY = "---------7d4a6d158c9"; // 边界标识
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoOutput(true);// 允许输出
					conn.setDoInput(true);
					conn.setUseCaches(false); // 不使用缓存
					conn.setRequestMethod("POST");
					conn.setRequestProperty("connection", "Keep-Alive");
					conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
					conn.setRequestProperty("Charsert", "UTF-8");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					conn.setReadTimeout(30000);
					conn.setConnectTimeout(30000);
					conn.connect();
					OutputStream out = new DataOutputStream(conn.getOutputStream());
					// The closing delimiter ends with "--", which marks the end of the whole
					// multipart body.
					byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();// 定义最后数据分隔线
					// time is the same timestring that MyHandler put into the message name. For
					// /x/photo.jpg and time T, the server path is "/T/photo.jpg" and the message
					// value is "T/photo.jpg".
					String s = "/" + time + "/" + targetFile.getName();
					String s1 = "Content-Disposition: form-data;name=\"risenUpload\";filename=\"" + targetFile.getName() + "\"\r\n";

					byte[] data = ("--" + BOUNDARY + "\r\n" + "Content-Disposition: form-data; name=\"savePath\"\r\n\r\n" + s + "\r\n"
							+ "--" + BOUNDARY + "\r\n" + s1 + "Content-Type:application/octet-stream\r\n\r\n").getBytes("UTF-8");
					out.write(data);
					// 包装字节数据输入流
					DataInputStream in = new DataInputStream(new FileInputStream(targetFile));
					int bytes = 0; // 定义读取为空标识
					byte[] bufferOut = new byte[1024]; // 定义最大数据缓存
					double uploadToal = 0; // 已上传总大小
					double fLength = targetFile.length(); // 文件总大小
					Long timestart = Calendar.getInstance().getTimeInMillis();
					// read returns -1 at end of file, and only the bytes actually read in each
					// pass are written, so a short last chunk is not padded.
					while ((bytes = in.read(bufferOut)) != -1) {// 如果读取不为空标识则继续执行循环进度条位置——>读取的数据——>个数
						out.write(bufferOut, 0, bytes); // 个数 开始写入字节，停留点：停留点+个数
						uploadToal += bytes; // 计算文件已上传大小

						double p = (uploadToal / fLength);
						DecimalFormat df = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));
						double d = Float.parseFloat(df.format(p));
						Long timeend = Calendar.getInstance().getTimeInMillis();
					}
					// Multipart requires a CRLF between the file content and the closing boundary
					// line.
					out.write("\r\n".getBytes()); // 多文件分界符
					in.close();
					out.write(end_data); // 写入数据分割线
					out.flush();
					out.close();
					// Reading the response code sends the request and waits for the reply. A 200
					// becomes message 1, and every other code, like any exception, becomes message
					// 2.
					if (conn.getResponseCode() == 500) {
						Message msg = new Message();
						msg.what = 2;
						myhandler.sendMessage(msg);
						return;
					}
					if (conn.getResponseCode() == 404) {
						Message msg = new Message();
						msg.what = 2;
						myhandler.sendMessage(msg);
						return;
					}
					if (conn.getResponseCode() == 200) {
						Message msg = new Message();
						msg.what = 1;
						myhandler.sendMessage(msg);
						return;
					}
					if (conn.getErrorStream() != null) {
						Message msg = new Message();
						msg.what = 2;
						myhandler.sendMessage(msg);
						return;
					}
					Message msg = new Message();
					msg.what = 2;
					myhandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					myhandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Created in onCreateView on the main thread, so handleMessage runs there and may touch views.
	 * what=1 means upload done, 2 means upload failed, and 3 starts an attachment with obj
	 * "path&&&type".
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				layoutFoot.setVisibility(View.GONE);
				if (StringRequestUtil.dialog != null) {
					StringRequestUtil.dialog.dismiss();
				}
				// After a successful upload the panel closes and the list reloads, so the new
				// attachment row shows its updated state.
				getFromDate();
				break;
			case 2:
				Toast.makeText(getActivity(), "上传失败", 1).show();
				break;
			case 3:
				String urlpic = "";

				Time t = new Time();
				t.setToNow(); // 取得系统时间。
				String year = String.valueOf(t.year);
				String month = String.valueOf(t.month);
				String monthDay = String.valueOf(t.monthDay);
				String hour = String.valueOf(t.hour);
				String minute = String.valueOf(t.minute);
				String second = String.valueOf(t.second);
				// Each field is padded to two digits. For example, hour 9, minute 5 and second 30
				// end the string in "090530", giving a fixed-width digit string.
				final String timestring = year + (month.length() < 2 ? "0" + month : month) + (monthDay.length() < 2 ? "0" + monthDay : monthDay)
						+ (hour.length() < 2 ? "0" + hour : hour) + (minute.length() < 2 ? "0" + minute : minute)
						+ (second.length() < 2 ? "0" + second : second);
				try {
					// The value put in place of component 1's id is the timestring plus the path's
					// last segment, including its slash. For /x/photo.jpg that is "T/photo.jpg",
					// encoded as "T%2Fphoto.jpg". The type after "&&&" fills sendMsgType.
					urlpic = model.viewDesign.body.formView.components.get(1).sendUrl
							.replace("this." + model.viewDesign.body.formView.components.get(1).id,
									URLEncoder.encode(timestring + msg.obj.toString().split("&&&")[0].substring(msg.obj.toString().split("&&&")[0].lastIndexOf("/")), "UTF-8"))
							.replace("this.sendMsgType", msg.obj.toString().split("&&&")[1]);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				final String path = msg.obj.toString().split("&&&")[0];
				urlpic = ((BaseActivity) getActivity()).getHttpUrl(urlpic);
				Log.e("sendfileurl", urlpic);
				// Volley calls a Response.Listener only on success, so the file is uploaded only
				// after the send request has succeeded.
				new StringRequestUtil(getActivity(), urlpic, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						uploadfile(path, timestring);
					}
				});
				break;

			default:
				break;
			}
		}
	}

	ActionUtil actionUtil;
	View view;

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Gives zero rows before the first successful load, or when the parsed list has no
			// data.
			return (data != null && data.data != null) ? data.data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A new row is inflated whenever the file type is "0", "1" or "2", replacing the recycled
		 * convertView, because six different layouts are mixed in one list.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final Map<String, String> map = data.data.get(position);
			String imType = "";
			// Config values such as "[ds.isOther]" are stripped to the key "isOther". If the row
			// has that key its value is used; otherwise the configured text itself is used. A
			// value containing "1" (for example "1" or "10") selects the layout_other rows, and
			// anything else selects the layout_my rows.
			if (map.containsKey(StringUtil.getString(model.viewDesign.body.formView.components.get(0).imType.replace("[", "").replace("]", "").replace("ds.", "")))) {
				imType = map.get(StringUtil.getString(model.viewDesign.body.formView.components.get(0).imType.replace("[", "").replace("]", "").replace("ds.", "")));
			} else {
				imType = model.viewDesign.body.formView.components.get(0).imType;
			}
			String fileType = model.viewDesign.body.formView.components.get(0).fileType.replace("[", "").replace("]", "").replace("ds.", "");
			// The row's file type picks the layout: "0" for text, "1" for picture and "2" for
			// file. The same value decides the bindings below.
			String fileType1 = map.get(fileType);
			if (imType.contains("1")) {
				if (fileType1.equals("0")) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_othermsg, null);
				} else if (fileType1.equals("1")) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_otherpic, null);
				} else if (fileType1.equals("2")) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_otherfile, null);
				}
			} else {
				if (fileType1.equals("0")) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_mymsg, null);
				} else if (fileType1.equals("1")) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_mypic, null);
				} else if (fileType1.equals("2")) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_myfile, null);
				}
			}
			// 用户名称

			TextView tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			// 信息内容
			TextView tvMsgContent = (TextView) convertView.findViewById(R.id.tvMsgContext);
			// 是否已读
			TextView tvIsRead = (TextView) convertView.findViewById(R.id.tvIsRead);
			// 发送时间
			TextView tvtime = (TextView) convertView.findViewById(R.id.tvtime);
			// 文件名称
			TextView namefile = (TextView) convertView.findViewById(R.id.namefile);
			// 缩略图
			ImageView imgfile = (ImageView) convertView.findViewById(R.id.imgfile);
			// 图片消息内容
			ImageView imgContext = (ImageView) convertView.findViewById(R.id.imgContext);

			// The time field is named with a "this." prefix rather than brackets, so only that
			// prefix is removed.
			String time = model.viewDesign.body.formView.components.get(0).topLable.replace("this.", "");
			tvtime.setText(map.get(time));
			String userName = model.viewDesign.body.formView.components.get(0).userName.replace("[", "").replace("]", "").replace("ds.", "");
			// As with the other configured fields, a key missing from the row shows the configured
			// text itself.
			if (map.containsKey(userName)) {
				tvUserName.setText(map.get(userName));
			} else {
				tvUserName.setText(userName);
			}
			// The long-click menu is built only when items are configured, and is attached only to
			// rows whose imType does not contain "1".
			final List<HeadMenusModel.LongClickMenus.Items> items = model.viewDesign.menus.longClickMenus.items;
			if (items != null && items.size() > 0) {
				final String itemid = map.get(StringUtil.getConfigKey(model.viewDesign.body.formView.components.get(0).itemId));
				View.OnLongClickListener olcl = new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						View contentview = LayoutInflater.from(getActivity()).inflate(R.layout.empty_dialog, null);
						// Each long click builds a new popup and overwrites pw, so cancel and
						// refresh dismiss only the newest one.
						pw = new PopupWindow(contentview);
						pw.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
						pw.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
						pw.setFocusable(true);
						pw.setBackgroundDrawable(new ColorDrawable(0000000000));
						LinearLayout dialoglayout = (LinearLayout) contentview.findViewById(R.id.dialoglayout);
						for (int i = 0; i < items.size(); i++) {
							final int x = i;
							Button b = new Button(getActivity());
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, 1, 0, 0);
							b.setLayoutParams(lp);
							b.setText(items.get(i).caption);
							b.setBackgroundColor(Color.parseColor("#ffffff"));
							b.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// "[this.itemId]" in the configured action is replaced with
									// this row's item id before the action is passed to
									// ActionUtil.
									actionUtil.setOnclick(items.get(x).onClick.replace("[this.itemId]", itemid), null, null, null, null);
								}
							});
							dialoglayout.addView(b);
						}
						Button bu = new Button(getActivity());
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 5, 0, 0);
						bu.setLayoutParams(lp);
						bu.setText("取消");
						bu.setBackgroundColor(Color.parseColor("#ffffff"));
						bu.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								pw.dismiss();
							}
						});
						dialoglayout.addView(bu);
						// Shown at the bottom of the fragment's root view. Returning false reports
						// the long click as not consumed.
						pw.showAtLocation(view, Gravity.BOTTOM, 0, 0);
						return false;
					}
				};
				if (!imType.contains("1")) {
					if (fileType1.equals("0")) {
						tvMsgContent.setOnLongClickListener(olcl);
					} else if (fileType1.equals("1")) {
						imgContext.setOnLongClickListener(olcl);
					} else if (fileType1.equals("2")) {
						imgfile.setOnLongClickListener(olcl);
					}
				}
			}
			if (fileType1.equals("0")) {
				String msgContent = model.viewDesign.body.formView.components.get(0).value.replace("[", "").replace("]", "").replace("ds.", "");
				if (map.containsKey(msgContent)) {
					tvMsgContent.setText(map.get(msgContent));
				} else {
					tvMsgContent.setText(msgContent);
				}
			} else if (fileType1.equals("1")) {
				// State "0" loads the image and makes a tap start a download. State "1" and any
				// other value show a fixed icon instead.
				String state = map.get(model.viewDesign.body.formView.components.get(0).state.replace("[", "").replace("]", "").replace("ds.", ""));
				String fileUrl = model.viewDesign.body.formView.components.get(0).fileUrl.replace("[", "").replace("]", "").replace("ds.", "");
				String filename = model.viewDesign.body.formView.components.get(0).value.replace("[", "").replace("]", "").replace("ds.", "");
				final String url = map.get(fileUrl);
				final String fileName = map.get(filename);
				final String fileSize = map.get(model.viewDesign.body.formView.components.get(0).fileSize.replace("[", "").replace("]", "").replace("ds.", ""));
				if (state.equals("0")) {
					ImageLoader.getInstance().displayImage(map.get(fileUrl), imgContext);
					imgContext.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The download's progress comes back as a "com.download" broadcast
							// handled by DownloadBroadCastRecriver.
							dlf.donwloadFile(url,fileName ,fileSize);
						}
					});

				} else if (state.equals("1")) {
					imgContext.setBackgroundResource(R.mipmap.icon_yjs);
				} else {
					imgContext.setBackgroundResource(R.mipmap.morentupian);
				}
			} else if (fileType1.equals("2")) {
				String state = map.get(model.viewDesign.body.formView.components.get(0).state.replace("[", "").replace("]", "").replace("ds.", ""));
				String filename = model.viewDesign.body.formView.components.get(0).value.replace("[", "").replace("]", "").replace("ds.", "");
				String fileUrl = model.viewDesign.body.formView.components.get(0).fileUrl.replace("[", "").replace("]", "").replace("ds.", "");
				// 文件定义
				
				final String fileSize =map.get(model.viewDesign.body.formView.components.get(0).fileSize.replace("[", "").replace("]", "").replace("ds.", ""));
				final String url =map.get(fileUrl);
				final String fileName =map.get(filename);
				// For files, state "0" shows the name and enables download on tap, state "1" shows
				// an uploading notice, and anything else shows a failure notice.
				if (state.equals("0")) {
					namefile.setText(map.get(filename));
					imgfile.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dlf.donwloadFile(url, fileName,fileSize);
						}
					});
				} else if (state.equals("1")) {
					namefile.setText("文件上传中，请稍后......");
				} else {
					namefile.setText("文件上传失败！");
				}

			}
			// The configured label names the read-status field. A blank value or "全部已读" is shown
			// grey as all read; any other value is shown blue and can be tapped.
			String msgLable = StringUtil.getString(model.viewDesign.body.formView.components.get(0).lable)
					.replace("[", "").replace("]", "").replace("ds.", "");

			// The null check covers row layouts that have no tvIsRead view.
			if (tvIsRead != null & map.containsKey(msgLable)) {
				boolean equals = map.get(msgLable).trim().equals("");
				if (map.get(msgLable).trim().equals("全部已读") | equals) {
					tvIsRead.setText("全部已读");
					tvIsRead.setTextColor(Color.parseColor("#b2b2b2"));
				} else {
					tvIsRead.setText(map.get(msgLable));
					tvIsRead.setTextColor(Color.parseColor("#38adff"));
					tvIsRead.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// If the row has the key named by the onClick config, its value is the
							// action; otherwise the key itself is used. The row must also have the
							// itemId key, or a configuration-error toast is shown.
							String onclick = StringUtil.getConfigKey(model.viewDesign.body.formView.components
									.get(0).onClick);
							String item = StringUtil.getConfigKey(model.viewDesign.body.formView.components.get(0).itemId);
							if (map.containsKey(item)) {
								if (map.containsKey(onclick)) {
									actionUtil.getConfigInfo(map.get(onclick), map.get(item));
								} else {
									actionUtil.getConfigInfo(onclick, map.get(item));
								}
							} else {
								Toast.makeText(getActivity(), "onClick或者items配置错误", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			} else if (tvIsRead != null) {
				tvIsRead.setVisibility(View.GONE);

			}
			return convertView;
		}
	}

	class DownloadBroadCastRecriver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The file is opened only once the "data" extra reaches 1 or more. A missing extra
			// defaults to 0, so nothing opens.
			double message = intent.getDoubleExtra("data", 0);
			Log.d("donwload", message+"%"+intent.getStringExtra("fileUrl"));
			if (message >= 1) {
				dlf.openDonwload(intent.getStringExtra("fileUrl"));
			}
		}
	}

	class UploadBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The path is tagged "&&&2", so MyHandler sends it with sendMsgType 2, the file type
			// whose rows use the file layouts.
			String path = intent.getStringExtra("filesPath");

			Message msg = new Message();
			msg.what = 3;//如果是选择文件，上传的路径要重新操作
			msg.obj = path + "&&&2";
			myhandler.sendMessage(msg);
		}
	}

	class FreshBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes any open long-click popup before the list is reloaded underneath it.
			if (pw != null && pw.isShowing()) {
				pw.dismiss();
			}
			getFromDate();
		}
	}
}
