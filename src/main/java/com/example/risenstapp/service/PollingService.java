/*
 * Polls a server in the background for the current user's pending-item count and posts a
 * notification when that count is nonzero. Each start command cancels any running timer and
 * schedules a new one, so repeated starts leave only one timer. onDestroy cancels the timer too.
 * On each tick a URL is built from MyApplication.POLLINGURL and the user id and handed to
 * StringRequestUtil. The response is parsed into InfoValueModel through AnalyseJsonUtil, and the
 * count is passed to NotifiActionManager.
 */
package com.example.risenstapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.NotifiActionManager;
import com.example.risenstapp.util.StringRequestUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PollingService extends Service {
    /**
     * Holds the timer created by the most recent start command, or null after onDestroy.
     */
    Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service only runs through start commands.
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                String baseUrl = MyApplication.POLLINGURL;
                MyApplication myApp = (MyApplication) getApplication();
                // For example, a base ending in "?a=1" with user id "7" gives "?a=1&curuserid=7&".
                String url = baseUrl + "&curuserid=" + MyApplication.getId() + "&";//返回表单需要传的系统参数
                Log.d("login", url);
                StringRequestUtil sruserinfo = new
                        StringRequestUtil(getApplicationContext(), url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("login", response);//打印json数据
                        try {
                            InfoValueModel uim = (InfoValueModel) AnalyseJsonUtil.AnalyseJson(url, response, getApplicationContext(), "InfoValueModel");
                            if (uim != null) {
                                if (uim.data != null) {
                                    // Only the first row of data is read; an empty list throws,
                                    // and the catch below swallows the exception.
                                    Map<String, Object> m = uim.data.get(0);
                                    if (m.containsKey("pendingCount")) {
                                        // Notifies only when the trimmed count is neither "0" nor
                                        // "null", so "3" posts a notification and "0" does not; a
                                        // null map value throws inside the try and is ignored.
                                        if (!(String.valueOf(m.get("pendingCount").toString().trim()).equals("0") | String.valueOf(m.get("pendingCount").toString().trim()).equals("null"))) {
                                            NotifiActionManager notifiActionManager = new NotifiActionManager(getApplicationContext());
                                            notifiActionManager.notifiActionManager("", m.get("pendingCount").toString().trim());
                                        }
                                    }

                                }

                            }

                        } catch (Exception e) {

                        }
                    }
                });
            }
        }, 60 * 1000, 40 * 1000);
        // The first poll runs after 60 s, then every 40 s, until the timer is cancelled by a new
        // start or when the service is destroyed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Nulling the field after cancelling lets a later start command skip the cancel step.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

}
