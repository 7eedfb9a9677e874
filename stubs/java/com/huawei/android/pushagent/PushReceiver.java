// Stand-in for the Huawei push SDK (pushagent): the events PushEventReceiver.onEvent reports.
package com.huawei.android.pushagent;

public class PushReceiver {
    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }
}
