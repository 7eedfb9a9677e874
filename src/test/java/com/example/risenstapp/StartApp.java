package com.example.risenstapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.QueuedWork;
import android.app.NotificationManager;
import android.app.Service;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Environment;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.TCApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.WeakHashMap;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric: the stand-in server answers the app's requests, Robolectric
 * creates the Application of the manifest, and the manifest's LAUNCHER activity is started (or the
 * activity named by -Dstart.activity, with extras from -Dstart.extra.KEY=VALUE). Activities the app
 * starts are followed until nothing changes; then the visible texts of the top screen are printed and
 * a screenshot is saved to target/screens/. -Dstart.steps="step;step;..." then acts as the user's hands
 * (type:id or hint=text, click:id or text, drag:id or text=x y,..., longclick:id or text, hold:id or text
 * (2 s), wait:seconds, back, key:name, away or away:seconds (the user leaves the app and comes back), turn
 * (the user turns the device),
 * allow (the user allows what the system asked for the app), notification:text (the user taps the app's
 * notification showing it), pick:file), each step followed by the same print and screenshot.
 * Services the app starts are run as the device runs them (-Dstart.service=class,... starts some with the
 * extras before the first screen); -Dstart.with=class,... starts further servers of stubs/ with the
 * stand-in (a Closeable with a StandInServer constructor), stopped after the run. -Dstart.restart=class,...
 * starts services as the system restarts a sticky service after the app's process was killed (no intent);
 * -Dstart.keep=dir keeps the app's storage there between runs, as the device keeps it when the process ends.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    protected StandInServer server;
    protected String launcher;
    protected final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
    /** The activity that started each controller's activity (null for the first), and its request code. */
    private final List<Activity> callers = new ArrayList<Activity>();
    private final List<Integer> requestCodes = new ArrayList<Integer>();
    /** Activities started for a result in another app, with the activity that asked; pick: answers the last. */
    protected final List<Object[]> outside = new ArrayList<Object[]>();
    /** Every intent the app started for another app (dialer, SMS, map, browser, installer...), in order. */
    protected final List<Intent> elsewhere = new ArrayList<Intent>();
    private int shots;
    /** The last page each web view was reported loaded with. */
    private final Map<WebView, String> pages = new WeakHashMap<WebView, String>();
    private final Set<View> surfaces = Collections.newSetFromMap(new IdentityHashMap<View, Boolean>());
    private Toast lastToast;
    private Bitmap frame;
    /** The options of the start command; a test may set them instead. */
    protected String activity = System.getProperty("start.activity");
    protected String service = System.getProperty("start.service", "");
    protected String with = System.getProperty("start.with", "");
    private final String keep = System.getProperty("start.keep");
    protected final Map<String, String> extras = new HashMap<String, String>();
    private final List<Closeable> servers = new ArrayList<Closeable>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

    {
        for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
            if (e.getKey().toString().startsWith("start.extra.")) {
                extras.put(e.getKey().toString().substring("start.extra.".length()), e.getValue().toString());
            }
        }
    }

    @Test
    public void run() throws Exception {
        show(start());
        follow(System.getProperty("start.steps", ""));
    }

    /** Runs the steps of a ";"-separated list, printing each screen; returns the top screen. */
    protected Activity follow(String steps) throws Exception {
        for (String s : steps.split(";")) {
            if (!s.trim().isEmpty()) {
                Activity top = step(s.trim());
                if (exited || top.isDestroyed()) {
                    System.out.println("== the program has ended: no screen is left");
                    break;
                }
                show(top);
            }
        }
        return top();
    }

    @After
    public void stopServer() throws Exception {
        // the user leaves the app: its screens close, as they would before its next start in the same process
        // (only the top one is resumed: the screens under it were paused when it opened)
        Activity resumed = top();
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isDestroyed()) {
                activities.get(i).get().finish();
                if (activities.get(i).get() == resumed) {
                    activities.get(i).pause();
                }
                activities.get(i).stop().destroy();
            }
        }
        if (keep != null) {
            // the process ends: what the app saved stays on the device
            QueuedWork.waitToFinish();
            copyTree(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir), new File(keep));
        }
        for (int i = servers.size() - 1; i >= 0; i--) {
            servers.get(i).close();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the server and the first screen and follows the screens the app opens; returns the top one. */
    protected Activity start() throws Exception {
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
        }
        // frames follow the main looper's clock, as on a device (a screen that lays out again on every
        // layout would otherwise never let the looper idle)
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // the device's shared storage is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new StandInServer(Integer.getInteger("stub.port", 18080), new File("stubs/server/data")).start();
        // the device has a back camera
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        for (String c : with.split(",")) {
            if (!c.trim().isEmpty()) {
                servers.add((Closeable) Class.forName(c.trim()).getConstructor(StandInServer.class).newInstance(server));
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // the host gives each test a new shared storage folder, while the app's static photo path and the
        // file provider's static roots keep the folders of earlier tests: the provider reads its roots again
        // for the folder of the photo path, as on a device, where that folder stays
        File storage = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStorageDirectory(new File(TCApplication.photoPath).getParentFile().toPath());
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        String files = app.getPackageName() + ".provider";
        app.getContentResolver().acquireContentProviderClient(files).getLocalContentProvider()
                .attachInfo(app, app.getPackageManager().resolveContentProvider(files, 0));
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        if (keep != null && new File(keep).isDirectory()) {
            copyTree(new File(keep), new File(app.getApplicationInfo().dataDir));
        }
        if (Boolean.getBoolean("start.fingerprint")) {
            // the device has a fingerprint sensor with an enrolled finger and a secure screen lock
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
            ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
            fingerprints.setIsHardwareDetected(true);
            fingerprints.setDefaultFingerprints(1);
            shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        }
        for (String other : System.getProperty("start.installed", "").split(",")) {
            if (!other.isEmpty()) {
                // another app on the device, with a launcher screen that also opens the links of its
                // URL scheme when one is given (package:scheme)
                String[] pkg = other.split(":");
                ComponentName main = new ComponentName(pkg[0], pkg[0] + ".MainActivity");
                PackageInfo info = new PackageInfo();
                info.packageName = pkg[0];
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = pkg[0];
                shadowOf(app.getPackageManager()).installPackage(info);
                shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_LAUNCHER);
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
                if (pkg.length > 1) {
                    IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
                    links.addCategory(Intent.CATEGORY_DEFAULT);
                    links.addDataScheme(pkg[1]);
                    shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, links);
                }
            }
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launcher = intent.getComponent().getClassName();
        if (activity != null) {
            // a host screen of the tests (an example) is declared as its app would declare it
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, activity));
            intent = extras(new Intent().setClassName(app, activity));
        }
        for (String c : System.getProperty("start.restart", "").split(",")) {
            if (!c.trim().isEmpty()) {
                runService(c.trim(), null);
            }
        }
        for (String c : service.split(",")) {
            if (!c.trim().isEmpty()) {
                runService(c.trim(), extras(new Intent().setClassName(app, c.trim())));
                Thread.sleep(500); // the host started it a while before this screen
            }
        }
        open(intent, -1);
        settle();
        return top();
    }

    /** Puts the files under from in place of those under to. */
    private static void copyTree(File from, File to) throws Exception {
        if (to.exists()) {
            List<Path> old = Files.walk(to.toPath()).sorted(Collections.reverseOrder()).collect(Collectors.toList());
            for (Path p : old) {
                Files.delete(p);
            }
        }
        for (Path p : Files.walk(from.toPath()).collect(Collectors.toList())) {
            Files.copy(p, to.toPath().resolve(from.toPath().relativize(p).toString()));
        }
    }

    protected Intent extras(Intent intent) {
        for (Map.Entry<String, String> e : extras.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        return intent;
    }

    /** Runs a service the app started (or the system restarted, with no intent): created once, then each start handed to the same instance. */
    private void runService(String name, Intent intent) {
        try {
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            services.get(name).withIntent(intent).startCommand(0, services.size());
        } catch (Exception | LinkageError e) {
            System.out.println("== service " + name + " failed: " + e);
        }
    }

    /** Runs one step of the user's hands on the top window, settles and returns the top screen. */
    protected Activity step(String step) throws Exception {
        System.out.println("== step " + step);
        View root = topWindow();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new ExitTrap());
        try {
            act(root, step);
        } catch (ExitTrap.Exit e) {
            exited = true;
            System.out.println("== the app called System.exit: its process ends here");
            for (ActivityController<? extends Activity> c : activities) {
                c.get().finish();
            }
        } finally {
            System.setSecurityManager(before);
        }
        settle();
        return top();
    }

    /** Set when the app ended its process (System.exit), which a step catches instead of ending the JVM. */
    protected boolean exited;

    private static class ExitTrap extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            throw new ExitTrap.Exit();
        }

        static class Exit extends SecurityException {
        }
    }

    private void act(View root, String step) throws Exception {
        if (step.equals("back") || step.startsWith("key:")) {
            int key = step.equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.keyCodeFromString("KEYCODE_" + step.substring(4));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        } else if (step.startsWith("type:")) {
            String[] kv = step.substring(5).split("=", 2);
            View field = find(root, kv[0]);
            field.requestFocus();
            // "@file" types the file's text: what another device shows the user (a code sent to a phone)
            String text = kv[1].startsWith("@") ? new String(Files.readAllBytes(new File(kv[1].substring(1)).toPath()), "UTF-8").trim() : kv[1];
            ((TextView) field).setText(text);
            if (field instanceof EditText) {
                ((EditText) field).setSelection(text.length());
            }
        } else if (step.startsWith("hold:")) {
            View v = find(root, step.substring(5));
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            v.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 0, 0, 0));
        } else if (step.startsWith("wait:")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(step.substring(5))));
        } else if (step.startsWith("click:")) {
            click(find(root, step.substring(6)));
        } else if (step.startsWith("longclick:")) {
            longClick(find(root, step.substring(10)));
        } else if (step.startsWith("drag:")) {
            String[] kv = step.substring(5).split("=", 2);
            drag(root, find(root, kv[0]), kv[1].split(","));
        } else if (step.startsWith("broadcast:")) {
            // the system or another app on the device (e.g. a push agent) sends the app a broadcast
            String[] a = step.substring(10).split("\\?", 2);
            Intent intent = new Intent(a[0]).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            for (String kv : a.length > 1 ? a[1].split("&") : new String[0]) {
                intent.putExtra(kv.split("=", 2)[0], kv.split("=", 2)[1]);
            }
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        } else if (step.startsWith("away")) {
            // the user leaves the app (away:<seconds> for that long) and comes back
            ActivityController<? extends Activity> c = controller(top());
            c.pause().stop();
            Thread.sleep(step.startsWith("away:") ? Long.parseLong(step.substring(5)) * 1000 : 0);
            c.restart().resume();
        } else if (step.equals("turn")) {
            // the user turns the device: the system recreates the top screen from its saved state
            ActivityController<? extends Activity> c = controller(top());
            Bundle state = new Bundle();
            c.pause().saveInstanceState(state).stop().destroy();
            activities.set(activities.indexOf(c), Robolectric.buildActivity(c.get().getClass(), c.get().getIntent()).setup(state));
        } else if (step.startsWith("notification:")) {
            // the user taps the app's notification that shows this text
            Notification tapped = null;
            for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications()) {
                tapped = (n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(step.substring(13)) ? n : tapped;
            }
            tapped.contentIntent.send();
        } else if (step.equals("allow")) {
            // the user allows what the system asked for the app (a VPN connection): its screen answers OK
            Object[] last = outside.remove(outside.size() - 1);
            shadowOf((Activity) last[0]).receiveResult((Intent) last[1], Activity.RESULT_OK, null);
        } else if (step.startsWith("pick:")) {
            pick(new File(step.substring(5)));
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /**
     * Clicks a view: a row of a list or grid as a row click, else the view or its nearest clickable
     * parent, else (an area) its first clickable child.
     */
    private static void click(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                if (c.isClickable() && c != v) {
                    c.performClick(); // a row with its own click listener takes the tap
                    return;
                }
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (c.isClickable()) {
                c.performClick();
                return;
            }
        }
        List<View> inside = new ArrayList<View>();
        views(v, inside);
        for (View c : inside) {
            if (c.isClickable()) {
                c.performClick();
                return;
            }
        }
        v.performClick();
    }

    /** Long-presses a view: a row of a list or grid as a row long-press, else the view or its nearest long-clickable parent. */
    private static void longClick(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView && ((AdapterView<?>) c.getParent()).getOnItemLongClickListener() != null) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.getOnItemLongClickListener().onItemLongClick(list, c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (c.isLongClickable()) {
                c.performLongClick();
                return;
            }
        }
    }

    /**
     * Drags a finger over a view through points given as fractions of its width and height ("x y"),
     * moving as a finger does (ten moves from one point to the next, 20 ms apart), holds it still a
     * second at the last point (no fling) and lifts it. The window gets the touches, so the parents of
     * the view (a list, a row that slides) take their part as under a finger.
     */
    private static void drag(View root, View v, String[] points) {
        long t = SystemClock.uptimeMillis();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int moves = 10 * (points.length - 1);
        for (int i = 0; i <= moves + 2; i++) {
            int step = Math.min(i, moves);
            String[] from = points[step / 10].trim().split(" ");
            String[] to = points[Math.min(step / 10 + 1, points.length - 1)].trim().split(" ");
            float f = step % 10 / 10f;
            float x = Float.parseFloat(from[0]) * (1 - f) + Float.parseFloat(to[0]) * f;
            float y = Float.parseFloat(from[1]) * (1 - f) + Float.parseFloat(to[1]) * f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == moves + 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 20 * step + (i <= moves ? 0 : 1000), action,
                    at[0] + x * v.getWidth(), at[1] + y * v.getHeight(), 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * A view of the window by resource id name (android:name for the platform's), else by its visible
     * text; name/n is the n-th child (from 0) of the view so named, e.g. an icon without text or id.
     */
    private static View find(View root, String name) {
        int slash = name.lastIndexOf('/');
        if (slash > 0 && name.substring(slash + 1).matches("\\d+")) {
            return ((ViewGroup) find(root, name.substring(0, slash))).getChildAt(Integer.parseInt(name.substring(slash + 1)));
        }
        Application app = RuntimeEnvironment.getApplication();
        int id = name.startsWith("android:") ? app.getResources().getIdentifier(name.substring(8), "id", "android")
                : app.getResources().getIdentifier(name, "id", app.getPackageName());
        List<View> all = new ArrayList<View>();
        views(root, all);
        // views on the screen first, then those laid out beside it (a pager's other pages)
        List<View> off = new ArrayList<View>();
        for (View v : all) {
            if (!v.getGlobalVisibleRect(new android.graphics.Rect())) {
                off.add(v);
            }
        }
        all.removeAll(off);
        all.addAll(off);
        for (View v : all) {
            if (id != 0 && v.getId() == id) {
                return v;
            }
        }
        for (int exact = 1; exact >= 0; exact--) {
            for (View v : all) {
                if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    String t = (tv.length() == 0 && tv.getHint() != null ? tv.getHint() : tv.getText()).toString().trim();
                    if (exact == 1 ? t.equals(name) : t.contains(name)) {
                        return v;
                    }
                }
            }
        }
        throw new AssertionError("no view '" + name + "' on the screen");
    }

    private static void views(View v, List<View> out) {
        if (!v.isShown()) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Answers the last activity started for a result in another app with a file: a camera that was
     * given EXTRA_OUTPUT gets the file written there, a crop asked for return-data the picture, the others
     * (gallery, file chooser) get its URI.
     */
    private void pick(File file) throws Exception {
        Object[] last = outside.remove(outside.size() - 1);
        Intent asked = (Intent) last[1];
        Intent data = new Intent();
        Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (out != null) {
            try (java.io.OutputStream o = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(out)) {
                Files.copy(file.toPath(), o);
            }
            data = null;
        } else if (asked.getBooleanExtra("return-data", false)) {
            byte[] picture = Files.readAllBytes(file.toPath());
            data.putExtra("data", BitmapFactory.decodeByteArray(picture, 0, picture.length));
        } else {
            data.setData(Uri.fromFile(file.getAbsoluteFile()));
        }
        shadowOf((Activity) last[0]).receiveResult(asked, Activity.RESULT_OK, data);
    }

    /** Opens an activity of the app on top of the current one; an intent for another app is kept for pick:. */
    protected void open(Intent intent, int requestCode) throws Exception {
        Activity prev = top();
        ComponentName cn = intent.getComponent();
        Class<? extends Activity> cls = null;
        if (cn != null && RuntimeEnvironment.getApplication().getPackageName().equals(cn.getPackageName())) {
            try {
                cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                cls = null;
            }
        }
        if (cls == null) {
            System.out.println("== started outside the app: " + intent);
            elsewhere.add(intent);
            if (requestCode >= 0) {
                outside.add(new Object[] {prev, intent});
            }
            return;
        }
        ActivityController<? extends Activity> same = null;
        for (ActivityController<? extends Activity> c : activities) {
            same = c.get().getClass().equals(cls) && !c.get().isFinishing() ? c : same;
        }
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(cn, 0).launchMode;
        if (same != null && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP && same.get() == prev)) {
            // singleTask / singleTop: the running instance gets the intent, the screens above it close
            for (int i = activities.size() - 1; activities.get(i) != same; i--) {
                activities.get(i).get().finish();
            }
            same.newIntent(intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : activities) {
                c.get().finish();
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = activities.size() - 1; i >= 0 && !activities.get(i).get().getClass().equals(cls); i--) {
                activities.get(i).get().finish();
            }
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        if (prev != null && !prev.isDestroyed()) {
            ActivityController<? extends Activity> p = activities.get(activities.indexOf(controller(prev)));
            p.pause().stop();
        }
        activities.add(c);
        callers.add(prev);
        requestCodes.add(requestCode);
    }

    private ActivityController<? extends Activity> controller(Activity a) {
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() == a) {
                return c;
            }
        }
        return null;
    }

    /**
     * Runs the main looper until no screen opens or closes and the server gets no request for 1.5 s (of
     * real time and of the looper's clock), or
     * -Dstart.timeout seconds (20) are up. A finished screen gives its result to the one that started
     * it, is destroyed, and the screen under it comes back.
     */
    protected void settle() throws Exception {
        long end = System.currentTimeMillis() + Integer.getInteger("start.timeout", 20) * 1000L;
        long quiet = System.currentTimeMillis();
        long quietClock = SystemClock.uptimeMillis();
        int seen = -1;
        Application app = RuntimeEnvironment.getApplication();
        while (System.currentTimeMillis() < end
                && (System.currentTimeMillis() - quiet < 1500 || SystemClock.uptimeMillis() - quietClock < 1500)) {
            createSurfaces();
            // the device's task list shows the top screen (ActivityManager.getRunningTasks)
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top().getComponentName();
            shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
            // the app's clock goes on as the real one does (animations, delayed posts), and the screen is
            // drawn once laid out (scrolling views move on when drawn)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // a window shown from another looper thread (a dialog) gets its frame there: the paused
            // choreographer sends frames to the main thread only
            for (Object root : new ArrayList<Object>((List<?>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mRoots"))) {
                Thread t = ReflectionHelpers.getField(root, "mThread");
                if ((boolean) ReflectionHelpers.getField(root, "mTraversalScheduled") && t != Looper.getMainLooper().getThread() && t.isAlive()) {
                    for (Looper l : ShadowLooper.getAllLoopers()) {
                        if (l.getThread() == t) {
                            Handler.createAsync(l).post(() -> ReflectionHelpers.callInstanceMethod(root, "doTraversal"));
                            shadowOf(l).idle();
                        }
                    }
                }
            }
            View decor = top().getWindow().getDecorView();
            if (decor.getWidth() > 0 && decor.getHeight() > 0 && !decor.isLayoutRequested()) {
                if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
                    frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                }
                decor.draw(new Canvas(frame));
            }
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
                if (s.getComponent() != null) {
                    runService(s.getComponent().getClassName(), s);
                    quiet = System.currentTimeMillis();
                }
            }
            List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
            for (ShadowActivity.IntentForResult s; (s = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                started.add(0, s);
            }
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                continue;
            }
            for (ShadowActivity.IntentForResult s : started) {
                open(s.intent, s.requestCode);
            }
            if (!started.isEmpty()) {
                quiet = System.currentTimeMillis();
                quietClock = SystemClock.uptimeMillis();
            } else if (closeFinished() || finishPages()) {
                quiet = System.currentTimeMillis();
                quietClock = SystemClock.uptimeMillis();
            } else if (server.requests.size() != seen) {
                seen = server.requests.size();
                quiet = System.currentTimeMillis();
                quietClock = SystemClock.uptimeMillis();
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric makes no surfaces: a shown SurfaceView gets surfaceCreated once, as its window would give it. */
    private void createSurfaces() {
        List<View> all = new ArrayList<View>();
        views(top().getWindow().getDecorView(), all);
        for (View v : all) {
            if (v instanceof SurfaceView && surfaces.add(v)) {
                SurfaceHolder holder = ((SurfaceView) v).getHolder();
                for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks())) {
                    c.surfaceCreated(holder);
                }
            }
        }
    }

    /**
     * Stand-in for a web view's page loading, which Robolectric does not do: an http(s) page newly
     * loaded into a shown WebView is reported loaded to the app's clients (progress 100, page finished).
     * A javascript: load (a script run on the page, e.g. after it finished) is noted too, so a page
     * loaded again after it (the same address) is reported loaded again, as a device's web view does.
     */
    private boolean finishPages() {
        boolean any = false;
        List<View> all = new ArrayList<View>();
        for (View w : windows()) {
            views(w, all);
        }
        for (View v : all) {
            String url = v instanceof WebView ? shadowOf((WebView) v).getLastLoadedUrl() : null;
            if (url != null && !url.equals(pages.put((WebView) v, url)) && url.startsWith("http")) {
                any = true;
                if (shadowOf((WebView) v).getWebChromeClient() != null) {
                    shadowOf((WebView) v).getWebChromeClient().onProgressChanged((WebView) v, 100);
                }
                if (shadowOf((WebView) v).getWebViewClient() != null) {
                    shadowOf((WebView) v).getWebViewClient().onPageFinished((WebView) v, url);
                }
            }
        }
        return any;
    }

    /** Destroys finished activities (handing on their results) and resumes the new top; true if any. */
    private boolean closeFinished() {
        boolean any = false;
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing() || a.isDestroyed()) {
                continue;
            }
            any = true;
            Activity caller = callers.get(i);
            boolean wasTop = a == top(true);
            ActivityController<? extends Activity> c = activities.get(i);
            if (wasTop) {
                c.pause();
            }
            if (caller != null && !caller.isFinishing()) {
                ActivityController<? extends Activity> cc = controller(caller);
                if (caller == top()) {
                    cc.restart();
                }
                if (requestCodes.get(i) >= 0) {
                    shadowOf(caller).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                if (caller == top()) {
                    cc.resume();
                }
            } else if (wasTop && top() != null && !top().isFinishing()) {
                controller(top()).restart().resume();
            }
            c.stop().destroy();
        }
        return any;
    }

    /** The last started activity that is not finishing. */
    protected Activity top() {
        return top(false);
    }

    private Activity top(boolean withFinishing) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isDestroyed() && (withFinishing || !a.isFinishing())) {
                return a;
            }
        }
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** The windows over the top activity (dialogs, popups), bottom first, with the activity's own first. */
    protected List<View> windows() {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<View> out = new ArrayList<View>();
        Activity top = top();
        out.add(top.getWindow().getDecorView());
        for (View v : new ArrayList<View>(roots)) {
            boolean other = false;
            for (ActivityController<? extends Activity> c : activities) {
                other |= c.get().getWindow().getDecorView() == v;
            }
            if (!other && v.isShown() && v.isAttachedToWindow()) {
                out.add(v);
            }
        }
        return out;
    }

    private View topWindow() {
        List<View> w = windows();
        return w.get(w.size() - 1);
    }

    /** Prints the visible texts of the screen and of the dialogs or popups on it, and saves a screenshot. */
    protected List<String> show(Activity a) throws Exception {
        List<String> texts = new ArrayList<String>();
        List<View> windows = windows();
        System.out.println("== screen " + a.getClass().getName());
        for (int i = 0; i < windows.size(); i++) {
            List<String> wt = new ArrayList<String>();
            texts(windows.get(i), wt);
            if (i > 0) {
                System.out.println("== " + (windows.get(i).getClass().getName().contains("Popup") ? "popup" : "dialog"));
            }
            for (String t : wt) {
                System.out.println("  " + t);
            }
            texts.addAll(wt);
        }
        if (ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("== toast " + ShadowToast.getTextOfLatestToast());
        }
        View decor = windows.get(0);
        File png = new File("target/screens", (shots > 0 ? shots + "-" : "") + a.getClass().getSimpleName() + ".png");
        shots++;
        png.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        for (View w : windows.subList(1, windows.size())) {
            int[] at = new int[2];
            w.getLocationOnScreen(at);
            if (at[0] == 0 && at[1] == 0) {
                at[0] = (decor.getWidth() - w.getWidth()) / 2;
                at[1] = (decor.getHeight() - w.getHeight()) / 2;
                canvas.drawColor(Color.argb(96, 0, 0, 0));
            }
            canvas.save();
            canvas.translate(at[0], at[1]);
            w.draw(canvas);
            canvas.restore();
        }
        FileOutputStream out = new FileOutputStream(png);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== screenshot " + png.getPath());
        return texts;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().toString();
            if (t.getTransformationMethod() instanceof PasswordTransformationMethod && !s.isEmpty()) {
                s = "******";
            }
            if (s.isEmpty() && t.getHint() != null) {
                s = "[" + t.getHint() + "]";
            }
            if (v instanceof CompoundButton) {
                s = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + s;
            }
            if (!s.trim().isEmpty()) {
                out.add(s);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
