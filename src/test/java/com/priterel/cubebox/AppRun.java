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
import android.widget.ListView;
import android.widget.TextView;

import com.priterel.cubebox.Activity.LoginActivity;
import com.priterel.cubebox.Activity.MainActivity;
import com.priterel.cubebox.item.UserCarInfoItem;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.web.CarRegEditPro;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helper: runs the app's main looper against real time, and draws screens into PNG files. */
public final class AppRun {
    static {
        // Define reads the server address once: point it at a free loopback port before any app class loads.
        if (System.getProperty("cubebox.host") == null) {
            // The host URL keeps the ":port/" shape because port() reads the number back out of
            // it. The other two properties get ports of their own.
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
        // Port 0 lets the system choose a port. The socket closes on return, so the port is free
        // for the server but not held for it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gives the test AsyncTask's one thread of its own, so that a task an earlier test left running (a home screen's
     * count-up waits up to 30 s for a linked cube's fault-code reply) doesn't hold this test's tasks up.
     */
    public static void ownAsyncTaskThread() {
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
    }

    /** Lets the main looper run (clock and posted work) until the condition holds; false on time-out. */
    public static boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // This advances the looper's clock by 50 ms and runs what fell due, so the app's
            // timers and posted work run. The sleep below gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a time-out.
                return false;
            }
        }
        // One last check after the deadline, so a condition that came true during the final sleep
        // still counts.
        return condition.getAsBoolean();
    }

    /** A member logs in on the login screen as a user fills it: [S001] then [C003], then home. */
    public static void logIn(String mail, String pw) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_email)).setText(mail);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pw);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(until(login::isFinishing, 10000));
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    /** A request of the test's own set-up, sent again when the app's 1 s time-out cut it off on a busy machine. */
    public static WebError send(Consumer<ResultListener> request) {
        WebError[] result = {null};
        // There are at most 3 attempts. Only a missing reply or fail_cnnt is retried; any other
        // error, such as a server refusal, is returned as it came.
        for (int attempt = 0; attempt < 3 && (result[0] == null || result[0] == WebError.fail_cnnt); attempt++) {
            // Cleared so that the wait below sees this attempt's reply, not the last one's.
            result[0] = null;
            request.accept((cmd, error, msg) -> result[0] = error);
            assertTrue(until(() -> result[0] != null, 5000));
        }
        return result[0];
    }

    /** A Hyundai Avante registered [M003] with the stored token, as the car wizard sends it; the login after it stores it. */
    public static void addCar(String plate, String year, String cc) {
        UserCarInfoItem car = new UserCarInfoItem();
        // The token must already be stored by a login, or the request goes out without one.
        car.token = new UserPref(RuntimeEnvironment.getApplication()).getString("ltk");
        car.cmst_code = "M01";
        car.csub_code = "M0101";
        car.car_num = plate;
        car.car_year = year;
        car.car_fuel_type = "0";
        car.car_displacement = cc;
        assertEquals(WebError.SUCCESS, send(l -> new CarRegEditPro().postJson(RuntimeEnvironment.getApplication(), car, l)));
    }

    /** A row as the list's adapter draws it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of a row as the list's adapter draws it, each followed by "|". */
    public static String rowText(ListView list, int position) {
        return allText(row(list, position));
    }

    /** The texts of the view and those under it, each followed by "|". */
    public static String allText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(allText(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** The text a TextView of the activity shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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
        // A root without layout params is treated like a full-screen window.
        boolean fill = root.getLayoutParams() == null || root.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT;
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, fill ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 720, root.getMeasuredHeight());
        // Zero height becomes 1 because createBitmap refuses a height of 0, which can happen with
        // an empty dialog.
        Bitmap bitmap = Bitmap.createBitmap(720, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        // White first, so that transparent parts do not come out transparent in the PNG.
        bitmap.eraseColor(0xFFFFFFFF);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
