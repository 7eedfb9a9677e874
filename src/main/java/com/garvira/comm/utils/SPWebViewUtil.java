package com.garvira.comm.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.util.ArrayMap;
import android.webkit.WebView;

import java.lang.reflect.Field;

/**
 * WebView 代理设置
 */
public class SPWebViewUtil {
    /**
     * 设置进程级 HTTP/HTTPS 代理，并通知 WebView 内核中的代理变更监听者（通过反射，WebView 没有公开接口）。
     */
    public static void setProxy(WebView webview, String host, int port) {
        // These system properties apply to the whole process, not only to this WebView.
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", String.valueOf(port));
        // Any reflection failure is swallowed, and the proxy properties set above stay in place.
        try {
            Context app = webview.getContext().getApplicationContext();
            Field loadedApkField = Class.forName("android.app.Application").getField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(app);
            Field receiversField = Class.forName("android.app.LoadedApk").getDeclaredField("mReceivers");
            receiversField.setAccessible(true);
            ArrayMap<?, ?> receivers = (ArrayMap<?, ?>) receiversField.get(loadedApk);
            for (Object receiverMap : receivers.values()) {
                for (Object rec : ((ArrayMap<?, ?>) receiverMap).keySet()) {
                    // Receivers are matched by a class-name substring. Each match is called
                    // directly with a new PROXY_CHANGE_ACTION intent.
                    if (rec.getClass().getName().contains("ProxyChangeListener")) {
                        ((BroadcastReceiver) rec).onReceive(app, new Intent(Proxy.PROXY_CHANGE_ACTION));
                    }
                }
            }
        } catch (Throwable e) {
        }
    }
}
