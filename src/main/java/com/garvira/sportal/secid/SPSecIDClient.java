/*
 * Sends commands to a separate SecID service over Messenger IPC and delivers each reply to its
 * callback. request uses a lazily created singleton. perform wraps the command in a SecIDTask with
 * a new reqid, adds it to the pending list, and posts a 120-second timeout on the main-looper
 * handler. If there is no service Messenger yet, a background thread binds the service and waits
 * up to about one second; onServiceConnected then sends every task not yet sent. handleMessage
 * matches each reply by reqid. Membership in the pending list ensures a task reports only once,
 * whether by reply, send failure or timeout.
 */
package com.garvira.sportal.secid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.sdk.LibSecIDSDKLite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** SecID客户端 */
public class SPSecIDClient implements Handler.Callback {

    private static final int MSG_WHAT_SECID_REQUEST = 36030;       // SecID请求
    private static final int MSG_WHAT_SECID_REPONSE = 36031;       // SecID响应

    /**
     * This is true while a bind is in progress, so concurrent requests do not start a second bind
     * thread. It is cleared by onServiceConnected, by unbindSecIDService, and by the bind thread
     * when it stops waiting.
     */
    private AtomicBoolean mBinding = new AtomicBoolean(false);

    /**
     * Because incrementAndGet runs before use, the first reqid is 2. Ids only need to be distinct
     * among pending tasks.
     */
    private AtomicInteger mReqidSeed = new AtomicInteger(1);

    private Context mContext;

    /**
     * This list is synchronized because perform may run on any thread, while replies and timeouts
     * run on the main looper.
     */
    private List<SecIDTask> mPendingTasks = Collections.synchronizedList(new ArrayList<SecIDTask>());

    /**
     * It is null until the service connects and again after a disconnect. Whether it is null
     * decides if perform sends at once or waits for a bind.
     */
    private Messenger mMsgSender;
    private Handler mHandler;
    /**
     * Sent as replyTo, so the service's answers arrive in handleMessage on the main looper.
     */
    private Messenger mMsgReceiver;


    // SecID请求数据
    private class SecIDTask implements Runnable {
        public int reqid;
        public boolean performing;
        public Bundle reqdata;
        public LibSecIDSDKLite.OnLibSecIDSDKCallback callback;

        /**
         * The task is removed before the callback runs, so a timeout that fires later finds it
         * missing and does nothing.
         */
        public void onResult(int errcode, String errmsg, Bundle rspdata) {
            mPendingTasks.remove(this);

            if (null != callback) {
                callback.onLibSecIDSDKResponse(errcode, errmsg, rspdata);
            }
        }

        /**
         * This runs as the delayed timeout, or at once when performTask posts it because there is
         * no sender. Either way it reports error -1 only if the task is still pending.
         */
        @Override
        public void run() {
            // 超时(已处理完成的请求不再回调)
            if (mPendingTasks.contains(this)) {
                onResult(-1, "连接SecID超时", null);
            }
        }
    }


    // 连接SecID服务
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMsgSender = null;
            // After this, mConnection, mHandler and mMsgReceiver are null, so this instance cannot
            // bind or post again: the next request makes a new one.
            unbindSecIDService();
            // Clearing the singleton makes the next request create a new client. Tasks still
            // pending here end through their timeout runnables, which stay queued on the main
            // looper.
            _instance = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The flag is cleared before pending tasks are sent, so new requests see the bind as
            // finished.
            mBinding.set(false);
            mMsgSender = new Messenger(service);
            performPendingTasks();
        }
    };


    // 连接SecID服务
    private boolean bindSecIDService() {
        // The flag is set before bindService, so a request arriving during the bind does not start
        // another bind thread.
        mBinding.set(true);
        Intent intent = new Intent("com.garvira.secid.messenger");
        // The explicit component makes the intent reach this particular service in the SecID
        // package.
        intent.setComponent(new ComponentName("com.garvira.secid", "com.garvira.sportal.secid.SPSecIDService"));

        return mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    // 断开SecID服务
    private void unbindSecIDService() {
        mBinding.set(false);
        // After the first unbind, mConnection is null, so a repeated call skips unbindService.
        if ((null != mContext) && (null != mConnection)) {
            mContext.unbindService(mConnection);
            mConnection = null;
            mHandler = null;
            mMsgReceiver = null;
        }
    }


    // 执行SecID请求
    public static void request(Context context, String cmd, Bundle data, LibSecIDSDKLite.OnLibSecIDSDKCallback callback) {
        instance().perform(context, cmd, data, callback);
    }


    /** 单实例定义 */
    private static SPSecIDClient _instance = null;
    /**
     * synchronized keeps two threads from each creating a client on first use.
     */
    private static synchronized SPSecIDClient instance(){
        if(null == _instance){
            _instance = new SPSecIDClient();
        }
        return _instance;
    }

    private SPSecIDClient() {
        // Replies and timeouts are always handled on the main thread, whichever thread calls
        // request.
        mHandler = new Handler(Looper.getMainLooper(), this);
        mMsgReceiver = new Messenger(mHandler);
    }

    private void perform(Context context, String cmd, Bundle bundle, LibSecIDSDKLite.OnLibSecIDSDKCallback callback) {
        final SecIDTask task = new SecIDTask();
        task.reqid = mReqidSeed.incrementAndGet();
        task.callback = callback;
        task.performing = false;
        // A caller's Bundle is used directly and gets the command, time and package keys added to
        // it.
        task.reqdata = bundle == null ? new Bundle() : bundle;
        task.reqdata.putString("secid_requset_cmd", cmd);
        task.reqdata.putLong("secid_request_time", System.currentTimeMillis());
        task.reqdata.putString("secid_requset_pkgname", context.getPackageName());

        mPendingTasks.add(task);

        // 请求超时时间（120s）
        mHandler.postDelayed(task, 120 * 1000L);

        if (null != mMsgSender) {
            performTask(task);
        } else if (!mBinding.get()) {
            mContext = context.getApplicationContext();
            new Thread() {
                @Override
                public void run() {
                    try {
                        _instance.bindSecIDService();
                        // The thread polls every 100 ms up to 10 times, about 1 s, for
                        // onServiceConnected. It then clears mBinding, so a later request can try
                        // binding again even if no connection came. Unsent tasks still end by
                        // their timeout.
                        for (int i = 0; (i < 10) && (null == mMsgSender); i++) {
                            SPSystemUtil.sleepEx(100L); // 100ms
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    mBinding.set(false);
                }
            }.start();
        }
    }

    // 发送请求
    private void performTask(SecIDTask task) {
        // arg1 carries the reqid, so handleMessage can match the reply. obj carries the request
        // Bundle.
        Message msg = Message.obtain(null, MSG_WHAT_SECID_REQUEST, task.reqid, 0);
        msg.replyTo = mMsgReceiver;
        msg.obj = task.reqdata;

        // The task is marked as sent before sending, so performPendingTasks will not send it a
        // second time.
        task.performing = true;
        try {
            if (null != mMsgSender) {
                mMsgSender.send(msg);
            } else {
                // With no sender, the task is posted now, so its run method fails the request with
                // the timeout error straight away.
                mHandler.post(task);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A send failure reports error 1, while a timeout reports -1.
            task.onResult(1, "连接SecID失败", null);
        }
    }

    // 执行待处理的请求
    private void performPendingTasks() {
        // The loop works on a copy because performTask can remove tasks from the live list through
        // onResult.
        List<SecIDTask> tasks = new ArrayList<>(mPendingTasks);
        for (SecIDTask task : tasks) {
            if (!task.performing) {
                performTask(task);
            }
        }
    }

    // 按请求ID取出待处理的请求
    private SecIDTask removeTaskByReqID(int reqid) {
        // This returns null when the task has already timed out or failed, so a late reply is
        // dropped.
        for (int i = 0; i < mPendingTasks.size(); i++) {
            SecIDTask task = mPendingTasks.get(i);
            if (task.reqid == reqid) {
                mPendingTasks.remove(i);
                return task;
            }
        }
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean rc = false;
        if (msg.what == MSG_WHAT_SECID_REPONSE) {
            rc = true;
            SecIDTask task = removeTaskByReqID(msg.arg1);
            if (task != null) {
                Bundle rspdata = (Bundle) msg.obj;
                // Bundle.getInt returns 0 when secid_errcode is absent. msg.obj must be a Bundle
                // for the cast to succeed.
                int errcode = rspdata.getInt("secid_errcode");
                String errmsg = rspdata.getString("secid_errmsg");
                task.onResult(errcode, errmsg, rspdata);
            }
        }
        // Returning false for other message codes hands them to the Handler's own handleMessage.
        return rc;
    }
}
