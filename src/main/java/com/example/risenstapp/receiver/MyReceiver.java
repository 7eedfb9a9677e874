/*
 * Handles events from the push agent library. It keeps the device token in a static field, and
 * when a notification is opened or its button is tapped, it cancels that notification, reads
 * fields from the push payload and opens an activity. Payload fields go to TransitionActivity only
 * when MyApplication.isrun is true; otherwise IndexActivity is started as a launcher entry and
 * gets none of them. Every event, handled or not, is finally passed to the superclass.
 */
package com.example.risenstapp.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.activity.TransitionActivity;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends PushEventReceiver {
    public void showPushMessage(int type, String msg) {
    }

    /**
     * token值
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // Each newly delivered token overwrites the one stored before it.
        MyApplication.CHANNELID = token;
    }


    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // The bytes are decoded as UTF-8, and any decoding failure is caught and printed.
            String content = new String(msg, "UTF-8");
            String tokenMsg = "收到一条Push消息： " + content;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false for every payload.
        return false;
    }


    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        Toast.makeText(context, "44555", 1).show();
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            String vduuid = "";
            String vdtitle = "";
            String vdurl = "";
            String appaction = "";
            // A default of 0 stands for "no id in extras", so only a nonzero id cancels a
            // notification.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            extras.getInt("receiveType");
            // Wraps the payload so that a top-level JSON array can be read as the "data" field,
            // for example [{"vduuid":"a"}] becomes {"data":[{"vduuid":"a"}]}. A missing pushMsg
            // yields {"data":null}, so getJSONArray throws, the exception is caught, and all four
            // fields stay "".
            String pushMsg = "{\"data\":" + extras.getString("pushMsg") + "}";
            if (!TextUtils.isEmpty(pushMsg)) {
                try {
                    JSONObject jsonObject = new JSONObject(pushMsg);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Later items overwrite earlier ones key by key, and a key absent from an item
                    // keeps its earlier value, so each field ends as its last occurrence across
                    // the array.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        if (item.has("vduuid")) {
                            vduuid = item.getString("vduuid");
                        }
                        if (item.has("vdtitle")) {
                            vdtitle = item.getString("vdtitle");
                        }
                        if (item.has("vdurl")) {
                            vdurl = item.getString("vdurl");
                        }
                        if (item.has("appaction")) {
                            appaction = item.getString("appaction");
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            Intent intent = new Intent();
            // NEW_TASK is required because the activity is started from the application context
            // rather than an Activity.
            intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
            if (MyApplication.isrun) {
                intent.setClass(context, TransitionActivity.class);
                intent.putExtra("vduuid", vduuid);
                intent.putExtra("vdtitle", vdtitle);
                intent.putExtra("vdurl", vdurl);
                intent.putExtra("appaction", appaction);
                context.getApplicationContext().startActivity(intent);
            } else {
                intent.setClass(context, IndexActivity.class);
                intent.setAction(intent.ACTION_MAIN);
                intent.addCategory(intent.CATEGORY_LAUNCHER);
                context.getApplicationContext().startActivity(intent);
            }
        }
        if (PushReceiver.Event.PLUGINRSP.equals(event)) {
            final int reportType = extras.getInt("reportType", -1);
            final boolean isReportSuccess = extras.getBoolean("isReportSuccess", false);
        }
        super.onEvent(context, event, extras);
    }
}
