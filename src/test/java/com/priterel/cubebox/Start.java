/*
 * Crawls the app from its launch screen until MainActivity opens, every screen has finished, or 40
 * passes are used, saving a numbered screenshot at each stop. After a fixed wait, each pass
 * handles one event in priority order: a newly started Activity, then a new showing dialog, then
 * an unanswered permission request, then the top screen finishing, and only then a press on the
 * screen itself. A stack of live Activities mirrors the back stack, so each finished screen's
 * result goes to the one beneath it.
 */
package com.priterel.cubebox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.priterel.cubebox.Activity.IntroActivity;
import com.priterel.cubebox.Activity.MainActivity;
import com.priterel.cubebox.stub.BackendServer;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app in Robolectric, its host here, against the backend stand-in. It launches IntroActivity as
 * the launcher does, lets its handlers and delays run, answers as a user would (the permission request allowed, the
 * first button of a dialog or a first-run page pressed), follows each Activity the app starts and writes a PNG of each
 * screen it reaches to target/screens/. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * The order sets priority: press clicks the first of these that is shown.
     */
    private static final int[] GO_ON = {R.id.btn_start, R.id.btn_ok, R.id.btn_retry};
    /**
     * Counts every saved screen, so file names sort in the order screens were reached.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        // Stopped in the finally block, so an exception in any step still shuts the server.
        BackendServer server = BackendServer.start(AppRun.port());
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
            Deque<Activity> stack = new ArrayDeque<>();
            stack.push(Robolectric.buildActivity(IntroActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get());
            save(stack.peek());
            Dialog lastDialog = null;
            ShadowActivity.PermissionsRequest answered = null;
            // The cap of 40 passes ends the run even if the app keeps showing screens without
            // reaching MainActivity.
            for (int step = 0; step < 40 && !stack.isEmpty(); step++) {
                Activity top = stack.peek();
                // The condition is never true, so this always waits the full 1.5 s and lets queued
                // handlers and delays run.
                AppRun.until(() -> false, 1500);
                ShadowActivity shadow = shadowOf(top);
                Intent next = shadow.getNextStartedActivity();
                // A start with no component, such as an implicit Intent, is consumed here but
                // pushes nothing.
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    stack.push(Robolectric.buildActivity(type, next).setup().get());
                    save(stack.peek());
                    // On reaching MainActivity, it waits 5 s more for that screen to load, saves
                    // it again and stops.
                    if (type == MainActivity.class) {
                        AppRun.until(() -> false, 5000);
                        save(stack.peek());
                        break;
                    }
                    continue;
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Compared by identity, so each dialog is saved and pressed once; if it has no
                // GO_ON button, the same pass moves on.
                if (dialog != null && dialog.isShowing() && dialog != lastDialog) {
                    lastDialog = dialog;
                    save(dialog.getWindow().getDecorView(), "dialog");
                    if (press(dialog.getWindow().getDecorView())) continue;
                }
                ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
                // Compared by identity with the last one answered, so a request is never answered
                // twice.
                if (asked != null && asked != answered) {
                    answered = asked;
                    int[] granted = new int[asked.requestedPermissions.length];
                    java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    // Every requested permission is reported as granted.
                    top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                    continue;
                }
                if (top.isFinishing()) {
                    stack.pop();
                    // The finished screen's own Intent serves as the request Intent when its
                    // result is passed down.
                    if (!stack.isEmpty()) shadowOf(stack.peek()).receiveResult(top.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                    continue;
                }
                press(top.getWindow().getDecorView());
            }
        } finally {
            server.stop();
        }
    }

    private boolean press(View root) {
        for (int id : GO_ON) {
            View v = root.findViewById(id);
            // isShown also requires every ancestor to be visible, so a button in a hidden layout
            // is skipped.
            if (v != null && v.isShown()) return v.performClick();
        }
        return false;
    }

    private void save(Activity activity) throws Exception {
        save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    }

    private void save(View root, String name) throws Exception {
        // For example, the third save of IntroActivity writes target/screens/03-IntroActivity.png.
        File file = new File("target/screens/" + String.format("%02d", ++shot) + "-" + name + ".png");
        AppRun.screenshot(root, file);
        System.out.println("screen: " + file);
    }
}
