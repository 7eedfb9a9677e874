package com.example.risenstapp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric: the stand-in server answers the app's requests, Robolectric
 * creates the Application of the manifest, and the manifest's LAUNCHER activity is started (or the
 * activity named by -Dstart.activity, with extras from -Dstart.extra.KEY=VALUE). Activities the app
 * starts are followed until nothing changes; then the visible texts of the top screen are printed and
 * a screenshot is saved to target/screens/. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    protected StandInServer server;
    protected String launcher;
    protected final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();

    @Test
    public void run() throws Exception {
        show(start());
    }

    /** Starts the server and the first screen and follows the screens the app opens; returns the top one. */
    protected Activity start() throws Exception {
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
        }
        server = new StandInServer(Integer.getInteger("stub.port", 18080), new File("stubs/server/data")).start();
        try {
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
            open(intent);
            settle(Integer.getInteger("start.timeout", 20) * 1000L);
            return top();
        } finally {
            server.stop();
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        Activity prev = top();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        if (prev != null) {
            ActivityController<? extends Activity> p = activities.get(activities.size() - 1);
            p.pause().stop();
            if (prev.isFinishing()) {
                p.destroy();
            }
        }
        activities.add(c);
    }

    /** Runs the main looper until no screen opens and the server gets no request for 1.5 s, or the time is up. */
    private void settle(long timeout) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        long quiet = System.currentTimeMillis();
        int seen = -1;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quiet < 1500) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                quiet = System.currentTimeMillis();
            } else if (server.requests.size() != seen) {
                seen = server.requests.size();
                quiet = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last started activity that is not finishing. */
    protected Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isFinishing()) {
                return activities.get(i).get();
            }
        }
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** Prints the visible texts of the screen (and of a dialog or toast on it) and saves its screenshot. */
    protected List<String> show(Activity a) throws Exception {
        View decor = a.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        texts(decor, texts);
        System.out.println("== screen " + a.getClass().getName());
        for (String t : texts) {
            System.out.println("  " + t);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            List<String> dt = new ArrayList<String>();
            texts(d.getWindow().getDecorView(), dt);
            System.out.println("== dialog " + dt);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File("target/screens", a.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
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
