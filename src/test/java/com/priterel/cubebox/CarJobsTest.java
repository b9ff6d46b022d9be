/*
 * Drives the car screens under Robolectric against a local backend stub: each test logs in as a
 * non-member, works the wizard, edit or model-change screen by taps and typed text, then checks
 * what the stub's account record and UserPref hold. setUp must run in its order: its own AsyncTask
 * thread first, then the stub on the port AppRun chose, then the BTManager singleton, then the
 * login whose token every later request uses. Pages, dialogs and web replies arrive through the
 * main looper and the AsyncTask thread, so the helpers poll with AppRun.until rather than
 * asserting at once. The car helper reads only the account's first car.
 */
package com.priterel.cubebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.priterel.cubebox.Activity.CarAddCompleteActivity;
import com.priterel.cubebox.Activity.CarEdit2Activity;
import com.priterel.cubebox.Activity.CarEditActivity;
import com.priterel.cubebox.Activity.CarInfoActivity;
import com.priterel.cubebox.Activity.MainActivity;
import com.priterel.cubebox.Activity.RequestInputActivity;
import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.Dialog.SimpleListDialog;
import com.priterel.cubebox.Dialog.YearPickerDialog;
import com.priterel.cubebox.Fragment.Fragment_CarInfo1;
import com.priterel.cubebox.Fragment.Fragment_CarInfo2;
import com.priterel.cubebox.Fragment.Fragment_CarInfo3;
import com.priterel.cubebox.Fragment.Fragment_CarInfo4;
import com.priterel.cubebox.Fragment.Fragment_CarInfo5;
import com.priterel.cubebox.Fragment.Fragment_CarInfo6;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.bt.EnumBTState;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.stub.BackendServer;
import com.priterel.cubebox.stub.CubeDevice;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.NonMemberLoginPro;
import com.priterel.cubebox.web.OBDPro;
import com.priterel.cubebox.web.WebError;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J19 register a car, J20 edit it, J21 change maker/model/plate, J22 unlink the cube, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CarJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The logIn helper writes the token and car into these prefs, and the tests read ltk, car_code
     * and obd_sn back from them.
     */
    private final UserPref pref = new UserPref(app);
    private BackendServer server;

    @Before
    public void setUp() {
        // Done before anything posts a task, including the login at the end of setUp.
        AppRun.ownAsyncTaskThread();
        // AppRun.port() parses the port out of the cubebox.host property, which is set once per
        // JVM, so every test's stub listens where the app sends its requests.
        server = BackendServer.start(AppRun.port());
        BTManager.getInstance(app, new Handler()); // as MainActivity makes it; the car screens need it
        // Needs the stub already running; the token it stores is what addCar and the car screens
        // send.
        logIn();
    }

    @After
    public void tearDown() {
        BTManager.releaseInstance();
        // The next test's setUp starts a stub on the same fixed port, so this one has to let it
        // go.
        server.stop();
    }

    /**
     * Walks all six wizard pages; choosing a maker moves on to the year page, so the back tap
     * checks that a second maker choice replaces the first.
     */
    @Test
    public void j19WizardRegistersTheCarAndReLoginStoresIt() throws Exception {
        CarInfoActivity wizard = AppRun.start(CarInfoActivity.class, new Intent());
        RecyclerView makers = makers(wizard);
        assertEquals(makerCount(), makers.getAdapter().getItemCount()); // all of [M001], no section headers
        assertEquals(R.drawable.emblem2, shadowOf(maker(makers, "Kia").findViewById(R.id.iv_car_info).getBackground()).getCreatedFromResId());
        tap(maker(makers, "Kia"), R.id.ll_car_info);
        tap(wizard, R.id.back);                                    // back to the makers, another one chosen
        tap(maker(makers, "Genesis"), R.id.ll_car_info);
        pickYear(page(wizard, Fragment_CarInfo2.class).findViewById(R.id.ll_year), 2017);
        next(wizard);
        ListView models = models(wizard, 2);                       // [M002]
        assertEquals("G80", ((TextView) AppRun.row(models, 0).findViewById(R.id.tv_car)).getText().toString());
        tap(AppRun.row(models, 1), R.id.ll_car_info);                     // GV80
        next(wizard);
        EditText cc = page(wizard, Fragment_CarInfo4.class).findViewById(R.id.et_cc);
        cc.setText("2497");
        // The field reformats as it is typed, yet the server is expected to get "2497" below, so
        // the comma does not reach the register request.
        assertEquals("2,497", cc.getText().toString());
        next(wizard);
        // Fuel row 1 is expected on the server as car_fuel_type "1".
        tap(AppRun.row(page(wizard, Fragment_CarInfo5.class).findViewById(R.id.lv_list), 1), R.id.ll_oil);
        next(wizard);
        type(page(wizard, Fragment_CarInfo6.class), R.id.et_car_numb, "12가3456");
        next(wizard);                                              // save: [M003], then the login again [S003]

        assertEquals(CarAddCompleteActivity.class.getName(), started(wizard));
        assertEquals("Genesis GV80 2017 2497 1 12가3456", car("cmst_name", "csub_name", "car_year", "car_displacement", "car_fuel_type", "car_num"));
        // The stored car_code must equal the server's, which shows the second login picked up the
        // newly registered car.
        assertEquals(car("car_code") + " 12가3456 GV80", pref.getString("car_code") + " " + pref.getString("car_number") + " " + pref.getString("car_model"));
    }

    @Test
    public void j20EditedDetailsAreSavedOnBackAndShownWhenReopened() throws Exception {
        AppRun.addCar("11가1111", "2015", "1998");
        logIn();
        CarEditActivity edit = openEdit();
        assertEquals("Model year 2015|1,998", AppRun.text(edit, R.id.tv_edit1) + "|" + AppRun.text(edit, R.id.et_edit5));
        pickYear(edit.findViewById(R.id.ll_edit1), 2019);
        // Row 1 here and row 3 in the next list are expected on the server as car_change_type "2"
        // and car_fuel_type "6".
        pickFromList(edit.findViewById(R.id.ll_edit2), 1);
        pickFromList(edit.findViewById(R.id.ll_edit3), 3);
        type(edit, R.id.et_edit4, "55");
        type(edit, R.id.et_edit5, "2000");
        type(edit, R.id.et_edit6, "11.5");
        // A snapshot of all six fields before back, compared with a freshly opened screen
        // afterwards.
        String shown = details(edit);
        edit.onBackPressed();                                      // [M004], then closes
        assertTrue(AppRun.until(edit::isFinishing, 5000));

        // Guards against a trivial match: the snapshot must already show the picked year, not the
        // old 2015.
        assertTrue(shown.startsWith("Model year 2019|"));
        assertEquals(shown, details(openEdit()));
        // Unlike the wizard, the edit screen saves displacement as shown, with the comma: "2,000".
        assertEquals("2019 2 6 55 2,000 11.5", car("car_year", "car_change_type", "car_fuel_type", "car_fuel_tank", "car_displacement", "car_fuel_efficiency"));
    }

    @Test
    public void j21NewMakerModelAndPlateAreSavedAndShownInTheDrawerAndHome() throws Exception {
        AppRun.addCar("11가1111", "2015", "1998");
        logIn();
        CarEdit2Activity change = openChange();
        tap(maker(makers(change), "Kia"), R.id.ll_car_info);
        // models(change, 2) waits for two models plus the footer; row 1 is the second model.
        tap(AppRun.row(models(change, 2), 1), R.id.ll_car_info);          // Sorento
        next(change);
        EditText plate = page(change, Fragment_CarInfo6.class).findViewById(R.id.et_car_numb);
        // The plate page opens filled with the current plate.
        assertEquals("11가1111", plate.getText().toString());
        plate.setText("22나2222");
        next(change);                                              // [M004], then the login again
        assertTrue(AppRun.until(change::isFinishing, 5000));

        MainActivity home = AppRun.start(MainActivity.class, new Intent());
        assertEquals("Sorento 22나2222", AppRun.text(home, R.id.tv_car) + " " + AppRun.text(home, R.id.tv_car_num));
        assertEquals("Sorento 22나2222", AppRun.text(home, R.id.tv_car_model) + " " + AppRun.text(home, R.id.tv_menu_car_num)); // drawer
        assertEquals(R.drawable.emblem_02, shadowOf(home.findViewById(R.id.iv_emblem).getBackground()).getCreatedFromResId());
        // Displacement stays 1998 from addCar, so changing the model leaves it alone.
        assertEquals("M0202 1998", car("csub_code", "car_displacement"));
    }

    @Test
    public void j22DeleteCodeUnlinksTheCubeOnTheServerInPrefsAndOverBluetooth() throws Exception {
        // The device stub is powered off in the finally block, so a failed assertion still leaves
        // no cube for the next test.
        CubeDevice cube = new CubeDevice();
        cube.powerOn();
        try {
            AppRun.addCar("11가1111", "2015", "1998");
            logIn();
            // Links the cube's serial to the car on the server; the second login then carries
            // obd_sn into the prefs.
            assertEquals(WebError.SUCCESS, AppRun.send(l -> new OBDPro(CmdEnum.obd_reg).postJson(app, pref.getString("ltk"), pref.getString("car_code"), cube.serial, l)));
            logIn();
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
            AppRun.start(MainActivity.class, new Intent());        // home links the cube by itself
            // Up to 15 s, since the home screen links the cube on its own.
            assertTrue(AppRun.until(() -> BTManager.getInstance().isOBDConnected(), 15000));

            CarEditActivity edit = openEdit();
            assertEquals(cube.serial, AppRun.text(edit, R.id.tv_cube_code));
            answer(() -> tap(edit, R.id.btn_del_code));            // confirmed, then [M010]
            // Checked in order: prefs cleared, server cleared, screen back to the input prompt,
            // then the Bluetooth link dropped.
            assertTrue(AppRun.until(() -> pref.getString("obd_sn").isEmpty(), 5000));
            assertEquals("", car("obd_sn"));
            assertEquals(app.getString(R.string.car_code_input), AppRun.text(edit, R.id.tv_cube_code));
            assertTrue(AppRun.until(() -> !cube.linked(), 3000));
            assertEquals(EnumBTState.disconnected, BTManager.getInstance().getEnumBTState());
        } finally {
            cube.powerOff();
        }
    }

    @Test
    public void wizardAsksButGoesOnWithoutModelCcFuelAndPlate() throws Exception {
        CarInfoActivity wizard = AppRun.start(CarInfoActivity.class, new Intent());
        tap(maker(makers(wizard), "Kia"), R.id.ll_car_info);
        // With a maker chosen the wizard is on the year page, and leaving it asks nothing.
        next(wizard);
        answer(() -> next(wizard));                                // no model: asked, OK goes on
        EditText cc = page(wizard, Fragment_CarInfo4.class).findViewById(R.id.et_cc);
        cc.setText("1600");
        // An emptied field must count as no displacement, the same as one never typed.
        cc.setText("");                                            // typed, then cleared
        // Pages 3 and 4 are displacement and fuel; each asks once, and OK goes on.
        for (int page = 3; page < 5; page++) answer(() -> next(wizard)); // each asked, OK goes on
        assertEquals(app.getString(R.string.no_car_numb), message(answer(() -> next(wizard))));
        assertEquals(CarAddCompleteActivity.class.getName(), started(wizard));
        // cmst_name, then empty csub_name, car_num and car_displacement, then fuel "-1", joined by
        // spaces: the maker's name, four spaces, and -1.
        assertEquals("Kia    -1", car("cmst_name", "csub_name", "car_num", "car_displacement", "car_fuel_type"));
    }

    @Test
    public void wizardWithoutMakerShowsTheServersRefusalAndStays() throws Exception {
        CarInfoActivity wizard = AppRun.start(CarInfoActivity.class, new Intent());
        // Only waits for the grid to fill; no maker is tapped.
        makers(wizard);
        answer(() -> next(wizard));                                // no maker: asked, OK goes on
        next(wizard);
        // Pages 2 to 5 each ask; OK on the plate page's question sends the register request.
        for (int page = 2; page < 6; page++) answer(() -> next(wizard));
        // The empty action just waits for the next SimpleDialog, which carries the server's
        // refusal text.
        assertEquals("Unknown car maker.", message(answer(() -> {}))); // [M003] refused
        assertFalse(wizard.isFinishing());
        assertEquals(0, server.account(pref.getUUID()).getJSONArray("cars").length());
    }

    @Test
    public void modelTypedByHandFromTheRequestFormIsRegisteredAndShownThere() throws Exception {
        RequestInputActivity form = AppRun.start(RequestInputActivity.class, new Intent());
        // With no car the emblem opens the wizard; Robolectric only records the intent, so it is
        // started by hand below.
        tap(form, R.id.iv_emblem);                                 // no car yet: the wizard, to come back
        Intent toWizard = AppRun.next(form);
        CarInfoActivity wizard = AppRun.start(CarInfoActivity.class, toWizard);
        tap(maker(makers(wizard), "Hyundai"), R.id.ll_car_info);
        next(wizard);
        // Row 0 of three is chosen, then the typed name is expected to win.
        tap(AppRun.row(models(wizard, 3), 0), R.id.ll_car_info);
        type(page(wizard, Fragment_CarInfo3.class), R.id.et_model, "Ioniq 5"); // the typed name replaces the choice
        next(wizard);
        type(page(wizard, Fragment_CarInfo4.class), R.id.et_cc, "1600");
        next(wizard);
        answer(() -> next(wizard));                                // no fuel
        type(page(wizard, Fragment_CarInfo6.class), R.id.et_car_numb, "33다3333");
        next(wizard);
        assertTrue(AppRun.until(wizard::isFinishing, 5000));
        // Started from the form, the save ends the wizard without opening the completion screen.
        assertEquals(null, AppRun.next(wizard));                   // back to the form, not to CarAddCompleteActivity

        // Even on RESULT_CANCELED the form is expected to reload and show the new car.
        shadowOf(form).receiveResult(toWizard, Activity.RESULT_CANCELED, null);
        assertTrue(AppRun.until(() -> AppRun.text(form, R.id.tv_car_model_detail).equals("Ioniq 5"), 5000));
        assertEquals("Hyundai", AppRun.text(form, R.id.tv_car_model));
    }

    @Test
    public void yearAloneIsSavedOnBack() throws Exception {
        AppRun.addCar("11가1111", "2015", "1998");
        logIn();
        CarEditActivity edit = openEdit();
        pickYear(edit.findViewById(R.id.ll_edit1), 2012);
        edit.onBackPressed();
        assertTrue(AppRun.until(edit::isFinishing, 5000));
        assertEquals("2012", car("car_year"));
    }

    @Test
    public void displacementLeftEmptyOrShownWithACommaStillOpensTheModelChange() throws Exception {
        // An empty displacement is what makes the model change open without asking first.
        AppRun.addCar("11가1111", "2015", "");
        logIn();
        CarEdit2Activity change = openChange();                    // no displacement: the model change opens
        tap(maker(makers(change), "Kia"), R.id.ll_car_info);
        models(change, 2);
        answer(() -> next(change));                                // no model chosen: asked, OK goes on
        // With no model chosen the saved csub_code is CS9999, as the assertion below expects.
        next(change);                                              // [M004] with CS9999
        assertTrue(AppRun.until(change::isFinishing, 5000));
        assertEquals("Kia CS9999 ", car("cmst_name", "csub_code", "car_displacement"));

        CarEditActivity edit = openEdit();
        type(edit, R.id.et_edit5, "1500");
        edit.onBackPressed();                                      // saved as shown: "1,500"
        assertTrue(AppRun.until(edit::isFinishing, 5000));
        RequestInputActivity form = AppRun.start(RequestInputActivity.class, new Intent());
        assertTrue(AppRun.until(() -> AppRun.text(form, R.id.tv_car_model).equals("Kia"), 5000));
        tap(form, R.id.iv_emblem);
        // The cc extra must read 1500 from the saved "1,500"; the default 0 would mean the comma
        // text was not parsed.
        assertEquals(1500, AppRun.next(form).getIntExtra("cc", 0));
    }

    // ----- helpers

    /** Non-member login [S003] as IntroActivity does it: the token and the car go into UserPref. */
    private void logIn() {
        NonMemberLoginPro pro = new NonMemberLoginPro();
        // Turned off for a request sent from the test rather than from a screen.
        pro.isShowProgress = false;
        // Sends the device UUID and the Firebase token; the token and car come back in
        // pro.userInfo.
        assertEquals(WebError.SUCCESS, AppRun.send(l -> pro.postJson(app, pref.getUUID(), FirebaseInstanceId.getInstance().getToken(), l)));
        pref.setLoginInfo(pro.userInfo, false);
    }

    /** The given fields of the account's car on the server, joined by spaces. */
    private String car(String... keys) throws Exception {
        // Takes car 0 only; an account with no car throws JSONException here.
        JSONObject car = server.account(pref.getUUID()).getJSONArray("cars").getJSONObject(0);
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) values[i] = car.getString(keys[i]);
        return String.join(" ", values);
    }

    private CarEditActivity openEdit() {
        CarEditActivity edit = AppRun.start(CarEditActivity.class, new Intent());
        // The plate field fills only after the [M007] reply, so an empty text means the screen is
        // not ready yet.
        assertTrue(AppRun.until(() -> !AppRun.text(edit, R.id.tv_number).isEmpty(), 5000)); // [M007]
        return edit;
    }

    /** CarEdit2Activity as CarEditActivity's car image opens it. */
    private CarEdit2Activity openChange() {
        CarEditActivity edit = openEdit();
        tap(edit, R.id.iv_image);
        // The image tap only records the intent; the change screen is started from it here.
        return AppRun.start(CarEdit2Activity.class, AppRun.next(edit));
    }

    private static String details(Activity edit) {
        String out = AppRun.text(edit, R.id.tv_edit1);
        // Year, two list choices and three typed fields, joined by "|" in this order so two reads
        // compare as one string.
        for (int id : new int[] {R.id.tv_edit2, R.id.tv_edit3, R.id.et_edit4, R.id.et_edit5, R.id.et_edit6}) out += "|" + AppRun.text(edit, id);
        return out;
    }

    /** Runs the action, waits for the app's dialog it brings up, and clicks its OK button. */
    private static Dialog answer(Runnable action) {
        // Kept so that a dialog already showing before the action is not taken for the new one.
        Dialog older = ShadowDialog.getLatestDialog();
        action.run();
        // Must be a new, showing SimpleDialog within 5 s; list and year pickers don't match.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != older
                && ShadowDialog.getLatestDialog() instanceof SimpleDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        return dialog;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
    }

    private static int makerCount() throws Exception {
        // The maker list on the test classpath, read as UTF-8; its array length is the grid size
        // expected when there are no section headers.
        return new JSONArray(new String(CarJobsTest.class.getResourceAsStream("/server/makers.json").readAllBytes(), "UTF-8")).length();
    }

    private static void pickYear(View opener, int year) {
        opener.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Fails fast if the opener brought up some other dialog.
        assertTrue(picker instanceof YearPickerDialog);
        ((NumberPicker) picker.findViewById(R.id.numberpicker)).setValue(year);
        picker.findViewById(R.id.btn_ok).performClick();
    }

    private static void pickFromList(View opener, int position) {
        opener.performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof SimpleListDialog);
        // The click is on the row's tv_text view as drawn by the list's adapter.
        tap(AppRun.row(list.findViewById(R.id.lv_list), position), R.id.tv_text);
    }

    private static void next(Activity wizard) {
        tap(wizard, R.id.next);
        // The condition is never true, so this always runs the looper for the full 300 ms while
        // the pager scrolls; the false result is ignored.
        AppRun.until(() -> false, 300);                             // the page scrolls
    }

    private static String started(Activity activity) {
        // peek leaves the intent in place; AppRun.next below then takes it.
        assertTrue(AppRun.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        return AppRun.next(activity).getComponent().getClassName();
    }


    /**
     * Two overloads because View and Activity have no common type declaring findViewById.
     */
    private static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The view of the wizard's page of the given type, once the pager has made it. */
    private static View page(FragmentActivity wizard, Class<? extends Fragment> type) {
        // A one-element array because the lambda cannot assign a local variable.
        View[] found = {null};
        assertTrue(AppRun.until(() -> {
            // All fragments are scanned on each poll, since the pager makes pages only as they are
            // needed.
            for (Fragment f : wizard.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) found[0] = f.getView();
            return found[0] != null;
        }, 3000));
        return found[0];
    }

    /** The maker grid [M001], once filled. */
    private static RecyclerView makers(FragmentActivity wizard) {
        RecyclerView grid = page(wizard, Fragment_CarInfo1.class).findViewById(R.id.list);
        // Both the adapter count and laid-out children are awaited, because maker() searches only
        // the children on screen.
        assertTrue(AppRun.until(() -> grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0, 5000));
        return grid;
    }

    private static View maker(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++)
            if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_car_info)).getText().toString())) return grid.getChildAt(i);
        throw new AssertionError("no maker " + name);
    }

    /** The model list [M002] of the chosen maker, once it holds the given count of models (and the footer). */
    private static ListView models(FragmentActivity wizard, int count) {
        ListView list = page(wizard, Fragment_CarInfo3.class).findViewById(R.id.lv_list);
        // One more than the model count because the list also holds a footer row.
        assertTrue(AppRun.until(() -> list.getCount() == count + 1, 5000));
        return list;
    }
}
