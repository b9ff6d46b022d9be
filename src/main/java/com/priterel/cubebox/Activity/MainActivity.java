/*
 * Runs the app's main screen: it shows the user's car, the points earned toward a weekly goal and
 * the fault-code state, and keeps a Bluetooth link to a registered OBD device. onCreate wires the
 * views, the BTManager listeners and a Play services location client. connectOBD is a chain that
 * later callbacks re-enter: on Lollipop and later the location client must connect first, then
 * onConnected checks the location settings, starts updates through getLocation, and calls
 * connectOBD again, which turns Bluetooth on and asks BTManager to connect by the stored serial.
 * onStart starts a mainInfo web request, and onWebResult hands the result to setMain, which runs
 * the drawGraphAnimated task. BTManager reports back through onBTState and onReceivedPacket, which
 * refresh the connection and fault-code views.
 */
package com.priterel.cubebox.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.priterel.cubebox.Dialog.AttainDialog;
import com.priterel.cubebox.Dialog.LinkDialog;
import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.MyApplication;
import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTListener;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.bt.EnumBTState;
import com.priterel.cubebox.item.MainInfoItem;
import com.priterel.cubebox.obd.CMD;
import com.priterel.cubebox.obd.PacketCheck;
import com.priterel.cubebox.obd.ReceiveListener;
import com.priterel.cubebox.service.CarMakers;
import com.priterel.cubebox.service.DataManager;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.userUtil.Util_Date;
import com.priterel.cubebox.view.CircleGraph;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.MainInfoPro;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;
import com.priterel.cubebox.service.Define;

/**
 * One object takes every callback the screen needs: view clicks, BTManager state and packets, web
 * results, and Play services connection and location events. BTManager comes from getInstance, so
 * the listeners are set again in onStart to make this activity the receiver whenever it returns to
 * the front.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, BTListener, ReceiveListener, ResultListener,

        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private final String TAG = "MainActivity";

    TextView tv_auto, tv_car, tv_car_num, tv_goal, tv_state, tv_check, tv_time,
            tv_dday, tv_level, tv_cube_add, tv_point;

    LinearLayout ll_info, ll_top, ll_cube_auto, ll_car_record, ll_safe, btn_main1, btn_main2, btn_main4, btn_main5;

    ImageView iv_emblem, iv_main1, iv_main2, iv_main3, iv_main4, iv_main5,
            iv_plus, iv_cube_add, iv_retry, iv_dtc_icon, iv_obd_on_circle;

    RelativeLayout btn_main3;
    private CircleGraph mainCenterGraph;
    AnimationDrawable ani_cube_add, ani_retry;
    LinearLayout ll_dtc;

    private MainInfoPro mainInfoPro;
    boolean isDrawerOpen = false;

    /**
     * cur and weekpoint are copied from the latest main-info item in setMain; drawGraphAnimated
     * reads them on its worker thread for the count-up and in onPostExecute for the goal check.
     */
    long cur;
    long weekpoint;
    /**
     * True between onStop and onStart; setMain returns early while it is set, so a web result that
     * arrives while the screen is hidden changes no views and starts no animation task.
     */
    boolean isStop = false;
    /**
     * Holds the link dialog only while showRetryPopup's dialog is open, because its cancel
     * listener clears it; onBTState and changeBleStateUI update the dialog only when it is
     * present.
     */
    LinkDialog linkDialog;

    /**
     * Vertical distance in pixels from the fault-code icon down to the ll_dtc row, used as the
     * icon's Y translation; init measures it, and progress step 4 measures it again right before
     * the icon moves.
     */
    int trans_dist_dtc_icon = 200;
    /**
     * Step size of both count-up loops, set on each run of drawGraphAnimated so that a run takes
     * about 50 steps.
     */
    int adding = 1;

    /**
     * Created while the activity is constructed on the main thread, so the runnables posted to it
     * run there; onBTState uses it to delay the obd_connected update.
     */
    private Handler handler = new Handler();

    /**
     * Request code given to startResolutionForResult in onConnected and matched in
     * onActivityResult; REQUEST_ENABLE_BT below plays the same role for btOn.
     */
    static final int REQUEST_LOCATION = 199;
    private static final int REQUEST_ENABLE_BT = 1;

    LinearLayout ll_record, ll_habit;
    private BTManager btManager;
    private BluetoothAdapter mBluetoothAdapter;

    GoogleApiClient mGoogleApiClient; //location object
    LocationRequest mLocationRequest;

    /**
     * Pending answer to the location settings check started in onConnected.
     */
    PendingResult<LocationSettingsResult> result;

    MyApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // userPref is assigned before init and the connect logic below, all of which read it.
        userPref = new UserPref(getApplicationContext());
        setList();

        init();
        // Marks the third bottom tab as the current screen; onClick does nothing for that tab.
        btn_main3.setActivated(true);

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // mBluetoothAdapter stays null when the Bluetooth service is missing; connectOBD and btOn
        // check for that.
        if (bluetoothManager != null) mBluetoothAdapter = bluetoothManager.getAdapter();
        // BTManager is a shared instance; the listeners set here are set again in onStart.
        btManager = BTManager.getInstance(this, new Handler());
        btManager.setBtListener(this);
        btManager.setReceiveParserListener(this);

        // The client is only built here. When it connects depends on the SDK level, and its
        // onConnected callback carries the OBD connect chain on.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // With the "first" extra the car info screen opens at once and no connect attempt starts
        // from here; this activity's own onStart still runs.
        if (getIntent() != null && getIntent().getBooleanExtra("first", false)) {
            Intent intent = new Intent(this, CarInfoActivity.class);
            intent.putExtra("first", true);
            startActivity(intent);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // LOLLIPOP 이상은 connectOBD에서 연결
                mGoogleApiClient.connect();
            }
            // connectOBD(true) starts whichever step of the chain is still missing.
            connectOBD(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Bluetooth enable result is handled on its own: on OK the connect chain is retried,
        // and the method returns before the location switch and the super call.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) connectOBD(true);
            return;
        }

        switch (requestCode) {
            case REQUEST_LOCATION:
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // All required changes were successfully made
                        getLocation();
                        // Location updates start first, then the connect chain resumes now that
                        // the settings are accepted.
                        connectOBD(true);
                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        // The user was asked to change settings, but chose not to
                        mGoogleApiClient.disconnect();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells BTManager to exit when the screen is destroyed.
        if (btManager != null) btManager.exit();
        // The location updates asked for in getLocation end with the screen.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Points are reset to 0 so the count-up replays from zero when the main-info result
        // arrives.
        tv_point.setText("0");
        // Cleared before runGetMainInfo so that setMain applies the result of the request made
        // below.
        isStop = false;
        changeBleStateUI();
        showUserInfo();
        runGetMainInfo();

        if (btManager != null) {
            btManager.setBtListener(this);
            btManager.setReceiveParserListener(this);
        }
    }

    /**
     * Asks the system to enable Bluetooth only when an adapter exists and is off; the user's
     * answer comes back to onActivityResult under REQUEST_ENABLE_BT, where the connect chain is
     * retried.
     */
    private void btOn() {
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }

    /**
     * Reads the login state and the stored user info into userInfo, hands both to setInfo, then
     * fills the car line, the add-car icon, the maker emblem, and either the register-device
     * prompt or the retry icon.
     */
    private void showUserInfo() {
        boolean isLogin = userPref.isLoginUser();

        userPref.getUserInfo(userInfo);
        setInfo(userInfo, isLogin);

        // An empty model name means no car is registered, so the model line is hidden and the
        // placeholder texts are shown.
        if (userInfo.getModelName().equals("")) {
            tv_car.setVisibility(View.GONE);
            tv_car_num.setText(R.string.no_car1);
            tv_time.setText(R.string.no_car2);
        } else {
            tv_car.setVisibility(View.VISIBLE);
            tv_car.setText(userInfo.getModelName());
            tv_car_num.setText(userInfo.getCarNumber());
        }

        // The add-car icon shows only when there is no car code; clicking ll_top uses the same
        // test to choose between the car info and car edit screens.
        if (userInfo.getCarCode().isEmpty()) iv_plus.setVisibility(View.VISIBLE);
        else iv_plus.setVisibility(View.GONE);

        iv_emblem.setBackgroundResource(CarMakers.getResId(this, userInfo.carInfo.cmst_name));

        // With no registered device the animated add prompt shows. With a device, the prompt hides
        // and the retry icon shows only while OBD is not connected.
        if (!userPref.isRegOBD()) {
            tv_cube_add.setVisibility(View.VISIBLE);
            iv_cube_add.setVisibility(View.VISIBLE);
            iv_retry.setVisibility(View.GONE);
        } else {
            tv_cube_add.setVisibility(View.INVISIBLE);
            iv_cube_add.setVisibility(View.INVISIBLE);
            iv_retry.setVisibility(!btManager.isOBDConnected() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The add and retry animations run only while the screen is in the foreground; init takes
        // their drawables from the view backgrounds.
        ani_cube_add.start();
        ani_retry.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ani_cube_add.stop();
        ani_retry.stop();
    }

    /**
     * Finds the views, registers this activity for clicks, and sets up the circle graph. The
     * drawer listener keeps isDrawerOpen in step with the drawer, and onClick uses that flag to
     * ignore taps while the drawer is open.
     */
    public void init() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                isDrawerOpen = true;
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                isDrawerOpen = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        ll_info = (LinearLayout) findViewById(R.id.ll_info);
        ll_info.setOnClickListener(this);

        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        ll_top.setOnClickListener(this);

        ll_cube_auto = (LinearLayout) findViewById(R.id.ll_cube_auto);

        ll_car_record = (LinearLayout) findViewById(R.id.ll_car_record);
        ll_safe = (LinearLayout) findViewById(R.id.ll_safe);

        ll_cube_auto.setOnClickListener(this);
        ll_car_record.setOnClickListener(this);
        ll_safe.setOnClickListener(this);

        tv_car = (TextView) findViewById(R.id.tv_car);
        tv_car_num = (TextView) findViewById(R.id.tv_car_num);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_dday = (TextView) findViewById(R.id.tv_dday);
        iv_cube_add = (ImageView) findViewById(R.id.iv_cube_add);
        tv_cube_add = (TextView) findViewById(R.id.tv_cube_add);
        // The D-day text is set once, when the screen is created.
        tv_dday.setText(Util_Date.getDDay());

        tv_goal = (TextView) findViewById(R.id.tv_goal);
        tv_point = (TextView) findViewById(R.id.tv_point);
        tv_auto = (TextView) findViewById(R.id.tv_auto);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_check = (TextView) findViewById(R.id.tv_check);

        tv_level = (TextView) findViewById(R.id.tv_level);
        tv_point.setOnClickListener(this);
        iv_cube_add.setOnClickListener(this);
        tv_cube_add.setOnClickListener(this);

        mainCenterGraph = (CircleGraph) findViewById(R.id.mainCenterGraph);
        mainCenterGraph.setDrawBg();
        mainCenterGraph.setValueImageResource(R.drawable.main_circle_on);
        mainCenterGraph.setStyle(Paint.Style.STROKE, 15, false, true);

        mainCenterGraph.setPadding(8);//그래프와 이미지 사이 간격
        mainCenterGraph.setValueImageResource(R.drawable.main_circle_on);

        mainCenterGraph.setAngleRange(270, 630, false); //start, end
        mainCenterGraph.setValueRange(0, 999, false); //min, max
        // The graph starts at 0. setMain later replaces the maximum of 999 with the weekly goal,
        // so a full circle means the goal is reached.
        mainCenterGraph.setValue(0, true);

        ll_record = (LinearLayout) findViewById(R.id.ll_record);
        ll_habit = (LinearLayout) findViewById(R.id.ll_habit);

        btn_main1 = (LinearLayout) findViewById(R.id.ll_main1);
        btn_main2 = (LinearLayout) findViewById(R.id.ll_main2);
        btn_main3 = (RelativeLayout) findViewById(R.id.ll_main3);
        btn_main4 = (LinearLayout) findViewById(R.id.ll_main4);
        btn_main5 = (LinearLayout) findViewById(R.id.ll_main5);

        iv_main1 = (ImageView) findViewById(R.id.iv_main1);
        iv_main2 = (ImageView) findViewById(R.id.iv_main2);
        iv_main3 = (ImageView) findViewById(R.id.iv_main3);
        iv_main4 = (ImageView) findViewById(R.id.iv_main4);
        iv_main5 = (ImageView) findViewById(R.id.iv_main5);

        iv_emblem = (ImageView) findViewById(R.id.iv_emblem);
        iv_plus = (ImageView) findViewById(R.id.iv_plus);
        iv_retry = (ImageView) findViewById(R.id.iv_retry);
        iv_retry.setOnClickListener(this);
        // The retry icon starts visible; changeBleStateUI in onStart sets it from the real
        // connection state.
        iv_retry.setVisibility(View.VISIBLE);

        iv_main3.setActivated(true);

        btn_main1.setOnClickListener(this);
        btn_main2.setOnClickListener(this);
        btn_main3.setOnClickListener(this);
        btn_main4.setOnClickListener(this);
        btn_main5.setOnClickListener(this);

        iv_obd_on_circle = (ImageView) findViewById(R.id.iv_obd_on_circle);

        iv_dtc_icon = (ImageView) findViewById(R.id.iv_dtc_icon);
        ll_dtc = (LinearLayout) findViewById(R.id.ll_dtc);

        int[] dtc_icon_location = new int[2];
        iv_dtc_icon.getLocationOnScreen(dtc_icon_location);
        int[] ll_dtc_location = new int[2];
        ll_dtc.getLocationOnScreen(ll_dtc_location);
        // Distance is the difference of the two on-screen Y positions, for example 640 - 420 = 220
        // pixels.
        trans_dist_dtc_icon = ll_dtc_location[1] - dtc_icon_location[1];

        // Both backgrounds must be AnimationDrawables, otherwise these casts throw
        // ClassCastException.
        ani_cube_add = (AnimationDrawable) iv_cube_add.getBackground();
        ani_retry = (AnimationDrawable) iv_retry.getBackground();
    }

    /**
     * Set by the first back press and cleared 2000 ms later.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * The first press shows a toast and arms the flag; a second press within 2000 ms passes to
     * super. For example, presses at 0 ms and 1500 ms leave the screen, while presses at 0 ms and
     * 2500 ms show the toast again.
     */
    @Override
    public void onBackPressed() {
        if (this.doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.back, Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, so its handling runs even while the drawer is
        // open.
        super.onClick(v);

        if (isDrawerOpen) {
            return;
        }

        if (v == btn_main1) {
            startActivity(new Intent(this, ActiveActivity.class));
        } else if (v == btn_main2) {
            startActivity(new Intent(this, GiftActivity.class));
        } else if (v == btn_main3) {
            // current screen, nothing to do
        } else if (v == btn_main4) {
            startActivity(new Intent(this, DashBoardActivity.class));
        } else if (v == btn_main5) {
            startActivity(new Intent(this, EditActivity.class));
        } else if (v == iv_retry) {
            // If the location client is already connected, the link popup opens. Otherwise the tap
            // only starts the connection, and onConnected carries the chain on; the popup needs a
            // later tap.
            if (mGoogleApiClient.isConnected()) showRetryPopup();
            else mGoogleApiClient.connect();
        } else if (v == ll_info) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", Define.URL_FAQ);
            startActivity(intent);
        } else if (v == ll_top) {
            // Without a car code the user registers a car; with one, the user edits it.
            if (userInfo.getCarCode().isEmpty()) startActivity(new Intent(this, CarInfoActivity.class));
            else startActivity(new Intent(this, CarEditActivity.class));
        } else if (v == ll_cube_auto) {
            startActivity(new Intent(this, PointActivity.class));
        } else if (v == ll_car_record) {
            startActivity(new Intent(this, Record2Activity.class));
        } else if (v == ll_safe) {
            startActivity(new Intent(this, HabitActivity.class));
        } else if (v == tv_point) {
            startActivity(new Intent(this, ActiveActivity.class));
        } else if (v == iv_cube_add) {
            // A car must be registered before the device-add screen opens.
            if (userInfo.getCarCode().isEmpty()) startActivity(new Intent(this, CarInfoActivity.class));
            else startActivity(new Intent(this, CubeBoxAddActivity.class));
        } else if (v == tv_cube_add) {
            // The device request screen needs a logged-in user; otherwise the login screen opens.
            if (userPref.isLoginUser()) startActivity(new Intent(this, RequestActivity.class));
            else startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * For an unregistered device it only shows a message. Otherwise it starts the connect chain
     * and opens a LinkDialog bound to btManager, whose retry button runs connectOBD again on the
     * UI thread.
     */
    private void showRetryPopup() {
        if (!userPref.isRegOBD()) {
            SimpleDialog simpleDialog = new SimpleDialog(this);
            simpleDialog.setMessage(R.string.cube_not_reg);
            simpleDialog.show();
        } else {
            connectOBD(true);
            linkDialog = new LinkDialog(this, btManager);
            linkDialog.setRetryClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connectOBD(true);
                        }
                    });
                }
            });
            // Clearing the field on cancel keeps later Bluetooth callbacks from updating a dialog
            // that is gone.
            linkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    linkDialog = null;
                }
            });
            linkDialog.show();
        }
    }

    /**
     * Each call moves the chain forward by one step and returns at the first step that is missing:
     * a registered device, then on Lollipop and later a connected location client, then an adapter
     * that is on, then a Bluetooth link. With is_try false the missing step is only detected; with
     * true it is also started.
     */
    private void connectOBD(boolean is_try) {
        if (!userPref.isRegOBD()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Its onConnected checks the settings and calls connectOBD again on success, so
            // returning here does not end the attempt.
            if (!mGoogleApiClient.isConnected()) {
                if (is_try) mGoogleApiClient.connect();
                return;
            }
        }

        if (mBluetoothAdapter == null) {
            return;
        } else if (!mBluetoothAdapter.isEnabled()) {
            if (is_try) btOn();
            return;
        }

        if (btManager == null) {

        } else {
            // Nothing is sent when Bluetooth is already connected, so repeated calls do not start
            // a second connection.
            if (!btManager.isBtConnected()) {

                if (userPref.isRegOBD()) {
                    // Connects by the serial stored under "obd_sn".
                    btManager.connectToCubeOBD(userPref.getString("obd_sn"));
                }
            }
        }
    }

    /**
     * Reads the system LOCATION_PROVIDERS_ALLOWED setting and reports whether "gps" appears
     * anywhere in it.
     */
    private boolean chkGpsService() {
        String gps = android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return gps.indexOf("gps") > -1;
    }

    /**
     * gpsOnDialog returns early while this is non-null; the OK button clears it after opening the
     * settings screen.
     */
    AlertDialog.Builder gsDialog = null;

    private void gpsOnDialog() {
        if (gsDialog != null) {
            return;
        }
        gsDialog = new AlertDialog.Builder(this);
        gsDialog.setCancelable(false);
        gsDialog.setMessage(R.string.ble_gps_on);
        gsDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        gsDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                turnGPSOn();
                gsDialog = null;
            }
        });
        gsDialog.create().show();
    }

    /**
     * Opens the system location source settings screen.
     */
    private void turnGPSOn() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
    }

    /**
     * A count of 0 hides the gift badge; any other value shows it, so 3 shows "3".
     */
    private void setGiftCount(long cnt) {
        TextView tv = (TextView) findViewById(R.id.tv_gift_count);
        if (cnt == 0) tv.setVisibility(View.GONE);
        else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.valueOf(cnt));
        }
    }

    /**
     * Each UI change is posted to the main thread, not run on the calling thread. obd_connected
     * waits 1000 ms before it closes the link dialog and refreshes the connection views.
     */
    @Override
    public void onBTState(EnumBTState state) {
        switch (state) {
            case service_connected:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        changeBleStateUI();
                    }
                });
                break;
            case obd_connected:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (linkDialog != null) {
                            linkDialog.dismiss();
                        }
                        changeBleStateUI();
                    }
                }, 1000);
                break;
            case obd_logging_fail:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SimpleDialog dialog = new SimpleDialog(MainActivity.this);
                        dialog.setMessage(R.string.link_popup_fail_login);
                        dialog.show();
                    }
                });
                break;
            // A serial mismatch offers to open the device-add screen, with isEdit telling it
            // whether a device is already registered.
            case no_match_sn:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SimpleDialog dialog = new SimpleDialog(MainActivity.this);
                        dialog.setMessage(R.string.link_popup_fail_sn);
                        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                 runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(MainActivity.this, CubeBoxAddActivity.class);
                                        intent.putExtra("isEdit", userPref.isRegOBD());
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
                        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        dialog.show();
                    }
                });
                break;
            // Key-off and disconnect both put the link dialog back to its idle look and refresh
            // the connection views.
            case obd_key_off:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (linkDialog != null) {
                            linkDialog.changeUIConnecting(false);
                        }
                        changeBleStateUI();
                    }
                });
                break;
            case disconnected:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (linkDialog != null) {
                            linkDialog.changeUIConnecting(false);
                        }
                        changeBleStateUI();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Needs btManager to be set, as it is from onCreate on. The retry icon is hidden while OBD is
     * connected, and the ring image rotates with R.anim.rotate; otherwise its animation is cleared
     * and it is hidden.
     */
    private void changeBleStateUI() {
        iv_retry.setVisibility(btManager.isOBDConnected() ? View.GONE : View.VISIBLE);
        if (linkDialog != null) {
            linkDialog.changeState();
        }

        if (btManager.isOBDConnected()) {
            iv_obd_on_circle.setVisibility(View.VISIBLE);
            Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
            iv_obd_on_circle.setAnimation(rotate);
        } else {
            iv_obd_on_circle.clearAnimation();
            iv_obd_on_circle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceive(byte[] result) {

    }

    @Override
    public void onReceivedPacket(byte[] result, int len) {
        // The command byte sits at PacketCheck.IDX_CMD; of the cases below, only the Diag_DTC
        // reply changes any state.
        byte cmd = result[PacketCheck.IDX_CMD];
        switch (cmd) {
            case CMD.Login:
                break;
            case CMD.Diag_DTC:
                // This marks the fault code reply as received, which stops drawGraphAnimated
                // from requesting 0x71 again.
                userPref.setBoolean("is_check_dtc", true);
                break;
        }
    }

    @Override
    public void onChanged(byte[] result_TH) {

    }

    @Override
    public void onUploadServer(CmdEnum cmd, boolean result) {

    }

    /**
     * MainInfoPro is created lazily. The request is skipped when no car is registered or a request
     * is already running; otherwise it is posted with the stored "ltk" and car code, and the
     * answer comes back to onWebResult.
     */
    private void runGetMainInfo() {
        if (mainInfoPro == null) mainInfoPro = new MainInfoPro();

        if (!userPref.isRegCar()) return;

        if (mainInfoPro.isRunning()) return;

        String car_code = userPref.getString("car_code");
        mainInfoPro.postJson(this, userPref.getString("ltk"), car_code, this);
    }

    /**
     * Returns while the screen is stopped. The "%,d" format groups digits, so 12345 becomes
     * "12,345" in a locale that uses commas. Each call stores cur and weekpoint and starts a new
     * animation task.
     */
    private void setMain(MainInfoItem item) {
        if (isStop) return;

        tv_auto.setText(String.format("%,d", item.cube_auto));
        tv_level.setText(String.format("%,d", item.drive_level));
        // An empty date keeps the time text already shown, such as the no-car placeholder.
        if (!item.cur_date.isEmpty()) tv_time.setText(item.cur_date + " " + getString(R.string.basis));
        changeDtcInfo();

        tv_goal.setText(String.valueOf(item.week_point));
        // The graph's maximum becomes the weekly goal, so, for example, 30 points against a goal
        // of 60 fills half the circle.
        mainCenterGraph.setValueRange(0, item.week_point, false);

        cur = item.cur_point;
        weekpoint = item.week_point;
        new drawGraphAnimated().execute();
    }

    /**
     * Uses the fault count from btManager: 0 shows the normal state and hides the badge, while 2
     * shows the abnormal state with "2" on the badge.
     */
    private void changeDtcInfo() {
        if (btManager.getDtcCount() == 0) {
            tv_check.setVisibility(View.GONE);
            tv_state.setText(R.string.normal);
        } else {
            tv_check.setVisibility(View.VISIBLE);
            tv_state.setText(R.string.abnormal);
        }
        tv_check.setText(String.valueOf(btManager.getDtcCount()));
    }

    /**
     * Jumps the graph and the point text to the final value; onPostExecute uses it when the
     * count-up stops short of cur.
     */
    public void showPoint(int point) {
        mainCenterGraph.setValue(point, true);
        tv_point.setText(String.valueOf(point));
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // onConnected runs when the location client connects, and continues the OBD connect chain
        // from there.
        mLocationRequest = LocationRequest.create(); //위치 정보 요청
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY); //전력과 정확도의 균형
        mLocationRequest.setInterval(30000);//정보수신을 위한 시간간격 밀리세컨드단위
        mLocationRequest.setFastestInterval(5000); //다른앱에서 정보를 받아온다면 그것보다 빠르진 않게 다시 얻어오라

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);

        // The request asks for balanced accuracy, every 30 s, at most every 5 s, and the settings
        // are checked against it. SUCCESS starts location updates and resumes the connect chain.
        // RESOLUTION_REQUIRED opens the system dialog, whose answer reaches onActivityResult under
        // REQUEST_LOCATION. Any other status code does nothing.
        result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                int status_code = status.getStatusCode();
                switch (status_code) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        getLocation();
                        connectOBD(true);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(MainActivity.this, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onWebResult(CmdEnum cmd, WebError error, String msg) {
        // Java matches case labels whatever their order, so SUCCESS takes its own branch even
        // though default is written first.
        switch (error) {
            default:
                // On any error the message is shown unless the activity is finishing. For mainInfo
                // the item is reset with valueInit, then shown and stored, so the screen shows the
                // reset values instead of stale ones.
                if (!isFinishing()) {
                    SimpleDialog dialog = new SimpleDialog(this);
                    dialog.setMessage(msg);
                    dialog.show();
                    switch (cmd) {
                        case mainInfo:
                            mainInfoPro.mainInfoItem.valueInit();
                            setMain(mainInfoPro.mainInfoItem);
                            userPref.setMainInfo(mainInfoPro.mainInfoItem);
                            break;
                    }
                }
                break;
            case SUCCESS:
                switch (cmd) {
                    case mainInfo:
                        // On success the item is shown and stored, and the notice and gift badges
                        // are updated.
                        setMain(mainInfoPro.mainInfoItem);
                        userPref.setMainInfo(mainInfoPro.mainInfoItem);

                        setBellCount(mainInfoPro.mainInfoItem.notice_count);
                        setGiftCount(mainInfoPro.mainInfoItem.gift_count);
                        break;
                }
                break;
        }
    }

    /**
     * Needs fine or coarse location permission; with neither it only logs and returns. It uses
     * mLocationRequest, which onConnected creates, so it must run after onConnected, as both of
     * its callers do. The last known location goes to btManager before updates start.
     */
    public void getLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "#requestPermissions");
            return;
        }
        if (btManager != null) btManager.setLocation(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient));
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

    }

    @Override
    public void onLocationChanged(Location location) {
        // Each new location is passed to btManager.
        if (btManager != null) btManager.setLocation(location);
    }

    /**
     * Counts the graph and then the point text up to cur, then at most once asks the device for
     * fault codes. Progress codes tell the UI thread what to do: 1 sets the graph value, 2 sets
     * the point text, 3 starts the icon animation, and 4 moves the icon down. end keeps the last
     * step reached.
     */
    @SuppressLint("StaticFieldLeak")
    class drawGraphAnimated extends AsyncTask<Integer, Integer, Integer> {
        int end = 0;

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                // The step is cur/50 rounded up. For cur = 120 the step is 3, giving 0, 3, ... 120
                // and end = 120. For cur = 130 the step is also 3, but the last step is 129. For
                // cur = 0 the step would be 0, so it is raised to 1 and the loop runs once.
                adding = (int) Math.ceil(cur / 50.0);
                if (adding < 1) adding = 1;
                // The two loops run one after the other, 20 ms per step, so about 50 steps take
                // about one second each.
                for (int i = 0; i <= cur; i += adding) {
                    publishProgress(1, i);
                    Thread.sleep(20);
                    end = i;
                }

                for (int i = 0; i <= cur; i += adding) {
                    publishProgress(2, i);
                    Thread.sleep(20);
                    end = i;
                }

                // The fault code request (0x71) goes out at most once until the flag is set.
                // onReceivedPacket sets "is_check_dtc" when a 0x71 reply arrives, so later runs
                // skip this block.
                if (btManager.isOBDConnected() && !userPref.getBoolean("is_check_dtc", false)) {
                    // The icon animation and the wait happen only when send reports that the
                    // request went out.
                    if (btManager.send(CMD.Diag_DTC, null)) {
                        publishProgress(3, 0);

                        // wait up to 30 seconds for the pending code reply
                        int remainSecond = 30;
                        // The loop sleeps before each check and pre-decrements from 30, so it
                        // sleeps at most 30 times and stops early once BTManager reports the
                        // pending-code reply.
                        do {
                            Thread.sleep(1000);
                        } while (!btManager.isRcvPendingCode() && --remainSecond > 0);

                        // Step 4 runs whether or not the reply arrived in time.
                        publishProgress(4, 0);
                    }
                    Thread.sleep(1000);
                }

            } catch (Exception e) {
                // Any exception, including an interrupted sleep, is printed, and the task returns
                // the last step it reached.
                e.printStackTrace();
            }
            return end;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the progress code and values[1] its value.
            switch (values[0]) {
                case 1:
                    mainCenterGraph.setValue(values[1], true);
                    break;
                case 2:
                    tv_point.setText(String.valueOf(values[1]));
                    break;
                case 3:
                    iv_dtc_icon.setVisibility(View.VISIBLE);
                    // Stopping first and then starting restarts the frames from the beginning when
                    // the animation is already running.
                    AnimationDrawable animationDrawable = (AnimationDrawable) iv_dtc_icon.getBackground();
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                    animationDrawable.start();
                    break;
                case 4:
                    AnimationDrawable animationDrawable_1 = (AnimationDrawable) iv_dtc_icon.getBackground();
                    animationDrawable_1.stop();
                    int[] dtc_icon_location = new int[2];
                    iv_dtc_icon.getLocationOnScreen(dtc_icon_location);
                    int[] ll_dtc_location = new int[2];
                    ll_dtc.getLocationOnScreen(ll_dtc_location);
                    // The distance is measured again right before the icon moves, so it matches
                    // the current layout.
                    trans_dist_dtc_icon = ll_dtc_location[1] - dtc_icon_location[1];
                    // When the icon reaches ll_dtc it is hidden and its translation goes back to 0
                    // for the next run, and the fault-code views are refreshed with the count
                    // BTManager holds by then.
                    iv_dtc_icon.animate().translationY(trans_dist_dtc_icon).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            iv_dtc_icon.setVisibility(View.INVISIBLE);
                            iv_dtc_icon.animate().translationY(0);
                            changeDtcInfo();
                        }
                    });
                    break;
            }
        }

        @Override
        protected void onPostExecute(Integer lastStep) {
            super.onPostExecute(lastStep);
            // For cur = 130 with step 3 the last step is 129, so the final value is set directly.
            if (lastStep < cur) showPoint((int) cur);


            // The goal dialog shows only when the points equal a nonzero weekly goal (cur, since the
            // last count-up step can fall short of it). The shared isshown flag is cleared first so
            // the dialog appears once, until some other code sets it again.
            if (cur == weekpoint && weekpoint != 0 && DataManager.getInstance().isshown) {
                DataManager.getInstance().isshown = false;
                AttainDialog dialog = new AttainDialog(MainActivity.this);
                // The gift button in the goal dialog opens the gift screen.
                dialog.setGiftButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(MainActivity.this, GiftActivity.class));
                    }
                });
                dialog.show();
            }
        }
    }
}
