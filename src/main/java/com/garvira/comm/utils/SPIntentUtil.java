/*
 * Android helpers for posting work to the main thread, for launching activities, apps, files and
 * system screens, for local broadcasts and for runtime permission requests. runOnMainThread and
 * removeMainCallbacks share one lazily created main-looper Handler, and sendLocalBroadcast posts
 * through it so broadcasts are sent on the main thread. Most launch helpers catch failures
 * themselves and report them by return value, a toast or a log entry instead of throwing. The
 * reflective startActivity variants accept any object with a matching public method, such as an
 * activity or a fragment.
 */
package com.garvira.comm.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.garvira.PLog;
import com.garvira.comm.app.SPApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class SPIntentUtil {

    /**
     * Created on first use by runOnMainThread; both methods that touch it are synchronized, so
     * only one Handler is made and the same one is used to remove callbacks.
     */
    private static AtomicReference<Handler> mMainHandler = new AtomicReference<>(null);

    public static synchronized void runOnMainThread(Runnable action, long delay) {
        if (action != null) {
            if (mMainHandler.get() == null) {
                mMainHandler.set(new Handler(Looper.getMainLooper()));
            }
            // A negative delay is treated as 0, and a null action is ignored.
            mMainHandler.get().postDelayed(action, (delay <= 0 ? 0 : delay));
        }
    }

    public static synchronized void removeMainCallbacks(Runnable action) {
        if (mMainHandler.get() != null && action != null) {
            // Only pending posts of this exact Runnable instance are removed; before the first
            // post there is no handler and nothing to remove.
            mMainHandler.get().removeCallbacks(action);
        }
    }

    public static void runOnNoneMainThread(Runnable action) {
        if (SPSystemUtil.isRunInMainThread()) {
            // start() executes the action on a new thread, so this branch leaves the main thread.
            new Thread(action).start();
        } else {
            // Off the main thread, the action runs synchronously on the caller.
            action.run();
        }
    }

    public static void gotoHome(Context context) {
        // An activity sends its whole task to the background without finishing it; any other
        // context starts the home screen, which needs FLAG_ACTIVITY_NEW_TASK because no activity
        // is starting it.
        if (context instanceof Activity) {
            ((Activity) context).moveTaskToBack(true);
            return;
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        }
    }

    /**
     * Reports whether the package, or this app's own package when pkgname is empty, has an
     * ACTION_MAIN activity in the custom launcher category set below; any error gives false.
     */
    public static boolean isInTianjiSpace(Context context, String pkgname) {
        boolean result = false;
        try {
            if (TextUtils.isEmpty(pkgname)) {
                pkgname = context.getPackageName();
            }
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory("android.intent.category.360BYOD_LAUNCHER");
            mainIntent.setPackage(pkgname);
            List<ResolveInfo> ris = context.getApplicationContext().getPackageManager().queryIntentActivities(mainIntent, 0);
            if (ris != null && ris.size() > 0) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean chooseFile(Activity activity, int reid, String type) {
        boolean success = true;
        Intent intent;
        if (TextUtils.isEmpty(type)) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        } else {
            intent = new Intent(type);
        }
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        Intent chintent = Intent.createChooser(intent, "请选择上传文件");
        Intent sIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
        sIntent.putExtra("CONTENT_TYPE", "*/*");
        sIntent.addCategory(Intent.CATEGORY_DEFAULT);

        PackageManager packageManager = activity.getPackageManager();
        // The second pick intent is offered in the chooser only if some activity resolves it.
        if (packageManager.resolveActivity(sIntent, 0) != null) {
            chintent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{sIntent});
        }
        try {
            // The pick result arrives in the activity's onActivityResult with request code reid;
            // if nothing can handle the chooser, a short toast is shown and false is returned.
            activity.startActivityForResult(chintent, reid);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有合适的文件管理器", Toast.LENGTH_SHORT).show();
            success = false;
        }
        return success;
    }

    /**
     * Returns a copy of the intent aimed at the single matching service, or null when no service
     * or more than one matches, since no one explicit target can be chosen then.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        Intent explicitIntent = null;
        if (resolveInfo != null && resolveInfo.size() == 1) {
            ResolveInfo serviceInfo = resolveInfo.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);

            explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);
        }
        return explicitIntent;
    }

    public static void uninstall(Context context, String pkgname) {
        try {
            // The package: URI makes ACTION_DELETE open the system uninstall prompt for pkgname;
            // failures are swallowed.
            Uri uri = Uri.fromParts("package", pkgname, null);
            Intent intent = new Intent(Intent.ACTION_DELETE, uri);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void registLocalReceiver(Context context, String action, BroadcastReceiver receiver) {
        try {
            // LocalBroadcastManager delivers only within this process, and the same receiver
            // instance must later be passed to unregistLocalReceiver; errors are logged, not
            // thrown.
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
        } catch (Throwable e) {
            PLog.v(e);
        }
    }

    public static void unregistLocalReceiver(Context context, BroadcastReceiver receiver) {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Throwable e) {
            PLog.v(e);
        }
    }

    public static void sendLocalBroadcast(final Context context, final String action, final Bundle bundle) {
        // Posting makes sendBroadcast run on the main thread; this method returns before that, and
        // errors there are only logged.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(action);
                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } catch (Throwable e) {
                    PLog.v(e);
                }
            }
        }, 0);
    }

    public static void loadApp(Context context, String pkgname, String clsname, Bundle bundle) {
        try {
            Intent lanuchIntent;
            PackageManager pm = context.getPackageManager();
            // With a class name the component is targeted directly; otherwise the package's launch
            // intent is used, which is null when the package has none, so addFlags throws and the
            // toast appears.
            if (!TextUtils.isEmpty(clsname)) {
                lanuchIntent = new Intent(Intent.ACTION_MAIN);
                ComponentName cname = new ComponentName(pkgname, clsname);
                lanuchIntent.setComponent(cname);
            } else {
                lanuchIntent = pm.getLaunchIntentForPackage(pkgname);
            }
            // NEW_TASK lets a context that is not an activity start the activity.
            lanuchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (bundle != null) {
                lanuchIntent.putExtras(bundle);
            }
            context.startActivity(lanuchIntent);
        } catch (Exception e) {
            Toast.makeText(context, "启动失败", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openFile(Context context, String filepath) {
        try {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            Uri u = null;
            try {
                // From Android N on, a FileProvider content URI is used; the authority packageName
                // + ".provider" must match a provider the app declares. Read and write access is
                // granted to every activity that can view it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    u = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(filepath));
                    viewIntent.setDataAndType(u, SPFileUtil.getMimeType(filepath));
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, u, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                }
            } catch (Exception e) {
            }
            if (u == null) {
                u = Uri.fromFile(new File(filepath));
            }
            viewIntent.setDataAndType(u, SPFileUtil.getMimeType(filepath));
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(viewIntent);
        } catch (Exception e) {
            Toast.makeText(context, "打开失败", Toast.LENGTH_SHORT).show();
        }
    }

    public static void requestPermission(Activity activity, String requests[], int reqcode) {
        // Stays 0 when the app info cannot be read, which skips the request.
        int targetSdkVersion = 0;
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(SPApplication.getPkgName(activity), 0);
            if (info != null) {
                targetSdkVersion = info.targetSdkVersion;
            }
        } catch (Exception e) {
        }
        // Runtime requests are made only when the app targets above API 22 and the device runs
        // above API 21.
        if (targetSdkVersion > 22 && Build.VERSION.SDK_INT > 21) {
            try {
                for (int i = 0; i < requests.length; i++) {
                    try {
                        int pcode = ContextCompat.checkSelfPermission(activity, requests[i]);
                        if (pcode != PackageManager.PERMISSION_GRANTED) {
                            // At the first ungranted permission the whole array is requested at
                            // once, and the result comes to onRequestPermissionsResult with
                            // reqcode; if all are granted, nothing is requested and no callback
                            // follows.
                            ActivityCompat.requestPermissions(activity, requests, reqcode);
                            return;
                        }
                    } catch (Throwable e) {
                    }
                }
            } catch (Throwable ev) {
            }
        }
    }

    public static boolean startActivity(Object carrier, Intent intent) {
        Method sar = null;
        try {
            // getMethod also finds the public method that the carrier inherits (an activity or
            // fragment subclass). Exceptions thrown by the target arrive wrapped and give false.
            sar = carrier.getClass().getMethod("startActivity", Intent.class);
            if (sar != null) {
                sar.invoke(carrier, intent);
                return true;
            }
        } catch (ActivityNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static boolean startActivityForResult(Object carrier, Intent intent, int requestCode) {
        Method sar = null;
        try {
            // int.class must match the declared primitive parameter exactly; an object without
            // this public method, or a failing call, gives false.
            sar = carrier.getClass().getMethod("startActivityForResult", Intent.class, int.class);
            if (sar != null) {
                sar.invoke(carrier, intent, requestCode);
                return true;
            }
        } catch (ActivityNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static boolean startActivityForResult(Object carrier, Intent intent, int requestCode, Bundle options) {
        Method sar = null;
        try {
            // Works like the two-argument form, for the overload that also takes an options
            // Bundle.
            sar = carrier.getClass().getMethod("startActivityForResult", Intent.class, int.class, Bundle.class);
            if (sar != null) {
                sar.invoke(carrier, intent, requestCode, options);
                return true;
            }
        } catch (ActivityNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

}
