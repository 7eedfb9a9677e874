package com.example.risenstapp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric: the stand-in server answers the app's requests, Robolectric
 * creates the Application of the manifest, and the manifest's LAUNCHER activity is started (or the
 * activity named by -Dstart.activity, with extras from -Dstart.extra.KEY=VALUE). Activities the app
 * starts are followed until nothing changes; then the visible texts of the top screen are printed and
 * a screenshot is saved to target/screens/. -Dstart.steps="step;step;..." then acts as the user's hands
 * (type:id=text, click:id or text, back, pick:file), each step followed by the same print and screenshot.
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
    /** Services of the app that it started (-Dstart.services=true). */
    protected final Map<Class<? extends Service>, ServiceController<? extends Service>> services = new HashMap<Class<? extends Service>, ServiceController<? extends Service>>();
    private int shots;

    @Test
    public void run() throws Exception {
        show(start());
        String steps = System.getProperty("start.steps", "");
        for (String s : steps.split(";")) {
            if (!s.trim().isEmpty()) {
                show(step(s.trim()));
            }
        }
    }

    @After
    public void stopServer() {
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
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launcher = intent.getComponent().getClassName();
        if (System.getProperty("start.activity") != null) {
            intent = new Intent().setClassName(app, System.getProperty("start.activity"));
            for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
                if (e.getKey().toString().startsWith("start.extra.")) {
                    intent.putExtra(e.getKey().toString().substring("start.extra.".length()), e.getValue().toString());
                }
            }
        }
        open(intent, -1);
        settle();
        return top();
    }

    /** Runs one step of the user's hands on the top window, settles and returns the top screen. */
    protected Activity step(String step) throws Exception {
        System.out.println("== step " + step);
        View root = topWindow();
        if (step.equals("back")) {
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.startsWith("type:")) {
            String[] kv = step.substring(5).split("=", 2);
            // "@file" types the file's text: what another device shows the user (a code sent to a phone)
            ((TextView) find(root, kv[0])).setText(kv[1].startsWith("@") ? new String(Files.readAllBytes(new File(kv[1].substring(1)).toPath()), "UTF-8").trim() : kv[1]);
        } else if (step.startsWith("click:")) {
            click(find(root, step.substring(6)));
        } else if (step.startsWith("pick:")) {
            pick(new File(step.substring(5)));
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
        settle();
        return top();
    }

    /** Clicks a view: a row of a list or grid as a row click, else the view or its nearest clickable parent. */
    private static void click(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                if (c.isClickable() && c != v) {
                    break;
                }
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (c.isClickable()) {
                c.performClick();
                return;
            }
        }
        v.performClick();
    }

    /** A view of the window by resource id name (android:name for the platform's), else by its visible text. */
    private static View find(View root, String name) {
        Application app = RuntimeEnvironment.getApplication();
        int id = name.startsWith("android:") ? app.getResources().getIdentifier(name.substring(8), "id", "android")
                : app.getResources().getIdentifier(name, "id", app.getPackageName());
        List<View> all = new ArrayList<View>();
        views(root, all);
        for (View v : all) {
            if (id != 0 && v.getId() == id) {
                return v;
            }
        }
        for (int exact = 1; exact >= 0; exact--) {
            for (View v : all) {
                if (v instanceof TextView) {
                    String t = ((TextView) v).getText().toString().trim();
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
     * given EXTRA_OUTPUT gets the file written there, the others (gallery, file chooser) get its URI.
     */
    private void pick(File file) throws Exception {
        Object[] last = outside.remove(outside.size() - 1);
        Intent asked = (Intent) last[1];
        Intent data = new Intent();
        Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (out != null) {
            Files.copy(file.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            data = null;
        } else {
            data.setData(Uri.fromFile(file.getAbsoluteFile()));
        }
        shadowOf((Activity) last[0]).receiveResult(asked, Activity.RESULT_OK, data);
    }

    /** Opens an activity of the app on top of the current one; an intent for another app is kept for pick:. */
    private void open(Intent intent, int requestCode) {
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
            if (requestCode >= 0) {
                outside.add(new Object[] {prev, intent});
            }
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
        while (System.currentTimeMillis() < end
                && (System.currentTimeMillis() - quiet < 1500 || SystemClock.uptimeMillis() - quietClock < 1500)) {
            // the main looper's clock goes on with the real time, so that delayed posts run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
            for (ShadowActivity.IntentForResult s; (s = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                started.add(0, s);
            }
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                continue;
            }
            for (Intent si; (si = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                startService(si);
            }
            for (ShadowActivity.IntentForResult s : started) {
                open(s.intent, s.requestCode);
            }
            if (!started.isEmpty()) {
                quiet = System.currentTimeMillis();
                quietClock = SystemClock.uptimeMillis();
            } else if (closeFinished()) {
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

    /**
     * With -Dstart.services=true, a service of the app that the app starts is created (once) and
     * started, as Android does; by default started services are only recorded.
     */
    private void startService(Intent intent) throws Exception {
        if (!Boolean.getBoolean("start.services") || intent.getComponent() == null) {
            return;
        }
        Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        if (!services.containsKey(cls)) {
            services.put(cls, Robolectric.buildService(cls, intent).create());
        }
        services.get(cls).withIntent(intent).startCommand(0, services.size());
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
        if (ShadowToast.getTextOfLatestToast() != null) {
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
