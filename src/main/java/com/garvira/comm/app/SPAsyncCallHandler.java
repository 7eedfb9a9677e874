/*
 * Runs ContentResolver.call requests on one background thread shared by all instances and delivers
 * each result back to the thread that created the instance. startQuery packs the request into
 * WorkerArgs and posts it to the worker. The worker fills in the result and posts the same object
 * back with the caller's token, and handleMessage passes it to onCallComplete, which subclasses
 * override.
 */
package com.garvira.comm.app;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SPAsyncCallHandler extends Handler {

    private static Looper sLooper = null;
    private Handler mWorkerThreadHandler;
    /**
     * Held weakly; once the resolver is collected, queued requests are dropped without any
     * completion callback.
     */
    final WeakReference<ContentResolver> mResolver;

    protected static final class WorkerArgs {
        public Handler handler;
        public Object cookie;
        public Uri uri;
        public String method;
        public String arg;
        public Bundle extras;
        public Bundle result;
    }

    protected class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            ContentResolver resolver = mResolver.get();
            if (resolver == null)
                return;

            WorkerArgs args = (WorkerArgs) msg.obj;

            try {
                args.result = resolver.call(args.uri, args.method, args.arg, args.extras);
            } catch (Exception e) {
                // Any exception from the provider reaches onCallComplete as a null result.
                args.result = null;
            }
            Message reply = args.handler.obtainMessage(msg.what, args);
            reply.arg1 = msg.arg1;
            reply.sendToTarget();
        }
    }

    public SPAsyncCallHandler(ContentResolver cr) {
        mResolver = new WeakReference<>(cr);
        synchronized (SPAsyncCallHandler.class) {
            // Created once under the class lock and shared by every later instance.
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("SPAsyncCallWorker");
                thread.start();

                sLooper = thread.getLooper();
            }
        }
        mWorkerThreadHandler = new WorkerHandler(sLooper);
    }

    public void startQuery(int token, Object cookie, Uri uri, String method, String arg, Bundle extras) {
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.cookie = cookie;
        args.uri = uri;
        args.method = method;
        args.arg = arg;
        args.extras = extras;

        Message msg = mWorkerThreadHandler.obtainMessage(token, args);
        mWorkerThreadHandler.sendMessage(msg);
    }


    /**
     * Removes only requests with this token that are still waiting in the worker queue; one
     * already running or already posted back still completes.
     */
    public final void cancelOperation(int token) {
        mWorkerThreadHandler.removeMessages(token);
    }


    protected void onCallComplete(int token, Object cookie, Bundle result) {

    }

    @Override
    public void handleMessage(Message msg) {
        WorkerArgs args = (WorkerArgs) msg.obj;

        int token = msg.what;

        onCallComplete(token, args.cookie, args.result);
    }

}
