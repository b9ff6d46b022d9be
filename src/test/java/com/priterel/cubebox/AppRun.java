package com.priterel.cubebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.priterel.cubebox.Activity.LoginActivity;
import com.priterel.cubebox.Activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: runs the app's main looper against real time, and draws screens into PNG files. */
public final class AppRun {
    static {
        // Define reads the server address once: point it at a free loopback port before any app class loads.
        if (System.getProperty("cubebox.host") == null) {
            System.setProperty("cubebox.host", "http://127.0.0.1:" + freePort() + "/NVision/reponse.do");
            System.setProperty("cubebox.web", "http://127.0.0.1:" + freePort());
            System.setProperty("cubebox.shop", "http://127.0.0.1:" + freePort());
        }
    }

    private AppRun() {}

    public static int port() {
        return Integer.parseInt(System.getProperty("cubebox.host").replaceAll(".*:(\\d+)/.*", "$1"));
    }

    static int freePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper run (clock and posted work) until the condition holds; false on time-out. */
    public static boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** A member logs in on the login screen as a user fills it: [S001] then [C003], then home. */
    public static void logIn(String mail, String pw) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_email)).setText(mail);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pw);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(until(login::isFinishing, 5000));
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    /** The text a TextView of the activity shows. */
    public static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next Activity that the given one started, or null. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        return c.setup().get();
    }

    /** Draws a window's view tree, 720 px wide and 1280 px high (a dialog's: at most), into a PNG file. */
    public static void screenshot(View root, File file) throws IOException {
        boolean fill = root.getLayoutParams() == null || root.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT;
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, fill ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 720, root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(720, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
