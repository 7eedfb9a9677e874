package com.example.risenstapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.OtherToChatActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvinia.TCComActivity;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.mainfun.msg.adapter.AllpowerfuViewHodler;
import com.lorvinia.mainfun.msg.adapter.AllpowerfulAdapter;
import com.lorvinia.model.User;
import com.lorvinia.util.FileAndImgManage;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the conversation list and reloads it whenever a "ServiceSendMessage" broadcast arrives;
 * rows are User records fetched over HTTP.
 */
public class MessageFragment extends Fragment{
	private ListView listmessge;
	private MessgeAdapter messgeAdapter;
	private List<User> listdata;
	String username="";
	recivesmg recives;
	FileAndImgManage fi;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.messsge, null);
		// Requires a "name" argument; without arguments getArguments() returns null and this
		// throws.
		username = getArguments().getString("name");

		fi=new FileAndImgManage(getActivity());
		listmessge = (ListView) view.findViewById(R.id.listmessge);
		listdata = new ArrayList<User>();
		messgeAdapter = new MessgeAdapter(listdata, getActivity(),
				R.layout.messge_list_item);
		listmessge.setAdapter(messgeAdapter);
		
		// The list starts empty and is filled asynchronously by the handler once the HTTP call
		// returns.
		loadData();
		recives=new recivesmg();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ServiceSendMessage");
		// Registered on the activity with no matching unregister in this class, so the receiver
		// outlives the view.
		getActivity().registerReceiver(recives, filter);
		
		return view;
	}

	/**
	 * 加载
	 */
	private synchronized void loadData() {
			new Thread(new Runnable() {
				public void run() {
					try {

						TCHttpUtil httpUtil = new TCHttpUtil();
						// Strips the "@gsqzf" suffix and lowercases the area user name, e.g.
						// "Zhang@gsqzf" becomes "zhang"; the host activity must be a
						// TCComActivity.
						String owner=((TCComActivity)getActivity()).getAreaUserName().replace("@gsqzf", "").toLowerCase();
						

						// Blocking network call, which is why it runs on a background thread; the
						// request is capped at 20 entries.
						String result = httpUtil
								.httpGet(TCHttpUrlUtil.MsgList
										+ "?type=userlist&owner="+owner+"&count=20");
						Message message = handler.obtainMessage();
						message.what = 0;
						JsonUtile jsonUtil = new JsonUtile(getActivity());
						List<User> list = jsonUtil.parenUser(result);
						message.obj = list;
						// The list is handed to the main-thread handler because listdata and the
						// adapter may only be touched on the UI thread.
						handler.sendMessage(message);

					} catch (Exception e) {
						// Any failure, including a detached fragment making getActivity() null, is
						// only logged and the list keeps its old contents.
						e.printStackTrace();
					}
				}

			}).start();
	}
	
	/**
	 * 更新消息列表
	 */
	public class recivesmg extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String str = intent.getAction();
			Log.d("debugBroad", str);
			// Only this action triggers a reload; each broadcast starts a new thread, so several
			// loads may be in flight and the last to finish wins.
			if (str.equals("ServiceSendMessage")) {
				
				loadData();
				
			}
		}
	}



	/**
	 * Runs on the main thread; what==0 replaces the whole list with the fetched result rather than
	 * merging.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List<User> list = (List<User>) msg.obj;
				listdata.clear();
				listdata.addAll(list);
				messgeAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Binds one User to a message row: avatar, name, time, last-message preview, online state and
	 * unread badge.
	 */
	class MessgeAdapter extends AllpowerfulAdapter<User> {


		public MessgeAdapter(List<User> listdata, Context context, int layoutId) {
			super(listdata, context, layoutId);

		}

		@Override
		public void cutomeView(User user, AllpowerfuViewHodler omnipotentViewHodler) {

			RoundImageView image = (RoundImageView) omnipotentViewHodler.getView(R.id.image_view);
			TextView nametext = (TextView) omnipotentViewHodler.getView(R.id.nametext);
			TextView tvState = (TextView) omnipotentViewHodler.getView(R.id.tvState);
			String avatarId = user.getAvatarid();

			// A cached avatar file named "<avatarid>.jpg" takes priority over downloading.
			String hPath=fi.getTypePath(FileAndImgManage.Type.HEADPORTRAIT);
			File url=new File(hPath+"/"+user.getAvatarid() + ".jpg");

			boolean isExist=url.exists();
			if(isExist){


				Bitmap bitmap = BitmapFactory.decodeFile(url.getPath());
				image.setImageBitmap(bitmap);


			} else if(null!=avatarId){
				// An id of "" or the literal text "null" counts as no avatar and falls back to a
				// placeholder.
				boolean isCanUpdate = (!avatarId.equals("") & (!avatarId.equals("null")));

				if (isCanUpdate) {
					ImageLoader.getInstance().displayImage(TCHttpUrlUtil.DOWNLOADURL + avatarId + ".jpg", image);
				} else {
					// 根据不同的用户ID设置hadphoto
					if (user.getUserId().contains("linktimegroup.gsqzf")) {
						image.setImageResource(R.drawable.message_group);
						tvState.setVisibility(View.GONE);
					} else {
						image.setImageResource(R.drawable.headphoto3);
					}
				}
			}else{
				if (user.getUserId().contains("linktimegroup.gsqzf")) {
					image.setImageResource(R.drawable.message_group);
					tvState.setVisibility(View.GONE);
				} else {
					image.setImageResource(R.drawable.headphoto3);
				}
			}
			nametext.setText(user.getUserName());
			TextView messgetime = (TextView) omnipotentViewHodler.getView(R.id.messgetime);
			String time = user.getMsgTime();
			// Keeps the text between the first "-" and the last ":", e.g. "2020-05-06 14:30:00"
			// gives "05-06 14:30"; a null time throws here.
			messgetime.setText(time.substring(time.indexOf("-") + 1,	time.lastIndexOf(":")));

			TextView tvHisMsg = (TextView) omnipotentViewHodler.getView(R.id.tvHisMsg);
			TCComActivity activity = (TCComActivity) getActivity();
			// Conversations in sendUserId show the media placeholder with the tsfs string, others
			// with tsjs.
			if (activity.sendUserId.contains(user.getUserId())) {
				tvHisMsg.setText(String.valueOf(user.getUserLastMsg()).replace("##mediadata##", getString(R.string.tsfs)));
			} else if (user.getUserLastMsg() == null) {
				tvHisMsg.setText(getString(R.string.tsjs));

			} else {
				tvHisMsg.setText(String.valueOf(user.getUserLastMsg()).replace("##mediadata##", getString(R.string.tsjs)));
			}
			// These markers override the preview set above, so their order after it matters.
			if (String.valueOf(user.getUserLastMsg()).equals("##remind##")) {
				tvHisMsg.setText(user.getUserName() + getString(R.string.tsdd));
			} else if (String.valueOf(user.getUserLastMsg()).contains("#img_1#")) {
				tvHisMsg.setText(getString(R.string.tssdtp));

			}

		if (user.getIsonline() == null) {
			tvState.setText(getString(R.string.tslx));
		} else {
			if (user.getIsonline().equals("1")) {
				tvState.setText(getString(R.string.tszx));
			} else {
				tvState.setText(getString(R.string.tslx));
			}
		}

			TextView tvPhoneCount=(TextView)omnipotentViewHodler.getView(R.id.tvPhoneCount);
			// A null unread count throws here; "0" hides the badge.
			if(user.getUnreadcount().equals("0")){
            	tvPhoneCount.setVisibility(View.GONE);
            }else{
            	tvPhoneCount.setVisibility(View.VISIBLE);
            	tvPhoneCount.setText(user.getUnreadcount());
            	

            }
			// Reset on every row bind; only the last listener is kept and it resolves the user by
			// position.
			listmessge.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

	            	// Configuration code 10036 opens ToChatActivity; every other build opens
	            	// OtherToChatActivity with the same extras.
	            	if(MyApplication.CONFIGCODE==10036){
						Intent in = new Intent(getActivity(),
								ToChatActivity.class);
						in.putExtra("friendName1",
								((User) messgeAdapter.getItem(position))
										.getUserId());
						in.putExtra("receiveName",
								((User) messgeAdapter.getItem(position))
										.getUserName());
						in.putExtra("avatarid",
								((User) messgeAdapter.getItem(position))
										.getAvatarid());
						in.putExtra("username", username);
						startActivity(in);
					} else{
						Intent in = new Intent(getActivity(),
								OtherToChatActivity.class);
						in.putExtra("friendName1",
								((User) messgeAdapter.getItem(position))
										.getUserId());
						in.putExtra("receiveName",
								((User) messgeAdapter.getItem(position))
										.getUserName());
						in.putExtra("avatarid",
								((User) messgeAdapter.getItem(position))
										.getAvatarid());
						in.putExtra("username", username);
						startActivity(in);
					}
					
                }
            });
		}

	}
	
	
}
