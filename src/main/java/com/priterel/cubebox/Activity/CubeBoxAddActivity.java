package com.priterel.cubebox.Activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTListener;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.bt.EnumBTState;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.OBDPro;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

/**
 * Registers the cube (OBD device) for the user's car, or replaces the registered one when the
 * "isEdit" extra is true. The search button connects to whichever cube answers, takes the serial
 * from its login answer and sends it to the server; on success the serial is stored under
 * "obd_sn" and the screen finishes.
 */
public class CubeBoxAddActivity extends AppCompatActivity implements View.OnClickListener, BTListener, ResultListener {
    // Scan (10 s) plus connecting and the cube's login with its retries.
    private static final int SEARCH_TIMEOUT = 30000;

    TextView tv_status;
    Button btn_search;
    UserPref userPref;
    BTManager btManager;
    OBDPro obdPro;
    String obd_sn = "";
    boolean isSearching = false;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cube_box_add);
        btManager = BTManager.getInstance();
        // Without a BTManager this screen cannot search, so it goes back to the intro, and return
        // keeps init from running.
        if (btManager == null) {
            Define.gotoIntro(this);
            finish();
            return;
        }
        userPref = new UserPref(getApplicationContext());
        // The "isEdit" extra chooses obd_edit over obd_reg. The serial, ltk and car_code are sent
        // the same way in both cases.
        obdPro = new OBDPro(getIntent().getBooleanExtra("isEdit", false) ? CmdEnum.obd_edit : CmdEnum.obd_reg);
        init();
    }

    public void init() {
        tv_status = (TextView) findViewById(R.id.tv_status);
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending timeout would otherwise call searchFailed on the views of a destroyed screen.
        handler.removeCallbacks(searchTimeOutRunnable);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_search) {
            searchCube();
        }
    }

    /**
     * Drops any current link and scans again with an empty serial, so BTManager accepts any cube
     * instead of only the registered one.
     */
    private void searchCube() {
        // With Bluetooth off, this only asks the user to turn it on. Nothing is started, and the
        // user presses search again afterwards.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            return;
        }
        // isSearching makes onBTState ignore every state except those of this search. It is
        // cleared when the search ends, whether it succeeded or failed.
        isSearching = true;
        btn_search.setEnabled(false);
        tv_status.setText(R.string.cube_add_searching);

        btManager.setBtListener(this);
        // Nothing on this screen turns reconnecting back on.
        btManager.setReConnect(false);
        btManager.disconnect("CubeBoxAddActivity");
        // The empty serial makes BTManager accept any cube, as the method comment says.
        btManager.connectToCubeOBD("");
        // The timeout is posted after the connect call. Every exit path removes it, so it fires
        // only if no end state came within 30 s.
        handler.postDelayed(searchTimeOutRunnable, SEARCH_TIMEOUT);
    }

    private Runnable searchTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            searchFailed();
        }
    };

    private void searchFailed() {
        // Removing the callback lets this run from the timeout and from a failure state alike,
        // without a second failure later.
        handler.removeCallbacks(searchTimeOutRunnable);
        isSearching = false;
        tv_status.setText(R.string.cube_add_not_found);
        btn_search.setEnabled(true);
    }

    private void runRegObdSn() {
        String ltk = userPref.getString("ltk");
        String car_code = userPref.getString("car_code");
        obdPro.postJson(this, ltk, car_code, obd_sn, this);
    }

    @Override
    public void onBTState(final EnumBTState state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // States that arrive after the search ended are ignored, so a later disconnect
                // leaves the shown result alone.
                if (!isSearching) return;
                switch (state) {
                    case obd_connected:
                        // The serial comes from the cube's login answer.
                        handler.removeCallbacks(searchTimeOutRunnable);
                        isSearching = false;
                        obd_sn = btManager.getLoginInfo().getSnToString();
                        tv_status.setText(getString(R.string.cube_add_found, obd_sn));
                        // The answer arrives in onWebResult. The button stays disabled until then.
                        runRegObdSn();
                        break;
                    case obd_logging_fail:
                    case no_response:
                        searchFailed();
                        break;
                }
            }
        });
    }

    @Override
    public void onReceive(byte[] buf) {
    }

    @Override
    public void onChanged(byte[] buf) {
    }

    @Override
    public void onUploadServer(CmdEnum cmd, boolean isSuccess) {
    }

    @Override
    public void onWebResult(CmdEnum cmd, WebError error, String msg) {
        if (error == WebError.SUCCESS) {
            // From now on BTManager accepts only this cube, as after connectToCubeOBD with the
            // stored serial.
            userPref.setString("obd_sn", obd_sn);
            btManager.setCube_obd_sn(obd_sn);
            finish();
        } else {
            tv_status.setText(R.string.cube_add_reg_fail);
            // isSearching is already false, so enabling the button is enough for the user to
            // search again.
            btn_search.setEnabled(true);
            // A dialog needs a window that is still alive.
            if (!isFinishing()) {
                SimpleDialog simpleDialog = new SimpleDialog(this);
                simpleDialog.setMessage(msg);
                simpleDialog.show();
            }
        }
    }
}
