/*
 * Robolectric tests run the app against a simulated cube over Bluetooth LE (CubeDevice) and a
 * local BackendServer. They cover registration, linking, trip upload, fault codes, gauges, key-off
 * reconnect, the alarm-driven trip job and firmware updates. setUp makes a member with a car and
 * signs in before and after adding the car, then turns on Bluetooth and location and powers the
 * cube on. A test typically calls registerCube, then home, then linked before it drives any
 * screen. Results are read from the frames the cube received and from the server's account JSON
 * through car(). The link and the HTTP calls run off the test thread, so every wait polls through
 * AppRun.until with a time limit.
 */
package com.priterel.cubebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.priterel.cubebox.Activity.CubeBoxAddActivity;
import com.priterel.cubebox.Activity.DashBoardActivity;
import com.priterel.cubebox.Activity.DashBoardHudActivity;
import com.priterel.cubebox.Activity.MainActivity;
import com.priterel.cubebox.Activity.Record2Activity;
import com.priterel.cubebox.Activity.RecordActivity;
import com.priterel.cubebox.Activity.UpdateActivity;
import com.priterel.cubebox.Dialog.DashBoardDemoDialog;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.bt.EnumBTState;
import com.priterel.cubebox.obd.item.DtcInfo;
import com.priterel.cubebox.obd.item.LoginInfo;
import com.priterel.cubebox.service.FileManger;
import com.priterel.cubebox.service.TripJobIntentService;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.stub.BackendServer;
import com.priterel.cubebox.stub.CubeDevice;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.LoginPro;
import com.priterel.cubebox.web.OBDPro;
import com.priterel.cubebox.web.SendDTCPro;
import com.priterel.cubebox.web.WebError;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J23-J31: the cube over Bluetooth LE (CubeDevice) and the backend (BackendServer), and the frame and firmware branches. */
@RunWith(RobolectricTestRunner.class)
public class CubeJobsTest {
    private static final String MAIL = "driver@cube.test", PW = "pw1234";
    private final Context app = RuntimeEnvironment.getApplication();
    private final UserPref pref = new UserPref(app);
    /**
     * Started anew for each test in setUp and stopped in tearDown.
     */
    private BackendServer server;
    private CubeDevice cube;
    /**
     * Set by home() so that tests can pause, stop, restart or destroy the home screen it built.
     */
    private ActivityController<MainActivity> home;

    /** A member with a car, logged in on this phone; Bluetooth and location on; the cube plugged in. */
    @Before
    public void setUp() {
        AppRun.ownAsyncTaskThread();
        server = BackendServer.start(AppRun.port());
        server.addMember(MAIL, PW, "Kim");
        signIn();
        AppRun.addCar("12가3456", "2018", "1998");
        // Signs in again now that the account has a car; registerCube and the fault posts read
        // car_code from the preferences.
        signIn();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(locations()).setLocationEnabled(true);
        cube = new CubeDevice();
        cube.powerOn();
    }

    @After
    public void tearDown() {
        BTManager.releaseInstance();
        // Guarded in case setUp failed before the cube was made.
        if (cube != null) cube.powerOff();
        server.stop();
    }

    // ----- jobs

    @Test
    public void j23RegisterTheCubeFoundBySearch() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.iv_cube_add).performClick();
        // Opens the add screen with the intent the home screen launched.
        CubeBoxAddActivity add = AppRun.start(CubeBoxAddActivity.class, AppRun.next(main));
        add.findViewById(R.id.btn_search).performClick();
        // A successful search closes the screen; this allows up to 20 s for the scan and the
        // registration.
        assertTrue(AppRun.until(add::isFinishing, 20000));
        assertEquals(app.getString(R.string.cube_add_found, cube.serial), AppRun.text(add, R.id.tv_status));
        assertEquals(cube.serial, pref.getString("obd_sn"));
        assertEquals(cube.serial, car().getString("obd_sn"));                  // [M008]
    }

    @Test
    public void j24HomeScreenShowsTheLoggedInCube() {
        registerCube();
        MainActivity main = home();
        View retry = main.findViewById(R.id.iv_retry);
        linked();
        // Linking alone brings BTManager to obd_connected; the test never calls connect itself.
        assertEquals(EnumBTState.obd_connected, BTManager.getInstance().getEnumBTState());
        assertEquals(cube.serial, BTManager.getInstance().getObdSn());
        assertEquals(0x20, cube.received.get(0)[3]);             // heartbeat, then login with the phone's clock
        assertEquals(0x10, cube.received.get(1)[3]);
        // The retry icon is hidden once the link is up.
        assertTrue(AppRun.until(() -> retry.getVisibility() == View.GONE, 3000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_obd_on_circle).getVisibility());
    }

    @Test
    public void j25StoredTripsAreUploadedAndDeleted() throws Exception {
        linkWithTwoStoredTrips();
        // An empty trip store on the cube means each trip was read, uploaded and then deleted.
        assertTrue(AppRun.until(() -> cube.trips.isEmpty(), 10000));
        JSONArray trips = car().getJSONArray("trips");                        // [OBD1]
        assertEquals(2, trips.length());
        // The first uploaded trip carries the first stored one's values, 1800 s and 21 000, so
        // order is kept.
        assertEquals(21000, trips.getJSONObject(0).getInt("drivingDist"));
        assertEquals(1800, trips.getJSONObject(0).getInt("drivingTime"));
        assertEquals(cube.serial, trips.getJSONObject(1).getString("vehicle_serial"));
        // One frame with fourth byte 0x83 per trip, two in all.
        assertEquals(2, cube.received.stream().filter(f -> f[3] == (byte) 0x83).count());
    }

    @Test
    public void j25StoredTripsAreAskedAgainAfterALongLinkDrop() {
        linkWithTwoStoredTrips();
        // Waits until the transfer has begun, shown by a frame with fourth byte 0x82, before
        // cutting power.
        assertTrue(AppRun.until(() -> cube.received.stream().anyMatch(f -> f[3] == (byte) 0x82), 5000));
        cube.powerOff();                                          // the link drops during the transfer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));   // past the trip time-out
        cube.powerOn();
        linked();
        // After relinking, the trips are asked for again and the store still ends empty.
        assertTrue(AppRun.until(() -> cube.trips.isEmpty(), 10000));
    }

    @Test
    public void j26FaultCodesFromHomeCheckButtonAndReload() throws Exception {
        registerCube();
        cube.firmware = 114;
        cube.faults.add("P0300");
        cube.faults.add("P0171");
        cube.faults.add("P0500");
        cube.pending.add("P0128");
        MainActivity main = home();
        linked();
        home.pause().stop().restart().resume();                  // home again: after the count-up 0x71, 0x72, [OBD5]
        // Four in all: the three stored faults plus the one pending code.
        assertTrue(AppRun.until(() -> AppRun.text(main, R.id.tv_check).equals("4"), 15000));
        assertEquals(app.getString(R.string.abnormal), AppRun.text(main, R.id.tv_state));
        assertTrue(pref.getBoolean("is_check_dtc", false));

        main.findViewById(R.id.ll_car_record).performClick();
        home.pause().stop();
        Record2Activity record = AppRun.start(Record2Activity.class, AppRun.next(main));
        ListView list = record.findViewById(R.id.lv_list);
        // The home screen's check and this screen's own check on start make two stored checks.
        assertTrue(AppRun.until(() -> car().optJSONArray("checks").length() == 2, 10000));         // its own check on start
        record.findViewById(R.id.btn_check).performClick();
        assertTrue(AppRun.until(() -> car().optJSONArray("checks").length() == 3, 10000));
        // Rows list each code as code|description|…, and all three codes show in the single row.
        assertTrue(AppRun.until(() -> list.getCount() == 1 && list.getVisibility() == View.VISIBLE
                && AppRun.rowText(list, 0).contains("P0300|Random/multiple cylinder misfire detected|"), 3000));
        assertTrue(AppRun.rowText(list, 0).contains("P0128|Coolant thermostat below regulating temperature|"));
        assertTrue(AppRun.rowText(list, 0).contains("P0500|Vehicle speed sensor malfunction|Speed and idle|"));
        assertEquals(app.getString(R.string.record_tx5), AppRun.text(record, R.id.tv_01));

        // The count of 0x71 frames sent so far; opening RecordActivity must add exactly one.
        long asked = cube.received.stream().filter(f -> f[3] == 0x71).count();
        RecordActivity tiles = AppRun.start(RecordActivity.class, new Intent(app, RecordActivity.class));    // reloads on start
        assertTrue(AppRun.until(() -> cube.received.stream().filter(f -> f[3] == 0x71).count() == asked + 1, 5000));
        // Tiles light by code prefix: P03 lights iv_rcd3 and P01 lights iv_rcd1, while nothing
        // lights iv_rcd2.
        assertTrue(AppRun.until(() -> tiles.findViewById(R.id.iv_rcd3).isActivated(), 5000));    // P03.. misfire
        assertTrue(tiles.findViewById(R.id.iv_rcd1).isActivated());                              // P01.. air/fuel
        assertFalse(tiles.findViewById(R.id.iv_rcd2).isActivated());
    }

    @Test
    public void j27FaultHistoryOfAMonthPageByPage() throws Exception {
        registerCube();
        DtcInfo codes = new DtcInfo();
        codes.set(new byte[]{1, 0x03, 0x00}, 0, 3);                            // P0300
        // Six checks are posted straight to the backend, more than one page of five rows.
        for (int i = 0; i < 6; i++) {
            SendDTCPro check = new SendDTCPro();
            check.isShowProgress = false;
            assertEquals(WebError.SUCCESS, AppRun.send(l -> check.postJson(app, pref.getString("ltk"), pref.getString("car_code"), codes, new LoginInfo(), "1.0", l)));
        }
        MainActivity main = home();
        main.findViewById(R.id.ll_car_record).performClick();
        Record2Activity record = AppRun.start(Record2Activity.class, AppRun.next(main));
        record.findViewById(R.id.ll_month).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();               // this month [OBD6]
        ListView list = record.findViewById(R.id.lv_list);
        int checks = car().optJSONArray("checks").length();                                 // 6, or 7 if a seed was sent again
        // The first page holds five rows.
        assertTrue(AppRun.until(() -> list.getCount() == 5, 5000));
        assertTrue(AppRun.rowText(list, 4).contains("P0300|Random/multiple cylinder misfire detected|"));
        list.setSelection(4);
        // Only waits 200 ms so that the selection settles before the scroll event.
        AppRun.until(() -> false, 200);
        // The list's scroll listener is read from AbsListView's private field. It is then told the
        // list went idle at the bottom, which loads the next page.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);     // page 2
        // After page 2 the list holds every stored check.
        assertTrue(AppRun.until(() -> list.getCount() == checks, 5000));
    }

    @Test
    public void j28DemoWithoutCubeThenLiveGaugesAndHud() {
        registerCube();
        cube.powerOff();                                          // out of reach
        MainActivity main = home();
        main.findViewById(R.id.ll_main4).performClick();
        // setup() runs the dashboard through create, start and resume, so the demo offer shows at
        // once.
        ActivityController<DashBoardActivity> offline = Robolectric.buildActivity(DashBoardActivity.class, AppRun.next(main)).setup();
        Dialog demoOffer = ShadowDialog.getLatestDialog();
        assertTrue(demoOffer instanceof DashBoardDemoDialog);
        demoOffer.findViewById(R.id.btn_demo).performClick();                                   // assets/drive.txt, a line a second
        // AsyncTask's one thread runs the home screens' count-ups (about 2 s each) before the demo
        assertTrue(AppRun.until(() -> AppRun.text(offline.get(), R.id.tv_rpm).equals("2720"), 10000));
        offline.get().findViewById(R.id.ll_back).performClick();
        // The offline dashboard is destroyed before the live one is built.
        offline.pause().stop().destroy();

        cube.powerOn();                                           // in reach: the user taps retry
        main.findViewById(R.id.iv_retry).performClick();
        linked();
        main.findViewById(R.id.ll_main4).performClick();
        ActivityController<DashBoardActivity> live = Robolectric.buildActivity(DashBoardActivity.class, AppRun.next(main)).setup();
        DashBoardActivity dash = live.get();
        // The live value arrives within 4 s once the cube streams.
        assertTrue(AppRun.until(() -> AppRun.text(dash, R.id.tv_speed).equals(String.valueOf(cube.speed)), 4000));    // 0x30 stream
        assertEquals(String.valueOf(cube.rpm), AppRun.text(dash, R.id.tv_rpm));
        // Battery and coolant also show the cube's raw values unchanged.
        assertEquals(String.valueOf(cube.battery), AppRun.text(dash, R.id.tv_battery));
        assertEquals(String.valueOf(cube.coolant), AppRun.text(dash, R.id.tv_water));
        LineChart chart = dash.findViewById(R.id.chart);
        // At least four chart points accumulate while the stream runs.
        assertTrue(AppRun.until(() -> chart.getLineData().getEntryCount() >= 4, 4000));

        dash.findViewById(R.id.btn_hud).performClick();
        live.pause();
        // The HUD is built from the intent the dashboard started.
        ActivityController<DashBoardHudActivity> shown = Robolectric.buildActivity(DashBoardHudActivity.class, AppRun.next(dash)).setup();
        live.stop();                                              // the HUD keeps the stream on
        DashBoardHudActivity hud = shown.get();
        assertTrue(AppRun.until(() -> AppRun.text(hud, R.id.tv_speed).equals(String.valueOf(cube.speed)), 4000));
        cube.speed = 75;
        cube.rpm = 2600;
        assertTrue(AppRun.until(() -> AppRun.text(hud, R.id.tv_speed).equals("75") && AppRun.text(hud, R.id.tv_rpm).equals("2600"), 4000));
        shown.pause().stop();                                     // the last of the two: the stream is asked off
        // Counts every 0x30 frame over the whole test, the live dashboard's included.
        assertEquals(2, cube.received.stream().filter(f -> f[3] == 0x30).count());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inLandscapeTheSpeedGaugeSweepsFromWhereTheRpmGaugeDoes() {
        registerCube();
        MainActivity main = home();
        linked();
        RuntimeEnvironment.setQualifiers("+land");                // the phone turned on its side
        main.findViewById(R.id.ll_main4).performClick();
        DashBoardActivity dash = AppRun.start(DashBoardActivity.class, AppRun.next(main));
        assertTrue(AppRun.until(() -> AppRun.text(dash, R.id.tv_speed).equals(String.valueOf(cube.speed)), 4000));
        View gauge = dash.findViewById(R.id.cg_speed);
        // An exact 200 x 200 size keeps the centre at (100, 100) whatever the landscape layout
        // gives.
        gauge.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        gauge.layout(0, 0, 200, 200);
        Bitmap drawn = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        gauge.draw(new Canvas(drawn));
        double below = Math.toRadians(127.5);                     // just before the dial's start at 135 degrees
        // The unlit colour is sampled from the off-state gauge image at (24, 24).
        int off = BitmapFactory.decodeResource(app.getResources(), R.drawable.dashboard_w_velocity_off).getPixel(24, 24);
        // cos 127.5° ≈ -0.609 and sin 127.5° ≈ 0.793, so the point is (100 - 36.5, 100 + 47.6),
        // truncated to (63, 147). With y growing downward, that is below and to the left of the
        // centre.
        assertEquals(off, drawn.getPixel((int) (100 + 60 * Math.cos(below)), (int) (100 + 60 * Math.sin(below))));
    }

    @Test
    public void j29KeyOffThenTheSleepingCubeIsReconnectedWhenItWakes() {
        registerCube();
        MainActivity main = home();
        linked();
        cube.keyOff();
        // The key-off state must be reported within 3 s.
        assertTrue(AppRun.until(() -> BTManager.getInstance().getEnumBTState() == EnumBTState.obd_key_off, 3000));
        cube.powerOff();
        // When the cube powers off, the retry icon comes back and the connected circle goes.
        assertTrue(AppRun.until(() -> main.findViewById(R.id.iv_retry).getVisibility() == View.VISIBLE, 3000));
        assertEquals(View.GONE, main.findViewById(R.id.iv_obd_on_circle).getVisibility());
        cube.powerOn();                                           // BTManager reconnects by itself (gatt_connected set isReConnect)
        assertTrue(AppRun.until(() -> main.findViewById(R.id.iv_retry).getVisibility() == View.GONE, 10000));
    }

    @Test
    public void j30AlarmStartsTheBackgroundUploadOfStoredTrips() throws Exception {
        registerCube();
        // Signs in after registration so that the stored login info includes the cube's serial.
        signIn();
        // One trip that ended an hour ago, 1200 s long and 15 000 in distance.
        cube.addTrip(new Date(System.currentTimeMillis() - 3_600_000), 1200, 15_000);
        // The boot broadcast is limited to the app's package; the short wait lets its receiver
        // schedule the alarm.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        AppRun.until(() -> false, 300);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Fires the alarm's PendingIntent as the system would.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();                  // the alarm goes off
        AppRun.until(() -> false, 300);
        // The alarm leaves a pending job for TripJobIntentService.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(TripJobIntentService.class.getName(), job.getService().getClassName());

        runJob(job, new Intent("com.priterel.cubebox.action.ALARM"));
        assertTrue(cube.trips.isEmpty());
        assertEquals(15000, car().getJSONArray("trips").getJSONObject(0).getInt("drivingDist"));
        // The job leaves the cube unlinked when it is done.
        assertFalse(cube.linked());
    }

    @Test
    public void j31FirmwareDownloadedAndWrittenBlockByBlock() throws Exception {
        registerCube();
        cube.firmwareAfterUpdate = 115;
        MainActivity main = home();
        main.findViewById(R.id.ll_menu6).performClick();
        home.pause().stop();
        UpdateActivity update = AppRun.start(UpdateActivity.class, AppRun.next(main));          // download, then its own connect
        assertTrue(AppRun.until(() -> update.findViewById(R.id.btn_update).getVisibility() == View.VISIBLE, 15000));
        // The screen shows the version the cube reports and the one offered on the server.
        assertEquals("V110", AppRun.text(update, R.id.tv_now_ver));
        assertEquals("V115", AppRun.text(update, R.id.tv_new_ver));
        update.findViewById(R.id.btn_update).performClick();
        // Confirms the update in the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Writing, rebooting and relinking get up to 30 s before the new version must show.
        assertTrue(AppRun.until(() -> AppRun.text(update, R.id.tv_now_ver).equals("V115"), 30000));
        assertEquals("100%", AppRun.text(update, R.id.tv_per));
        assertEquals(html(R.string.update_center1), AppRun.text(update, R.id.tv_update));
        byte[] served = Files.readAllBytes(FileManger.getUpdateFilePath(115).toPath());
        // The cube ends up with exactly the downloaded file, with no block re-sent after a NAK.
        assertArrayEquals(served, cube.image.toByteArray());
        assertEquals(0, cube.naks);
    }

    // ----- branches the jobs rest on

    @Test
    public void badChecksumIsAskedAgainAndATripCheckTripRefusesIsDeletedUnsent() throws Exception {
        registerCube();
        // A trip with no driving time is refused by the trip check and deleted without being sent.
        cube.addTrip(new Date(System.currentTimeMillis() - 7_200_000), 0, 0);        // no driving time
        cube.addTrip(new Date(System.currentTimeMillis() - 3_600_000), 600, 4_000);
        cube.damageNextFrame();                                                      // the login answer
        home();
        linked();
        assertTrue(AppRun.until(() -> cube.trips.isEmpty(), 10000));
        // Two 0x10 frames: the damaged login answer makes the phone send its login again.
        assertEquals(2, cube.received.stream().filter(f -> f[3] == 0x10).count());
        JSONArray trips = car().getJSONArray("trips");
        // Only the 600 s trip reaches the server.
        assertEquals(1, trips.length());
        assertEquals(4000, trips.getJSONObject(0).getInt("drivingDist"));
    }

    @Test
    public void locationOffOpensTheLocationSettingsAndTheirOkLinksTheCube() {
        registerCube();
        // Permission is granted, so only the location switch stands in the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations()).setLocationEnabled(false);
        MainActivity main = home();
        // With location off, home opens the location settings for a result instead of linking.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(locations()).setLocationEnabled(true);                            // the user turns it on there
        // Returning RESULT_OK with location now on lets home link the cube.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        linked();
        assertEquals(1, shadowOf(locations()).getLocationUpdateListeners().size());  // the cube gets the phone's location
        home.pause().stop().destroy();                                               // the user leaves the app
        // Leaving the app removes the location listener.
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aCubeWithAnotherSerialIsOfferedForReplacement() throws Exception {
        registerCube();
        cube.serial = "CUBE000777";                               // another cube in the car
        MainActivity main = home();
        // Linking a cube whose serial differs from the registered one shows the replacement offer.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000));
        // The foreign cube is never left connected.
        assertFalse(BTManager.getInstance().isOBDConnected());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.link_popup_fail_sn), ((TextView) offer.findViewById(R.id.tv_msg)).getText().toString());
        offer.findViewById(R.id.btn_ok).performClick();
        AppRun.until(() -> false, 100);
        Intent next = AppRun.next(main);
        // OK opens the add screen in edit mode.
        assertTrue(next.getBooleanExtra("isEdit", false));
        CubeBoxAddActivity add = AppRun.start(CubeBoxAddActivity.class, next);
        add.findViewById(R.id.btn_search).performClick();
        assertTrue(AppRun.until(add::isFinishing, 20000));
        assertEquals("CUBE000777", car().getString("obd_sn"));                 // [M009]
        assertEquals("CUBE000777", pref.getString("obd_sn"));
    }

    @Test
    public void anEarlierDownloadIsSentAndANakdBlockShowsTheFailure() throws Exception {
        registerCube();
        byte[] earlier = new byte[40];
        // Forty bytes of 1, 4, 7, …, so any misplaced block shows in the compare.
        for (int i = 0; i < earlier.length; i++) earlier[i] = (byte) (3 * i + 1);
        Files.write(FileManger.getUpdateFilePath(115).toPath(), earlier);          // left by an earlier visit
        // The cube NAKs block 2, counting from 0.
        cube.damageBlock(2);
        MainActivity main = home();
        main.findViewById(R.id.ll_menu6).performClick();
        UpdateActivity update = AppRun.start(UpdateActivity.class, AppRun.next(main));
        assertTrue(AppRun.until(() -> update.findViewById(R.id.btn_update).getVisibility() == View.VISIBLE, 15000));
        update.findViewById(R.id.btn_update).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Exactly one NAK is recorded.
        assertTrue(AppRun.until(() -> cube.naks == 1, 20000));
        assertTrue(AppRun.until(() -> AppRun.text(update, R.id.tv_update).equals(html(R.string.update_fail)), 3000));
        // After the failure the update button is offered again.
        assertEquals(View.VISIBLE, update.findViewById(R.id.btn_update).getVisibility());
        // Two blocks in 24 bytes make the blocks 12 bytes each, so the 40-byte file splits into
        // four blocks and writing stops after the first two.
        assertArrayEquals(java.util.Arrays.copyOf(earlier, 24), cube.image.toByteArray());      // blocks 0 and 1
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndItsClosedScreenNoLongerListensToTheCube() throws Exception {
        registerCube();
        MainActivity main = home();
        // Moves the firmware URL to a path the server does not serve.
        pref.setString(UserPref.KEY_FW_URL, pref.getString(UserPref.KEY_FW_URL).replace("/fw/", "/gone/"));   // the server answers 404
        main.findViewById(R.id.ll_menu6).performClick();
        home.pause().stop();
        UpdateActivity update = AppRun.start(UpdateActivity.class, AppRun.next(main));
        // The failed download closes the update screen.
        assertTrue(AppRun.until(update::isFinishing, 15000));
        assertFalse(FileManger.getUpdateFilePath(115).exists());                  // the next visit downloads again
        // Read by reflection: the closed screen must not be left as BTManager's listener.
        assertFalse(ReflectionHelpers.getField(BTManager.getInstance(), "btListener") == update);
    }

    // ----- helpers

    /** The cube holds two trips stored while the phone was away, and the home screen links it. */
    private void linkWithTwoStoredTrips() {
        registerCube();
        // Two trips that ended two hours and one hour ago, oldest first.
        cube.addTrip(new Date(System.currentTimeMillis() - 7_200_000), 1800, 21_000);
        cube.addTrip(new Date(System.currentTimeMillis() - 3_600_000), 900, 9_500);
        home();
        linked();
    }

    /** [S001] as the login screen sends it, and what it stores. */
    private void signIn() {
        // Email and password are stored first, as the login screen does before posting.
        pref.setString(UserPref.KEY_EMAIL, MAIL);
        pref.setString(UserPref.KEY_PW, PW);
        LoginPro login = new LoginPro();
        // No progress dialog, since no activity hosts it here.
        login.isShowProgress = false;
        assertEquals(WebError.SUCCESS, AppRun.send(l -> login.postJson(app, MAIL, PW, "", l)));
        // Stores what the server answered, as the login screen does.
        pref.setLoginInfo(login.userInfo, true);
    }

    /** The cube registered to the car [M008]; the next login stores its serial. */
    private void registerCube() {
        OBDPro reg = new OBDPro(CmdEnum.obd_reg);
        // Uses the ltk and car_code that the last signIn stored.
        assertEquals(WebError.SUCCESS, AppRun.send(l -> reg.postJson(app, pref.getString("ltk"), pref.getString("car_code"), cube.serial, l)));
    }

    /** The app's start opens home, which makes BTManager; the member logs in on the login screen, which opens home. */
    private MainActivity home() {
        // The first home screen only makes BTManager; AppRun.logIn then passes through the login
        // screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.logIn(MAIL, PW);
        // The second home screen is the one kept in the field and returned, and it is the one that
        // links the cube.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        return home.get();
    }

    /** The home screen has scanned, linked and logged in the cube by itself. */
    private void linked() {
        // Up to 15 s for scan, link and cube login.
        assertTrue(AppRun.until(() -> BTManager.getInstance().isOBDConnected(), 15000));
    }

    /** What the system's JobScheduler does with a pending job: binds the JobService and hands it the work. */
    private void runJob(JobInfo job, Intent work) throws Exception {
        ServiceController<TripJobIntentService> service = Robolectric.buildService(TripJobIntentService.class).create();
        // Binds the job service and speaks to it through its binder interface, as the system does.
        IJobService engine = IJobService.Stub.asInterface(service.get().onBind(new Intent()));
        ArrayDeque<JobWorkItem> queue = new ArrayDeque<>();
        queue.add(new JobWorkItem(work));
        boolean[] done = {false};
        IJobCallback.Stub system = new IJobCallback.Stub() {
            // Hands out queued work; once the queue is empty it returns null and marks the job
            // done, since a null reply ends the service's loop.
            @Override public JobWorkItem dequeueWork(int id) { JobWorkItem w = queue.poll(); done[0] = w == null; return w; }
            @Override public boolean completeWork(int id, int workId) { return true; }
            // A job that ends on its own also counts as done.
            @Override public void jobFinished(int id, boolean reschedule) { done[0] = true; }
            @Override public void acknowledgeStartMessage(int id, boolean ongoing) { }
            @Override public void acknowledgeStopMessage(int id, boolean reschedule) { }
            @Override public void acknowledgeGetTransferredDownloadBytesMessage(int id, int workId, long bytes) { }
            @Override public void acknowledgeGetTransferredUploadBytesMessage(int id, int workId, long bytes) { }
            @Override public void updateEstimatedNetworkBytes(int id, JobWorkItem item, long down, long up) { }
            @Override public void updateTransferredNetworkBytes(int id, JobWorkItem item, long down, long up) { }
            @Override public void setNotification(int id, int notificationId, android.app.Notification n, int policy) { }
        };
        // Starts the job with the pending job's id and extras; the callback answers the service's
        // calls.
        engine.startJob(new JobParameters(system, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        // Waits up to 30 s for the queue to drain or the job to finish.
        assertTrue(AppRun.until(() -> done[0], 30000));
        // Destroyed after the work so that the service's teardown also runs.
        service.destroy();
    }

    private LocationManager locations() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private JSONObject car() {
        // The member's first car in the server's account JSON.
        return server.account(MAIL).optJSONArray("cars").optJSONObject(0);
    }

    private String html(int id) {
        // Rendering the HTML string to plain text lets it compare with what the TextView shows.
        return Html.fromHtml(app.getString(id)).toString();
    }
}
