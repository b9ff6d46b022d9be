/*
 * Builds fixed sample trip and DTC records and posts them through SendObdPro and SendDTCPro, using
 * the login token and car code read from UserPref. Each runner creates its sender and the
 * preferences on first use, and then reuses them.
 */
package com.priterel.cubebox.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.priterel.cubebox.obd.item.DtcInfo;
import com.priterel.cubebox.obd.item.LoginInfo;
import com.priterel.cubebox.obd.item.TripInfo;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.userUtil.Util_Package;
import com.priterel.cubebox.web.SendDTCPro;
import com.priterel.cubebox.web.SendObdPro;

public class TestActivity extends AppCompatActivity {

    /**
     * The senders and UserPref are created lazily, and the two runners share the UserPref
     * instance.
     */
    private SendObdPro sendObdPro;
    private SendDTCPro sendDTCPro;
    private UserPref userPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void runSendObdPro() {
        if (sendObdPro == null)
            sendObdPro = new SendObdPro();
        if (userPref == null)
            userPref = new UserPref(getApplicationContext());

        // Both runners read the same keys, "ltk" and "car_code", from UserPref.
        String ltk = userPref.getString("ltk");
        String car_reg_code = userPref.getString("car_code");

        TripInfo tripInfo = new TripInfo();
        // accumulateDist is 1000, and the other fields get the values 1 to 22 in order, so each
        // field can be told apart in the posted data.
        tripInfo.accumulateDist = 1000;
        tripInfo.drivingTime = 1;
        tripInfo.drivingDist = 2;
        tripInfo.highSpeed = 3;
        tripInfo.avgSpeed = 4;
        tripInfo.suddenStartCount = 5;
        tripInfo.suddentStopCount = 6;
        tripInfo.overRPMTime = 7;
        tripInfo.overSpeedTime = 8;
        tripInfo.idleTime = 9;
        tripInfo.fristIdleTime = 10;
        tripInfo.fuelCut = 11;
        tripInfo.echoTime = 12;
        tripInfo.echoScore = 13;
        tripInfo.abruptTime = 14;
        tripInfo.abruptScore = 15;
        tripInfo.speed_00_20 = 16;
        tripInfo.speed_20_40 = 17;
        tripInfo.speed_40_60 = 18;
        tripInfo.speed_60_80 = 19;
        tripInfo.speed_80_100 = 20;
        tripInfo.speed_100_120 = 21;
        tripInfo.speed_120_ = 22;

        // A new, empty LoginInfo is sent; none of its fields are set here.
        LoginInfo loginInfo = new LoginInfo();
        String version_name = Util_Package.getVersionName(this);
        // The version name from Util_Package goes with the payload; the last argument is passed as
        // null.
        sendObdPro.postJson(this, ltk, car_reg_code, tripInfo, loginInfo, version_name, null);
    }

    private void runSendDTC() {
        if (sendDTCPro == null)
            sendDTCPro = new SendDTCPro();
        if (userPref == null)
            userPref = new UserPref(getApplicationContext());

        String ltk = userPref.getString("ltk");
        String car_reg_code = userPref.getString("car_code");
        DtcInfo dtcInfo = new DtcInfo();
        // The DTC content comes from DtcInfo.test rather than from fields set here.
        dtcInfo.test();
        LoginInfo loginInfo = new LoginInfo();
        String versionName = Util_Package.getVersionName(this);
        sendDTCPro.postJson(this, ltk, car_reg_code, dtcInfo, loginInfo, versionName, null);
    }

}
