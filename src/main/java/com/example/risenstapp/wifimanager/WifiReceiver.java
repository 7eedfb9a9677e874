/*
 * Reacts to system Wi-Fi broadcasts and, when the device joins the configured network, requests an
 * outer URL to complete authentication. Connection broadcasts increment a static counter, and only
 * the second counted connection to the configured SSID schedules the request. Both outcomes share
 * ActionUtil's progress dialog: joining another network closes it with a failure toast, and a
 * successful response closes it with a success toast.
 */
package com.example.risenstapp.wifimanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringRequestUtil;

public class WifiReceiver extends BroadcastReceiver {

    private Handler handler = new Handler();

    /**
     * Static, so the count is shared across receiver instances; it is only incremented here, so
     * after it passes 2 no later connection triggers the request.
     */
    public static int mark = 0;

    @Override
    public void onReceive(final Context context, Intent intent) {
        //信号强度变化，不做处理
        if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {

        }
        //监听wifi网络连接状态的变化
        else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            System.out.println("WifiAdmin===>网络状态改变");
            //获取联网状态的NetWorkInfo对象
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            //获取的State对象则代表着连接成功与否等状态
            NetworkInfo.State state = info.getState();
            //判断网络是否已经连接
            if (state.equals(NetworkInfo.State.DISCONNECTED)) {
                System.out.println("WifiAdmin===>wifi网络连接断开");
            } else if (state.equals(NetworkInfo.State.CONNECTED)) {
                // Counts only connections whose extra info is absent or contains neither "<unknown
                // ssid>" nor "0X".
                if (info.getExtraInfo() == null || (!info.getExtraInfo().contains("<unknown ssid>")&&!info.getExtraInfo().contains("0X"))) {
                    mark = mark+1;
                    //获取当前wifi名称
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    System.out.println("WifiAdmin===>连接到网络: " + wifiInfo.getSSID());
                    System.out.println("WifiAdmin===>mark: " + mark);
                    // getSSID returns the name in double quotes, so the stored name is wrapped the
                    // same way: wifiSSID Office matches "Office" with its quotes.
                    if(wifiInfo.getSSID().equals("\""+ MyApplication.wifiSSID +"\"")){
                        // Mark values 1 and 3 or more fall through without requesting.
                        if (mark==2){
                            requestOuterUrl(context);
                        }
                    } else {
                        // The failure toast appears only when the dialog exists, whether or not it
                        // is still showing.
                        if(ActionUtil.wifiProgressDialog != null) {
                            if (ActionUtil.wifiProgressDialog.isShowing()) {
                                ActionUtil.wifiProgressDialog.dismiss();
                            }
                            Toast.makeText(context, "认证失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            //这个监听wifi的打开与关闭，与wifi的连接无关
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            // A missing extra defaults to disabled, so it logs as Wi-Fi switched off.
            if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                System.out.println("WifiAdmin===>系统关闭wifi");
            } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                System.out.println("WifiAdmin===>系统开启wifi");
            }
        }
    }

    private void requestOuterUrl(final Context context){
        // A null or empty URL skips the request, leaving any dialog open.
        if(!TextUtils.isEmpty(MyApplication.reqOuterUrl)) {
            Log.i("WifiAdmin===>TEST","外部请求链接,请求中");
            // The request is sent 2000 ms after connecting, on this receiver's handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new StringRequestUtil(context, MyApplication.reqOuterUrl,false, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // As with failure, the success toast depends only on the dialog being
                            // non-null.
                            if(ActionUtil.wifiProgressDialog != null) {
                                if (ActionUtil.wifiProgressDialog.isShowing()) {
                                    ActionUtil.wifiProgressDialog.dismiss();
                                }
                                Toast.makeText(context, "认证成功", Toast.LENGTH_SHORT).show();
                            }
                            Log.i("WifiAdmin===>TEST","外部请求链接,成功");
                        }
                    });
                }
            }, 2000);
        }
    }
}
