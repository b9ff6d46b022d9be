package com.priterel.cubebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.priterel.cubebox.Activity.Content2Activity;
import com.priterel.cubebox.Activity.IntroActivity;
import com.priterel.cubebox.Activity.LoginActivity;
import com.priterel.cubebox.Activity.MainActivity;
import com.priterel.cubebox.Dialog.FirstDialog;
import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.stub.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Start and account jobs (J1-J13) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private BackendServer server;
    private UserPref pref;

    @Before
    public void startServer() {
        server = BackendServer.start(AppRun.port());
        pref = new UserPref(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Waits for a newer dialog than the given one to show, and clicks its OK button. */
    private static Dialog clickOk(Dialog older) {
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != older && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        return dialog;
    }

    @Test
    public void j1_startWithNoSavedMemberReachesMainActivityThroughTheNonMemberLogin() throws Exception {
        IntroActivity intro = AppRun.start(IntroActivity.class, new Intent());
        ShadowActivity shadow = shadowOf(intro);
        // non-member login [S003] and account info [C003], then the manual pages of a first run
        assertTrue(AppRun.until(() -> shadow.peekNextStartedActivityForResult() != null, 15000));
        ShadowActivity.IntentForResult manual = shadow.getNextStartedActivityForResult();
        assertEquals(Content2Activity.class.getName(), manual.intent.getComponent().getClassName());
        Content2Activity pages = AppRun.start(Content2Activity.class, manual.intent);
        pages.findViewById(R.id.btn_start).performClick();
        shadow.receiveResult(manual.intent, shadowOf(pages).getResultCode(), null);

        assertTrue(clickOk(null) instanceof FirstDialog);
        assertTrue(AppRun.until(() -> shadow.getLastRequestedPermission() != null, 5000));
        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
        intro.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, asked, new int[asked.length]);
        Dialog consent = clickOk(ShadowDialog.getLatestDialog());    // event consent: alarm save [T006]
        assertTrue(consent instanceof SimpleDialog);
        clickOk(consent);                                               // the agree popup

        assertTrue(AppRun.until(() -> shadow.peekNextStartedActivity() != null, 5000));
        Intent main = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity home = AppRun.start(MainActivity.class, main);
        assertEquals(home.getString(R.string.no_car1), ((TextView) home.findViewById(R.id.tv_car_num)).getText().toString());
        assertFalse(pref.isLoginUser());
        JSONObject account = server.account(pref.getUUID());
        assertEquals(1, account.getInt("mem_ok_events"));
        assertFalse(pref.getString(UserPref.KEY_LTK).isEmpty());
    }

    @Test
    public void j2_loginActivityWithEmailAndPasswordOfAMemberReachesMainActivity() {
        server.addMember("lee@example.com", "pass1234!", "Lee");
        BTManager.getInstance(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        LoginActivity login = AppRun.start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_email)).setText("lee@example.com");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("pass1234!");
        login.findViewById(R.id.btn_login).performClick();

        // login [S001] then account info [C003]
        assertTrue(AppRun.until(() -> shadowOf(login).peekNextStartedActivity() != null, 10000));
        assertEquals(MainActivity.class.getName(), AppRun.next(login).getComponent().getClassName());
        assertTrue(pref.isLoginUser());
        assertEquals("Lee", pref.getString(UserPref.KEY_MEM_NAME));
    }
}
