/*
 * Builds a device identifier string from the Android ID, the telephony device ID and the SIM
 * serial, or returns null without READ_PHONE_STATE.
 */
package com.priterel.cubebox.userUtil;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class Util_device {
    private static final String TAG = Util_device.class.getSimpleName();

    /**
     * 디바이스 고유아이디 가져오기
     */
    public static String GetDevicesUUID(Context mContext){
        final TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        final String tmDevice, tmSerial, androidId;
        // Prefixing "" turns a null result into the text "null", so the hashCode calls below never
        // see null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();

        androidId = "" + android.provider.Settings.Secure.getString(mContext.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // The Android ID hash fills the high 64 bits; the device ID hash shifted left 32 is ORed
        // with the serial hash for the low 64 bits.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();
        return deviceId;
    }
}
