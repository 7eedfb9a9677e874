// Stand-in for the Huawei push SDK (pushagent): a BroadcastReceiver base that turns the push
// agent's broadcasts into callbacks. Recognised actions:
//   com.huawei.android.push.intent.REGISTRATION  extra device_token (byte[], UTF-8) -> onToken
//   com.huawei.android.push.intent.RECEIVE       extra msg_data (byte[])            -> onPushMsg
//   com.huawei.android.push.intent.CLICK         -> onEvent(NOTIFICATION_OPENED)
//   com.huawei.android.push.intent.CLICK_BTN     -> onEvent(NOTIFICATION_CLICK_BTN)
//   com.huawei.android.push.plugin.RESPONSE      -> onEvent(PLUGINRSP)
// Every callback gets the intent's extras (an empty Bundle when it has none).
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;

import java.nio.charset.StandardCharsets;

public abstract class PushEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String action = String.valueOf(intent.getAction());
        switch (action) {
            case "com.huawei.android.push.intent.REGISTRATION":
                onToken(context, new String(intent.getByteArrayExtra("device_token"), StandardCharsets.UTF_8), extras);
                break;
            case "com.huawei.android.push.intent.RECEIVE":
                onPushMsg(context, intent.getByteArrayExtra("msg_data"), extras);
                break;
            case "com.huawei.android.push.intent.CLICK":
                onEvent(context, PushReceiver.Event.NOTIFICATION_OPENED, extras);
                break;
            case "com.huawei.android.push.intent.CLICK_BTN":
                onEvent(context, PushReceiver.Event.NOTIFICATION_CLICK_BTN, extras);
                break;
            case "com.huawei.android.push.plugin.RESPONSE":
                onEvent(context, PushReceiver.Event.PLUGINRSP, extras);
                break;
            default:
                break;
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    /** Returns whether the message was handled. */
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        return false;
    }

    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
    }
}
