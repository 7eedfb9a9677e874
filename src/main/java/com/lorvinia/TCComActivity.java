package com.lorvinia;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.lorvinia.mainfun.unlock.FristActivity;
import com.lorvinia.mainfun.unlock.ShareUtils;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;

import java.io.File;

/**
 * 即时通讯模块各界面的公共父类：当前聊天账号、头像缓存、URL 编码和打开文件等公共方法。
 */
public class TCComActivity extends FragmentActivity implements View.OnClickListener {

    /** 当前登录的聊天账号（name@gsqzf） */
    public static String sendUserId = "";

    /** 本地通讯录库（common 表）的文件路径，库文件存在时 dbSql 为打开的连接 */
    public String databaseFilePath;
    public SQLiteDatabase dbSql;

    /** 应用的界面在前台的个数：由 0 变 1 即回到应用，程序锁开着时先显示解锁界面 FristActivity */
    private static int shown;
    /**
     * Remembers which Application the lifecycle callbacks were registered on, so they are
     * registered only once for it.
     */
    private static Application counted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so this activity's own onActivityStarted is already
        // counted.
        if (counted != getApplication()) {
            counted = getApplication();
            shown = 0;
            counted.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityStarted(Activity a) {
                    // Because of the post-increment, only the 0 to 1 change can bring up the lock
                    // screen. FristActivity never starts itself.
                    if (shown++ == 0 && ShareUtils.getIsLock(a) && !(a instanceof FristActivity)) {
                        a.startActivity(new Intent(a, FristActivity.class));
                    }
                }

                public void onActivityStopped(Activity a) {
                    // The count stays correct only because every start is paired with one stop.
                    shown--;
                }

                public void onActivityCreated(Activity a, Bundle b) {
                }

                public void onActivityResumed(Activity a) {
                }

                public void onActivityPaused(Activity a) {
                }

                public void onActivitySaveInstanceState(Activity a, Bundle b) {
                }

                public void onActivityDestroyed(Activity a) {
                }
            });
        }
        super.onCreate(savedInstanceState);
        // sendUserId is overwritten only when a saved account exists; otherwise the earlier static
        // value is kept.
        if (!getAreaUserName().equals("")) {// 聊天服务登录后保存的账号
            sendUserId = getAreaUserName();
        }
        databaseFilePath = getDatabasePath("contacts.db").getPath();
        // The database is opened only if the file already exists; otherwise dbSql stays null.
        if (new File(databaseFilePath).exists()) {
            dbSql = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
        }
    }

    @Override
    protected void onDestroy() {
        // The isOpen check avoids closing an already closed connection.
        if (dbSql != null && dbSql.isOpen()) {
            dbSql.close();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    /** 保存当前聊天账号（name@gsqzf） */
    public void setUserName(String userName) {
        // commit() writes synchronously before returning.
        getSharedPreferences("Area", MODE_PRIVATE).edit().putString("AreaUserName", userName).commit();
    }

    /** 聊天服务登录时保存的账号（name@gsqzf） */
    public String getAreaUserName() {
        return getSharedPreferences("Area", MODE_PRIVATE).getString("AreaUserName", "");
    }

    /** 通讯录列表接口（以 ? 或 & 结尾，调用方接着拼参数）：界面传入的 phonebookurl 优先，否则取 Area 中保存的地址 */
    public String getAreaPhoneBookUrl() {
        String url = getIntent().getStringExtra("phonebookurl");
        // A null or empty extra falls back to the saved value, which defaults to "".
        if (url != null && !url.equals("")) {
            return url;
        }
        return getSharedPreferences("Area", MODE_PRIVATE).getString("AreaPhoneBookUrl", "");
    }

    /** 联系人详情接口（调用方接着拼 ?cractUuid=），未设置时为即时通讯服务器的用户信息接口 */
    public String getAreaPhoneBookDetailUrl() {
        return getSharedPreferences("Area", MODE_PRIVATE).getString("AreaPhoneBookDetailUrl",
                TCHttpUrlUtil.URL + "plugins/linktimeuserinfo/linktimeuserinfo");
    }

    public String getResourcesString(int id) {
        return getResources().getString(id);
    }

    public String getStr(int id) {
        return getString(id);
    }

    /** 头像 id，按聊天账号保存 */
    public String getSpAvatarid(String userId) {
        return getSharedPreferences("Avatar", MODE_PRIVATE).getString(userId, "");
    }

    public void setSpAvatarid(String userId, String avatarid) {
        getSharedPreferences("Avatar", MODE_PRIVATE).edit().putString(userId, avatarid).commit();
    }

    /** 后台取 userId 的头像 id，取到后向 handler 发 what=3，obj 为头像 id */
    public void getAvatar(final JsonUtile jsonUtile, final Handler handler, final String userId) {
        new Thread() {
            @Override
            public void run() {
                String json = new TCHttpUtil().httpGet(TCHttpUrlUtil.URL
                        + "plugins/linktimeuserinfo/linktimeuserinfo?act=getAvatar&userid=" + userId);
                String avatarid = jsonUtile.togetAvatar(json);
                // Nothing is sent when no avatar id is found.
                if (!avatarid.equals("")) {
                    handler.sendMessage(handler.obtainMessage(3, avatarid));
                }
            }
        }.start();
    }

    /** 只把 URL 中的非 ASCII 字符按 UTF-8 转成 %XX */
    public String Utf8URLencode(String text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Characters up to 255, including spaces and Latin-1, pass through unchanged.
            if (ch <= 255) {
                result.append(ch);
            } else {
                try {
                    for (byte b : Character.toString(ch).getBytes("UTF-8")) {
                        // The & 0xff makes each byte unsigned. UTF-8 bytes for characters above
                        // 255 are all 0x80 or higher, so each gives two digits. For example, "中"
                        // becomes %E4%B8%AD.
                        result.append("%").append(Integer.toHexString(b & 0xff).toUpperCase());
                    }
                } catch (Exception ex) {
                }
            }
        }
        return result.toString();
    }

    /** 按扩展名（可带点）取得打开本地文件的 Intent，类型未知时返回 null */
    public static Intent openDonwload(String path, String ext) {
        // Every dot is removed and the text lowercased, so ".PDF" and "pdf" are looked up the same
        // way.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.replace(".", "").toLowerCase());
        if (type == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows the intent to be started from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        return intent;
    }

    /** 各界面广播接收器的基类 */
    public static class Broadcast extends BroadcastReceiver {
        /**
         * This does nothing; subclasses override onReceive.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
