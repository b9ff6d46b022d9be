/*
 * Drives the app's start and account screens under Robolectric against a BackendServer that is
 * started on AppRun.port() before each test and stopped after it. Each test then checks the views,
 * the stored preferences and the server's account records. Robolectric only records the activities
 * a screen starts, so the tests build the next screen themselves from the recorded intent. They
 * hand back activity and permission results by hand and wait on asynchronous work through
 * AppRun.until. The dialog helpers compare against the newest dialog from before an action, so
 * they wait for a new dialog instead of reading a stale one.
 */
package com.priterel.cubebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priterel.cubebox.Activity.ActiveActivity;
import com.priterel.cubebox.Activity.AlarmActivity;
import com.priterel.cubebox.Activity.AlarmSetActivity;
import com.priterel.cubebox.Activity.Content2Activity;
import com.priterel.cubebox.Activity.EditActivity;
import com.priterel.cubebox.Activity.EditInfoActivity;
import com.priterel.cubebox.Activity.EditProfileActivity;
import com.priterel.cubebox.Activity.EditPwActivity;
import com.priterel.cubebox.Activity.FindActivity;
import com.priterel.cubebox.Activity.FriendActivity;
import com.priterel.cubebox.Activity.IntroActivity;
import com.priterel.cubebox.Activity.JoinActivity;
import com.priterel.cubebox.Activity.LoginActivity;
import com.priterel.cubebox.Activity.MainActivity;
import com.priterel.cubebox.Activity.NetworkErrorActivity;
import com.priterel.cubebox.Activity.WebActivity;
import com.priterel.cubebox.Dialog.FirstDialog;
import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.service.VersionCheck;
import com.priterel.cubebox.stub.BackendServer;
import com.priterel.cubebox.userUtil.Util_Date;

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
    /**
     * j1 replaces this with a second instance after stopping the first, so stopServer always stops
     * the current one.
     */
    private BackendServer server;
    /**
     * Built on the same application the screens run in, so a test can seed login state before a
     * screen starts and read back what the screen saved.
     */
    private UserPref pref;

    @Before
    public void startServer() {
        AppRun.ownAsyncTaskThread();
        // Listens on AppRun.port(); j1 starts its replacement on the same port so the app reaches
        // it on retry.
        server = BackendServer.start(AppRun.port());
        pref = new UserPref(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Waits for a newer dialog than the given one to show, and clicks its OK button. */
    private static Dialog clickOk(Dialog older) {
        // Waiting for getLatestDialog() != older means that passing the dialog already on screen
        // skips it, while null accepts any first dialog. The new dialog must also be showing, so
        // one that was created and already dismissed does not count.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != older && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // btn_ok is looked up in the dialog's own layout. The dialog is returned so the next call
        // can wait past it.
        dialog.findViewById(R.id.btn_ok).performClick();
        return dialog;
    }

    @Test
    public void j1_startWithNoSavedMemberAndTheServerDownRetriesAndReachesMainActivityThroughTheNonMemberLogin() throws Exception {
        // Stopped before IntroActivity starts, so its first request fails and it asks for
        // NetworkErrorActivity for a result.
        server.stop();
        IntroActivity intro = AppRun.start(IntroActivity.class, new Intent());
        ShadowActivity shadow = shadowOf(intro);
        assertTrue(AppRun.until(() -> shadow.peekNextStartedActivityForResult() != null, 15000));
        // Started from the recorded intent, because Robolectric never launches it.
        NetworkErrorActivity error = AppRun.start(NetworkErrorActivity.class, shadow.getNextStartedActivityForResult().intent);
        // A fresh server on the same port lets the retry succeed.
        server = BackendServer.start(AppRun.port());
        error.findViewById(R.id.btn_retry).performClick();
        // The error screen's result is handed to the intro by hand, as if that screen had
        // returned.
        shadow.receiveResult(error.getIntent(), shadowOf(error).getResultCode(), null);
        // non-member login [S003] and account info [C003], then the manual pages of a first run
        assertTrue(AppRun.until(() -> shadow.peekNextStartedActivityForResult() != null, 15000));
        // Taking the intent removes it from the queue, so the later wait sees only what the intro
        // starts after the manual pages.
        ShadowActivity.IntentForResult manual = shadow.getNextStartedActivityForResult();
        assertEquals(Content2Activity.class.getName(), manual.intent.getComponent().getClassName());
        Content2Activity pages = AppRun.start(Content2Activity.class, manual.intent);
        // btn_start sets the pages' result, and receiving it lets the intro go on to its first
        // dialog.
        pages.findViewById(R.id.btn_start).performClick();
        shadow.receiveResult(manual.intent, shadowOf(pages).getResultCode(), null);

        // Null accepts the newest dialog, which after the manual pages must be a FirstDialog.
        assertTrue(clickOk(null) instanceof FirstDialog);
        assertTrue(AppRun.until(() -> shadow.getLastRequestedPermission() != null, 5000));
        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every asked permission is
        // answered as granted.
        intro.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, asked, new int[asked.length]);
        // Passing the newest dialog before the wait skips the FirstDialog that was already
        // clicked.
        Dialog consent = clickOk(ShadowDialog.getLatestDialog());    // event consent: alarm save [T006]
        assertTrue(consent instanceof SimpleDialog);
        clickOk(consent);                                               // the agree popup

        // MainActivity is started plainly, not for a result, so the other queue is watched.
        assertTrue(AppRun.until(() -> shadow.peekNextStartedActivity() != null, 5000));
        Intent main = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity home = AppRun.start(MainActivity.class, main);
        // With no car saved, the car number shows the no_car1 string.
        assertEquals(home.getString(R.string.no_car1), ((TextView) home.findViewById(R.id.tv_car_num)).getText().toString());
        assertFalse(pref.isLoginUser());
        // A non-member's account is keyed by the device UUID rather than by an email.
        JSONObject account = server.account(pref.getUUID());
        assertEquals(1, account.getInt("mem_ok_events"));
        // A non-empty KEY_LTK shows the non-member login stored its token.
        assertFalse(pref.getString(UserPref.KEY_LTK).isEmpty());
    }

    @Test
    public void j2_loginActivityWithEmailAndPasswordOfAMemberReachesMainActivity() {
        // The member exists only on the server, so the name checked at the end can only come from
        // the server's answer.
        server.addMember("lee@example.com", "pass1234!", "Lee");
        BTManager.getInstance(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        LoginActivity login = AppRun.start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_email)).setText("lee@example.com");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("pass1234!");
        // TYPE_CLASS_TEXT (1) | TYPE_TEXT_VARIATION_PASSWORD (0x80) gives 0x81, the masked-text
        // input type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, ((EditText) login.findViewById(R.id.et_pwd)).getInputType());
        login.findViewById(R.id.btn_login).performClick();

        // login [S001] then account info [C003]
        assertTrue(AppRun.until(() -> shadowOf(login).peekNextStartedActivity() != null, 10000));
        // The started intent is read only after the wait has proved that one exists.
        assertEquals(MainActivity.class.getName(), AppRun.next(login).getComponent().getClassName());
        assertTrue(pref.isLoginUser());
        // The name was never typed, so "Lee" here comes from the account info answer [C003].
        assertEquals("Lee", pref.getString(UserPref.KEY_MEM_NAME));
    }

    /** The message of the app's newest dialog once one newer than the given one shows (progress dialogs passed over). */
    private static String message(Dialog older) {
        // The instanceof check passes over a progress dialog that may be the newest one while a
        // request is running.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != older && ShadowDialog.getLatestDialog() instanceof SimpleDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        // Reads tv_msg of the newest dialog, which the wait has just proved is a new SimpleDialog
        // that is showing.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString();
    }

    /** Focuses a field and types into it, as a user does. */
    private static void type(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        field.requestFocus();
        shadowOf(a).setCurrentFocus(field);     // Robolectric's getCurrentFocus gives what a test sets
        field.setText(text);
    }


    /** Picks a row of a list the app fills through its adapter (rows listen on their tv_title). */
    private static void pick(ListView list, int row) {
        // AppRun.row returns the row view, and the click goes to its tv_title.
        AppRun.row(list, row).findViewById(R.id.tv_title).performClick();
    }

    /** A member logged in through the login screen [S001] [C003], its MainActivity intent taken. */
    private void member(String email, String pw, String name) {
        // Added on the server first, so AppRun.logIn can succeed with the same email and password.
        server.addMember(email, pw, name);
        BTManager.getInstance(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        AppRun.logIn(email, pw);
    }

    @Test
    public void loginChecksEmptyFieldsShowsTheServersRefusalAndStopsWhenAnUpdateIsAsked() throws Exception {
        server.addMember("lee@example.com", "pass1234", "Lee");
        BTManager.getInstance(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        LoginActivity login = AppRun.start(LoginActivity.class, new Intent());
        // With both fields empty, the login is refused before any request, and the message names
        // the email field.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.enter_input, "your email"), message(null));
        type(login, R.id.et_email, "lee@example.com");
        type(login, R.id.et_pwd, "wrong1234");
        // Kept so that message waits for the server's refusal rather than returning the
        // empty-field warning still on screen.
        Dialog empty = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.btn_login).performClick();
        // The refusal text is the server's own message, shown as it comes.
        assertEquals("The password is not correct.", message(empty));

        // the server's app version 1.0 is newer than this one: the update dialog, no account info and no crash
        shadowOf(login.getPackageManager()).getInternalMutablePackageInfo(login.getPackageName()).versionName = "0.9";
        type(login, R.id.et_pwd, "pass1234");
        Dialog refused = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.version), message(refused));
        // versionChecked is a static flag, so it stays set for anything later in the same process.
        assertTrue(VersionCheck.versionChecked);
        // An empty KEY_MEM_NAME shows that account info [C003] was not fetched after the update
        // dialog.
        assertEquals("", pref.getString(UserPref.KEY_MEM_NAME));
        // The screen stays open under the update dialog.
        assertFalse(login.isFinishing());
    }

    @Test
    public void startWithASavedMemberSavesTheEventConsentWithTheMembersToken() throws Exception {
        server.addMember("lee@example.com", "pass1234", "Lee");
        // The saved email, password and login flag make the intro log in as this member.
        pref.setString(UserPref.KEY_EMAIL, "lee@example.com");
        pref.setString(UserPref.KEY_PW, "pass1234");
        pref.setBoolean(UserPref.KEY_IS_LOGIN, true);
        // Set to true; with it, the intro here goes straight to the FirstDialog, with none of the
        // manual pages that j1 had to pass.
        pref.setBoolean(UserPref.KEY_INTRO_IS_SHOW_MANUAL, true);
        IntroActivity intro = AppRun.start(IntroActivity.class, new Intent());   // [S001] [C003]
        ShadowActivity shadow = shadowOf(intro);
        clickOk(null);                                                  // FirstDialog
        assertTrue(AppRun.until(() -> shadow.getLastRequestedPermission() != null, 5000));
        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
        intro.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, asked, new int[asked.length]);
        Dialog consent = clickOk(ShadowDialog.getLatestDialog());       // event consent: [T006] with the member's token
        // The agree popup carries today's date as yyyy.MM.dd, so the expected text is built at run
        // time.
        assertEquals(intro.getString(R.string.popup_msg_agree, Util_Date.getNowTimeToString("yyyy.MM.dd")), message(consent));
        clickOk(consent);                                               // the agree popup
        // The consent is stored on the member's email record, not on a UUID record as in j1.
        assertEquals(1, server.account("lee@example.com").getInt("mem_ok_events"));
        // getNextStartedActivity removes each intent it returns, so the loop drains earlier
        // intents until MainActivity's appears.
        assertTrue(AppRun.until(() -> {                                 // past the permission request
            Intent next = shadow.getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        }, 5000));
        assertTrue(pref.isLoginUser());
    }

    @Test
    public void j3_joinWithACountryTappedFirstAndASuggestedEmailReturnsToTheLoginScreenWithTheFieldsFilled() throws Exception {
        BTManager.getInstance(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        JoinActivity join = AppRun.start(JoinActivity.class, new Intent());
        ListView places = join.findViewById(R.id.lv_place), emails = join.findViewById(R.id.lv_email);
        // Waits for the ten countries of the [S006] answer before anything in the list is touched.
        assertTrue(AppRun.until(() -> places.getAdapter().getCount() == 10, 10000));   // country list [S006]
        assertEquals("United States", AppRun.text(join, R.id.tv_place)); // the device's country
        join.findViewById(R.id.ll_place).performClick();                // first, with no field focused
        join.findViewById(R.id.ll_place).performClick();                // closed again: the device's country stays
        assertEquals("United States", AppRun.text(join, R.id.tv_place));
        // Opened a third time, so that picking row 2 sets Japan, which is saved as JP below.
        join.findViewById(R.id.ll_place).performClick();
        pick(places, 2);
        assertEquals("Japan", AppRun.text(join, R.id.tv_place));
        type(join, R.id.et_email, "park");
        assertEquals(View.VISIBLE, emails.getVisibility());
        assertEquals("park@gmail.com", emails.getAdapter().getItem(0));
        pick(emails, 0);
        type(join, R.id.et_pw, "drive2024");
        type(join, R.id.et_pw_ck, "drive2024");
        type(join, R.id.et_name, "Park");
        // The female and age2 buttons are saved as mem_sex 2 and mem_age 30, checked on the server
        // record.
        join.findViewById(R.id.btn_female).performClick();
        join.findViewById(R.id.btn_age2).performClick();
        join.findViewById(R.id.btn_join).performClick();                // [C001]
        // The join screen finishes once [C001] succeeds, and only then is the server record read.
        assertTrue(AppRun.until(join::isFinishing, 10000));

        JSONObject member = server.account("park@gmail.com");
        assertEquals("JP", member.getString("mem_national"));
        assertEquals("2", member.getString("mem_sex"));
        assertEquals("30", member.getString("mem_age"));
        // Started with an empty intent, so the filled email and password must come from what the
        // join left saved.
        LoginActivity login = AppRun.start(LoginActivity.class, new Intent());
        assertEquals("park@gmail.com", AppRun.text(login, R.id.et_email));
        assertEquals("drive2024", AppRun.text(login, R.id.et_pwd));
    }

    @Test
    public void joinChecksEmptyFieldsThePasswordRuleAndTheRepeatAndShowsTheServersRefusal() throws Exception {
        // Registered up front, so the last, otherwise valid attempt is refused by the server.
        server.addMember("park@gmail.com", "drive2024", "Park");
        BTManager.getInstance(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        JoinActivity join = AppRun.start(JoinActivity.class, new Intent());
        type(join, R.id.et_email, "park@gmail.com");
        // With only the email typed, the first missing field named is the password.
        join.findViewById(R.id.btn_join).performClick();
        assertEquals(join.getString(R.string.enter_input, "a password"), message(null));

        // short1 has a letter and a digit but only six characters, fewer than eight, and is
        // refused with not_pw.
        type(join, R.id.et_pw, "short1");
        type(join, R.id.et_pw_ck, "short1");
        type(join, R.id.et_name, "Park");
        Dialog empty = ShadowDialog.getLatestDialog();
        join.findViewById(R.id.btn_join).performClick();
        assertEquals(join.getString(R.string.not_pw), message(empty));

        type(join, R.id.et_pw, "drive2024");
        // A different repeat shows tv_pw_err inside the screen rather than a dialog, so the check
        // is on its visibility.
        type(join, R.id.et_pw_ck, "drive2025");
        join.findViewById(R.id.btn_join).performClick();
        assertEquals(View.VISIBLE, join.findViewById(R.id.tv_pw_err).getVisibility());

        type(join, R.id.et_pw_ck, "drive2024");
        // Holds the not_pw dialog, so the server's refusal is awaited past it.
        Dialog rule = ShadowDialog.getLatestDialog();
        join.findViewById(R.id.btn_join).performClick();                // [C001] refused
        assertEquals("This email is already registered.", message(rule));
        // A refused join leaves the screen open for another try.
        assertFalse(join.isFinishing());
    }

    @Test
    public void j4_findPasswordShowsTheSuccessMessageOnly() throws Exception {
        server.addMember("lee@example.com", "pass1234", "Lee");
        BTManager.getInstance(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        FindActivity find = AppRun.start(FindActivity.class, new Intent());
        type(find, R.id.et_mail, "lee@example.com");
        find.findViewById(R.id.btn_findpw).performClick();              // [S005]
        assertEquals(find.getString(R.string.find_pw_success), message(null));   // not the answer's raw Msg over it
    }

    @Test
    public void findPasswordWithAnEmptyOrUnknownEmailShowsWhy() throws Exception {
        BTManager.getInstance(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        FindActivity find = AppRun.start(FindActivity.class, new Intent());
        // An empty email is caught before any request, with find_pw_input_pw.
        find.findViewById(R.id.btn_findpw).performClick();
        assertEquals(find.getString(R.string.find_pw_input_pw), message(null));
        type(find, R.id.et_mail, "nobody@example.com");
        Dialog empty = ShadowDialog.getLatestDialog();
        find.findViewById(R.id.btn_findpw).performClick();              // [S005] refused
        // The refusal for an unknown email is the server's text.
        assertEquals("No member is registered with this email.", message(empty));
    }

    @Test
    public void j5_editMemberInfoSavesNamePhoneGenderAgeAndCountryAndKeepsThemOnTheNextSave() throws Exception {
        member("lee@example.com", "pass1234", "Lee");
        EditInfoActivity info = AppRun.start(EditInfoActivity.class, new Intent());
        assertTrue(AppRun.until(() -> AppRun.text(info, R.id.tv_email).equals("lee@example.com"), 10000));   // [S006] + stored profile
        assertEquals("Lee", AppRun.text(info, R.id.et_name));
        // The name field is typed over with the new name.
        type(info, R.id.et_name, "Lee Min");
        info.findViewById(R.id.ll_phone1).performClick();
        // Phone row 0 is the prefix 010, so with 1234 and 5678 the stored mem_hphoneno is
        // 01012345678.
        pick(info.findViewById(R.id.lv_phone), 0);
        type(info, R.id.et_phone2, "1234");
        type(info, R.id.et_phone3, "5678");
        info.findViewById(R.id.ll_place).performClick();
        // Row 1 of this place list is saved as US.
        pick(info.findViewById(R.id.lv_place), 1);
        // age3 is saved as mem_age 40, where age2 gave 30 in j3.
        info.findViewById(R.id.btn_age3).performClick();
        info.findViewById(R.id.btn_female).performClick();
        // The save is sent with [C002], and the screen finishes only once it succeeds.
        info.findViewById(R.id.ll_edit).performClick();                 // [C002]
        assertTrue(AppRun.until(info::isFinishing, 10000));

        // The new name is stored both in the preferences and on the server.
        assertEquals("Lee Min", pref.getString(UserPref.KEY_MEM_NAME));
        JSONObject member = server.account("lee@example.com");
        assertEquals("Lee Min", member.getString("mem_name"));
        assertEquals("US", member.getString("mem_national"));
        assertEquals("40", member.getString("mem_age"));
        assertEquals("01012345678", member.getString("mem_hphoneno"));

        // A second screen waits until the saved phone is loaded before editing again.
        EditInfoActivity again = AppRun.start(EditInfoActivity.class, new Intent());   // the saved phone and gender shown
        assertTrue(AppRun.until(() -> AppRun.text(again, R.id.et_phone3).equals("5678"), 10000));
        type(again, R.id.et_name, "Lee Min Ji");
        // Clicking the gender already chosen must keep it chosen, so mem_sex is still 2 after the
        // second save.
        again.findViewById(R.id.btn_female).performClick();              // the one already selected stays
        again.findViewById(R.id.ll_edit).performClick();                // [C002]
        assertTrue(AppRun.until(again::isFinishing, 10000));
        assertEquals("2", server.account("lee@example.com").getString("mem_sex"));
    }

    @Test
    public void j6_changeNickname() throws Exception {
        member("lee@example.com", "pass1234", "Lee");
        EditProfileActivity profile = AppRun.start(EditProfileActivity.class, new Intent());
        // Before any nickname is saved, the field shows the member's name.
        assertEquals("Lee", AppRun.text(profile, R.id.et_nic));
        type(profile, R.id.et_nic, "Speedy");
        profile.findViewById(R.id.ok).performClick();                   // [C002]
        assertTrue(AppRun.until(profile::isFinishing, 10000));
        // The nickname is stored both in the preferences and on the server.
        assertEquals("Speedy", pref.getString(UserPref.KEY_MEM_NICKNAME));
        assertEquals("Speedy", server.account("lee@example.com").getString("mem_nickname"));
    }

    @Test
    public void j7_changePasswordStoresTheNewOne() throws Exception {
        member("lee@example.com", "pass1234", "Lee");
        EditPwActivity pw = AppRun.start(EditPwActivity.class, new Intent());
        type(pw, R.id.et_pw1, "pass1234");
        type(pw, R.id.et_pw2, "newpass99");
        type(pw, R.id.et_pw_ck, "newpass99");
        pw.findViewById(R.id.ll_ok).performClick();                     // [C005]
        // The success dialog pw_change must be confirmed before the screen finishes.
        assertEquals(pw.getString(R.string.pw_change), message(null));
        clickOk(null);
        assertTrue(pw.isFinishing());
        // The new password replaces the saved one, which the intro uses when it logs a saved
        // member in.
        assertEquals("newpass99", pref.getString(UserPref.KEY_PW));
        assertEquals("newpass99", server.account("lee@example.com").getString("mem_pwd"));
    }

    @Test
    public void changePasswordChecksEmptyFieldsTheCurrentPasswordAndTheRepeat() throws Exception {
        member("lee@example.com", "pass1234", "Lee");
        EditPwActivity pw = AppRun.start(EditPwActivity.class, new Intent());
        pw.findViewById(R.id.ll_ok).performClick();
        // With every field empty, the current password is named first.
        assertEquals(pw.getString(R.string.enter_input, "your current password"), message(null));
        type(pw, R.id.et_pw1, "wrong1234");
        type(pw, R.id.et_pw2, "newpass99");
        type(pw, R.id.et_pw_ck, "newpass98");
        Dialog empty = ShadowDialog.getLatestDialog();
        pw.findViewById(R.id.ll_ok).performClick();
        // With the current password wrong and the repeat different, the dialog shown is
        // no_match_now_pw.
        assertEquals(pw.getString(R.string.no_match_now_pw), message(empty));
        type(pw, R.id.et_pw1, "pass1234");
        pw.findViewById(R.id.ll_ok).performClick();
        // The repeat mismatch shows only once the current password is right, and the server
        // password stays unchanged.
        assertEquals(View.VISIBLE, pw.findViewById(R.id.tv_pw_err).getVisibility());
        assertEquals("pass1234", server.account("lee@example.com").getString("mem_pwd"));
    }

    /** Confirms the logout or delete dialog of EditInfoActivity and returns the screen started after it. */
    private Intent confirmOnInfo(int button) {
        EditInfoActivity info = AppRun.start(EditInfoActivity.class, new Intent());
        assertTrue(AppRun.until(() -> AppRun.text(info, R.id.tv_email).equals("lee@example.com"), 10000));   // [S006] answered
        info.findViewById(button).performClick();
        clickOk(null);
        // The intent is read only after one has been recorded.
        assertTrue(AppRun.until(() -> shadowOf(info).peekNextStartedActivity() != null, 10000));
        return AppRun.next(info);
    }

    @Test
    public void j8_logOutLogsInAsANonMemberAndOpensMainActivity() throws Exception {
        member("lee@example.com", "pass1234", "Lee");
        Intent main = confirmOnInfo(R.id.btn_logout);                    // [S002] then [S003]
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // After logout, the app logs in as a non-member keyed by the device UUID, and the member
        // record stays on the server.
        assertFalse(pref.isLoginUser());
        assertNotNull(server.account(pref.getUUID()));
        assertNotNull(server.account("lee@example.com"));
    }

    @Test
    public void j9_deleteAccountRemovesTheMemberAndOpensMainActivity() throws Exception {
        member("lee@example.com", "pass1234", "Lee");
        Intent main = confirmOnInfo(R.id.btn_delete);                    // [C004] then [S003]
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Deleting removes the member record, unlike logout.
        assertNull(server.account("lee@example.com"));
        assertFalse(pref.isLoginUser());
    }

    @Test
    public void j10_notificationSettingsLoadAndAreSavedOnBack() throws Exception {
        member("lee@example.com", "pass1234", "Lee");
        AlarmSetActivity set = AppRun.start(AlarmSetActivity.class, new Intent());
        View system = set.findViewById(R.id.iv_alarm1);
        // iv_alarm1 is activated only once the [T007] settings have loaded, and alarm 4 starts
        // off.
        assertTrue(AppRun.until(system::isActivated, 10000));           // [T007]
        assertFalse(set.findViewById(R.id.iv_alarm4).isActivated());
        // Alarm 4 is turned on and alarm 1 turned off, then back saves both with [T006].
        set.findViewById(R.id.ll_alarm4).performClick();
        set.findViewById(R.id.ll_alarm1).performClick();
        set.findViewById(R.id.ll_back).performClick();                  // [T006]
        assertTrue(AppRun.until(set::isFinishing, 10000));
        JSONObject member = server.account("lee@example.com");
        // Only mem_ok_system reads 2, after ll_alarm1 was switched off; the other three read 1.
        assertEquals(2, member.getInt("mem_ok_system"));
        assertEquals(1, member.getInt("mem_ok_service"));
        assertEquals(1, member.getInt("mem_ok_carinfor"));
        assertEquals(1, member.getInt("mem_ok_events"));
    }

    @Test
    public void j11_noticesAreListedNewestFirstAndMarkedRead() throws Exception {
        member("lee@example.com", "pass1234", "Lee");
        AlarmActivity bell = AppRun.start(AlarmActivity.class, new Intent());
        ListView list = bell.findViewById(R.id.lv_list);
        assertTrue(AppRun.until(() -> list.getAdapter().getCount() == 3, 10000));   // [T003]
        TextView first = AppRun.row(list, 0).findViewById(R.id.tv_line);
        assertEquals("Reach the weekly goal and get a coffee gift", first.getText().toString());
        // Unread rows show in 0xff111111 and read ones in 0xffcccccc, so the colour shows whether
        // [T019] marked them.
        assertEquals(0xff111111, first.getCurrentTextColor());
        // The server's read object gets one entry for each notice, three here.
        assertTrue(AppRun.until(() -> server.account("lee@example.com").optJSONObject("read").length() == 3, 10000));   // [T019]

        AlarmActivity again = AppRun.start(AlarmActivity.class, new Intent());
        ListView seen = again.findViewById(R.id.lv_list);
        assertTrue(AppRun.until(() -> seen.getAdapter().getCount() == 3, 10000));
        // On the second screen, row 0 is in the read colour.
        assertEquals(0xffcccccc, ((TextView) AppRun.row(seen, 0).findViewById(R.id.tv_line)).getCurrentTextColor());
    }

    @Test
    public void noticesStayListedWhenTheSessionEndsBeforeTheyAreMarkedRead() throws Exception {
        member("lee@example.com", "pass1234", "Lee");
        AlarmActivity bell;
        // Holding the server's monitor delays its answer while KEY_LTK is swapped. The notices
        // therefore arrive on the old token, and the marking request that follows carries the
        // ended one.
        synchronized (server) {                                                 // the server answers [T003] late
            bell = AppRun.start(AlarmActivity.class, new Intent());
            pref.setString(UserPref.KEY_LTK, "ended");                          // so [T019] is refused
        }
        // Although the marking request is refused, all three notices stay listed and the empty
        // view stays hidden.
        assertEquals("Your session has ended. Please log in again.", message(null));
        assertEquals(3, ((ListView) bell.findViewById(R.id.lv_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, bell.findViewById(R.id.lv_list).getVisibility());
        assertEquals(View.GONE, bell.findViewById(R.id.ll_no_alarm).getVisibility());
    }

    @Test
    public void noticesWithAnEndedSessionShowTheServersMessage() throws Exception {
        BTManager.getInstance(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        // With the token ended from the start, [T003] is refused and the empty view ll_no_alarm
        // shows instead of the list.
        pref.setString(UserPref.KEY_LTK, "ended");
        AlarmActivity bell = AppRun.start(AlarmActivity.class, new Intent());   // [T003] refused
        assertEquals("Your session has ended. Please log in again.", message(null));
        assertEquals(View.VISIBLE, bell.findViewById(R.id.ll_no_alarm).getVisibility());
    }

    @Test
    public void j12_inviteAFriendSharesTheCode() throws Exception {
        member("lee@example.com", "pass1234", "Lee");
        FriendActivity friend = AppRun.start(FriendActivity.class, new Intent());
        // Waits for a dialog that has shown and then been dismissed, so the invite code is loaded
        // before the button is used.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing(), 10000));   // [T015]
        friend.findViewById(R.id.btn_friend).performClick();
        // The share is wrapped in a chooser.
        Intent chooser = AppRun.next(friend);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The inner ACTION_SEND text is exactly the member's mem_friend value on the server.
        assertEquals(server.account("lee@example.com").getString("mem_friend"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void j13_myMenuOpensProfileInfoPasswordTheWebPagesAndTabs() throws Exception {
        member("lee@example.com", "pass1234", "Lee");
        EditActivity my = AppRun.start(EditActivity.class, new Intent());
        assertTrue(AppRun.text(my, R.id.tv_nic).contains("Lee"));
        // Read after login, because two of the web URLs embed it.
        String ltk = pref.getString(UserPref.KEY_LTK);
        // The three arrays are parallel: control i must open class i with url extra i, and null
        // means no url extra.
        int[] controls = {R.id.ll_profile, R.id.tv_menu_1, R.id.tv_menu_2, R.id.tv_menu_3, R.id.tv_menu_4, R.id.tv_menu_5, R.id.tv_menu_6, R.id.ll_main1};
        Class<?>[] opens = {EditProfileActivity.class, EditInfoActivity.class, EditPwActivity.class, WebActivity.class,
                WebActivity.class, WebActivity.class, WebActivity.class, ActiveActivity.class};
        String[] urls = {null, null, null, Define.URL_FAQ, Define.getUrlInquire(ltk), Define.URL_NOTICE, Define.URL_ORDER + ltk, null};
        for (int i = 0; i < controls.length; i++) {
            assertEquals(View.VISIBLE, my.findViewById(controls[i]).getVisibility());
            my.findViewById(controls[i]).performClick();
            // Each click's intent is taken off the queue, so the next check sees only what the
            // following click starts.
            Intent next = AppRun.next(my);
            assertEquals(opens[i].getName(), next.getComponent().getClassName());
            assertEquals(urls[i], next.getStringExtra("url"));
        }
        assertTrue(my.isFinishing());                                   // a tab replaces the screen
    }
}
