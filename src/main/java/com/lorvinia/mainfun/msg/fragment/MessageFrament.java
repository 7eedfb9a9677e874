package com.lorvinia.mainfun.msg.fragment;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.risen.tclibrary.R;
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
 * 消息Fragment
 *
 */
public class MessageFrament extends Fragment {

    private ListView listmessge;
    private List<User> listdata;
    private MessgeAdapter messgeAdapter;
    String username = "";
    FileAndImgManage fi;

    public MessageFrament() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.messsge, null);
        if (getArguments() != null) {
            if (getArguments().containsKey("name")) {
                username = getArguments().getString("name");
            }
        }
        fi = new FileAndImgManage(getActivity());
        listmessge = view.findViewById(R.id.listmessge);
        listdata = new ArrayList<User>();
        messgeAdapter = new MessgeAdapter(listdata, getActivity(),
                R.layout.messge_list_item);

        listmessge.setAdapter(messgeAdapter);
        loadData();
        // The receiver reloads the conversation list whenever a ServiceSendMessage broadcast
        // arrives.
        recives = new recivesmg();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ServiceSendMessage");
        getActivity().registerReceiver(recives, filter);
        return view;
    }

    private synchronized void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TCHttpUtil u = new TCHttpUtil();
                    // The owner name is the area user name without its domain suffix, in lower
                    // case, so the server lookup matches it.
                    String owner = ((TCComActivity) getActivity()).getAreaUserName().replace("@gsqzf", "").toLowerCase();
                    // Only the 20 most recent conversations are requested.
                    String result = u.httpGet(TCHttpUrlUtil.MsgList + "?type=userlist&owner=" + owner + "&count=20");
                    Message m = handler.obtainMessage();
                    m.what = 0;

                    // The reply is parsed on the worker thread, and the finished list is handed to
                    // the main thread through the handler.
                    List<User> list = new JsonUtile(getActivity()).parenUser(result);
                    m.obj = list;
                    handler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://用户列表
                    List<User> list = (List<User>) msg.obj;
                    // The list is replaced only on the main thread, so the adapter never sees it
                    // change while it is drawing.
                    listdata.clear();
                    listdata.addAll(list);
                    messgeAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    recivesmg recives;

    /**
     * 后台数据变化广播
     *
     */
    public class recivesmg extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            Log.d("debugBroad", s);
            if (s.equals("ServiceSendMessage")) {
                loadData();
            }
        }
    }

    class MessgeAdapter extends AllpowerfulAdapter<User> {

        public MessgeAdapter(List<User> listdata, Context context, int layoutId) {
            super(listdata, context, layoutId);
        }

        @Override
        public void cutomeView(final User t,
                               AllpowerfuViewHodler omnipotentViewHodler) {
            RoundImageView image = omnipotentViewHodler.getView(R.id.image_view);

            TextView nametext = omnipotentViewHodler.getView(R.id.nametext);

            final TextView tvState = omnipotentViewHodler.getView(R.id.tvState);
            String p = t.getAvatarid();
            String hPath = fi.getTypePath(FileAndImgManage.Type.HEADPORTRAIT);
            // A locally cached avatar file named by its avatar id takes priority over downloading
            // it.
            File f = new File(hPath + "/" + t.getAvatarid() + ".jpg");

            if (f.exists()) {
                Bitmap b = BitmapFactory.decodeFile(f.getPath());
                image.setImageBitmap(b);
            } else {
                if (p != null) {
                    // Empty or "null" avatar ids count as having no avatar, and the default
                    // picture is used instead.
                    if (!p.equals("") & !p.equals("null")) {
                        ImageLoader.getInstance().displayImage(TCHttpUrlUtil.DOWNLOADURL + p + ".jpg",
                                image);
                    } else {
                        // Ids containing the group suffix are group conversations; they get the
                        // group icon and show no online state.
                        if (t.getUserId().contains("linktimegroup.gsqzf")) {
                            image.setImageResource(R.drawable.message_group);
                            tvState.setVisibility(View.GONE);
                        } else {
                            image.setImageResource(R.drawable.headphoto3);
                        }
                    }
                } else {
                    if (t.getUserId().contains("linktimegroup.gsqzf")) {
                        image.setImageResource(R.drawable.message_group);
                        tvState.setVisibility(View.GONE);
                    } else {
                        image.setImageResource(R.drawable.headphoto3);
                    }
                }
            }
            nametext.setText(t.getUserName());

            TextView messgetime = omnipotentViewHodler.getView(R.id.messgetime);

            String time = t.getMsgTime();
            // The time is cut after the first "-" and before the last ":". For "2020-05-06
            // 12:30:15" this gives "05-06 12:30".
            messgetime.setText(time.substring(time.indexOf("-") + 1, time.lastIndexOf(":")));

            TextView tvHisMsg = omnipotentViewHodler.getView(R.id.tvHisMsg);

            TCComActivity activity = (TCComActivity) getActivity();
            // Conversations listed in sendUserId show a media placeholder with the sent-media
            // wording; all others use the received wording.
            if (activity.sendUserId.contains(t.getUserId())) {
                tvHisMsg.setText(String.valueOf(t.getUserLastMsg()).replace("##mediadata##", getString(R.string.tsfs))
                );
            } else {
                // A null last message shows the received-media text; checking this first keeps the
                // text "null" from being displayed.
                if (t.getUserLastMsg() == null) {
                    tvHisMsg.setText(getString(R.string.tsjs));
                } else {
                    tvHisMsg.setText(String.valueOf(t.getUserLastMsg()).replace("##mediadata##", getString(R.string.tsjs)));
                }
            }
            // These markers override the text set above: a reminder shows the sender name plus a
            // notice, and an image marker shows a picture notice.
            if (String.valueOf(t.getUserLastMsg()).equals("##remind##")) {
                tvHisMsg.setText(t.getUserName() + getString(R.string.tsdd));
            } else if (String.valueOf(t.getUserLastMsg()).contains("#img_1#")) {
                tvHisMsg.setText(getString(R.string.tssdtp));
            }
            // Only "1" counts as online; null or any other value shows offline.
            if (t.getIsonline() == null) {
                tvState.setText(getString(R.string.tslx));
            } else {
                if (t.getIsonline().equals("1")) {
                    tvState.setText(getString(R.string.tszx));
                } else {
                    tvState.setText(getString(R.string.tslx));
                }
            }

            TextView tvPhoneCount = omnipotentViewHodler.getView(R.id.tvPhoneCount);
            // The unread badge is hidden only when the count is exactly "0"; any other value is
            // shown as it is.
            if (t.getUnreadcount().equals("0")) {
                tvPhoneCount.setVisibility(View.GONE);
            } else {
                tvPhoneCount.setVisibility(View.VISIBLE);
                tvPhoneCount.setText(t.getUnreadcount());
            }

            // The click listener is set again every time a row is bound; the last one set wins,
            // and it reads the row through the adapter by position.
            listmessge.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent in = new Intent(getActivity(), ToChatActivity.class);
                    in.putExtra("friendName1", messgeAdapter.getItem(position).getUserId());
                    in.putExtra("receiveName", messgeAdapter.getItem(position).getUserName());
                    in.putExtra("avatarid", messgeAdapter.getItem(position).getAvatarid());
                    in.putExtra("username", username);
                    startActivity(in);
                }
            });

        };

    }
}
