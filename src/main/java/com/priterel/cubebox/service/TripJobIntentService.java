/*
 * Runs one background pass that finds the OBD box over Bluetooth LE, logs in to it, and uploads
 * each trip stored on the box to the web server before deleting it there. onHandleWork sets up the
 * scan, the connection and the packet parser, then holds its worker thread until isExit is set;
 * from then on, callbacks and Runnables posted to a main-looper Handler drive everything. The
 * order is scan, connect, service discovery, OBD Login, web login, then for each trip
 * Req_Mem_Trip, upload and Del_Mem_Trip. A timeout, disconnect, web error or a finished trip count
 * each end in exit(), which tears everything down.
 */
package com.priterel.cubebox.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.priterel.cubebox.bt.BTListener;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.bt.BleCnnt;
import com.priterel.cubebox.bt.EnumBTState;
import com.priterel.cubebox.obd.CMD;
import com.priterel.cubebox.obd.ComFrame;
import com.priterel.cubebox.obd.PacketCheck;
import com.priterel.cubebox.obd.ReceiveListener;
import com.priterel.cubebox.obd.ReceiveParser;
import com.priterel.cubebox.obd.Util_OBD;
import com.priterel.cubebox.obd.item.LoginInfo;
import com.priterel.cubebox.obd.item.TripInfo;
import com.priterel.cubebox.userUtil.Util_Package;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.LoginPro;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.SendObdPro;
import com.priterel.cubebox.web.WebError;

public class TripJobIntentService extends JobIntentService implements BTListener, ReceiveListener, ResultListener {

    private static final String TAG = "TripJobIntentService";
    /**
     * Unique job ID for this service.
     */
    private static final int JOB_ID = 1000;
    // Stops scanning after 10 seconds.
    private static final long SCAN_PERIOD = 10000;           //연결Timeout
    private static final long BG_SERVICE_TIMEOUT = 240000;   //op background service timeout
    private static final int CMD_RETURN_TIMEOUT = 2000;     //event ack timeout
    /**
     * Login goes out at most three times: the first try plus two retries from
     * loginTimeOutRunnable. The third timeout marks obd_logging_fail and exits.
     */
    private static final int OBD_LOGIN_RETRY_COUNT = 2;     //OBD login retry count

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, TripJobIntentService.class, JOB_ID, work);
    }

    BleCnnt bleCnnt;
    /**
     * Main-looper Handler that runs every timeout and command Runnable. It stays null when checkBt
     * fails, and exit() relies on that.
     */
    Handler handler;
    BluetoothAdapter mBluetoothAdapter;
    ReceiveParser receiveParser;
    /**
     * Counts login timeouts. It is reset to 0 on each services_discovered, just before the first
     * login.
     */
    int obdLoginRetry = 0;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Reset first, so a value left by an earlier work item on this instance does not end the
        // wait loop at once.
        isExit = false;
        // If Bluetooth is missing or off, or the gps location provider is not allowed, the work
        // ends before any Handler or connection exists.
        if (!checkBt()) {
            stopSelf();
            return;
        }
        app_ver = Util_Package.getVersionName(getApplicationContext());
        // Timeouts and posted steps run on the main looper, not on this worker thread, so the wait
        // loop below does not block them.
        handler = new Handler(Looper.getMainLooper());
        bleCnnt = new BleCnnt();
        bleCnnt.initialize(this, this);
        receiveParser = new ReceiveParser();
        receiveParser.setListener(this);
        // The parser must be running before the connection delivers data, because onReceive and
        // onChanged push straight into it.
        receiveParser.start();
        /**
         * 백그라운드 동작시간 타임아웃(240초)
         */
        handler.postDelayed(bgServiceTimeoutRunnable, BG_SERVICE_TIMEOUT);
        // If no matching device is seen within SCAN_PERIOD, stopLeScanRunnable stops the scan and
        // exits. A match cancels it.
        handler.postDelayed(stopLeScanRunnable, SCAN_PERIOD);
        mBluetoothAdapter.startLeScan(mLeScanCallback);
        // Keeps onHandleWork from returning, which would finish the job, until exit() sets isExit.
        // It polls every 100 ms.
        while (!isExit) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setInterruptIfStopped(boolean interruptIfStopped) {
        super.setInterruptIfStopped(interruptIfStopped);
    }

    @Override
    public boolean onStopCurrentWork() {
        // The system is stopping this job, so the scan, connection and parser are torn down before
        // the base class answers.
        exit();
        return super.onStopCurrentWork();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips teardown when exit() already ran.
        if (!isExit) {
            exit();
        }
    }

    /**
     * Needs a BluetoothManager and an enabled adapter, and stores the adapter in mBluetoothAdapter
     * for scanning.
     */
    private boolean checkBt() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null)
            return false;
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null)
            return false;
        if (!mBluetoothAdapter.isEnabled())
            return false;
        /**
         * 블루투스 장치를 찾기를 위해 GPS 활성화가 필요
         */
        if (!chkGpsService()) {
            return false;
        }
        return true;
    }

    private boolean chkGpsService() {
        String gps = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        // True when the allowed-providers string contains "gps" anywhere, e.g. "network,gps".
        return !(gps.indexOf("gps", 0) < 0);
    }

    // Device scan callback.
    BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    // Only a device whose name equals BTManager.BTNAME is used. The first match
                    // cancels the scan deadline, stops scanning and connects by address.
                    if (device != null && device.getName() != null) {
                        if (device.getName().equals(BTManager.BTNAME)) {
                            handler.removeCallbacks(stopLeScanRunnable);
                            stopScan();
                            bleCnnt.connect(device.getAddress());
                        }
                    }
                }
            };
    private Runnable stopLeScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
            // The scan ran out without a match, so the whole run ends.
            exit();
        }
    };

    private void stopScan() {
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    /**
     * Written by exit() and read by the wait loop in onHandleWork, which runs on the worker
     * thread. volatile makes the write visible there.
     */
    volatile boolean isExit = false;

    private void exit() {
        isExit = true;
        // nothing was started when the Bluetooth check failed
        if (handler == null)
            return;
        // Cancels every pending timeout, so none fires after teardown.
        handler.removeCallbacks(bgServiceTimeoutRunnable);
        handler.removeCallbacks(obdCMDTimeoutRunnable);
        handler.removeCallbacks(loginTimeOutRunnable);
        handler.removeCallbacks(stopLeScanRunnable);
        stopScan();
        bleCnnt.disconnect();
        bleCnnt.close();
        receiveParser.exit();
        // Setting isExit above also lets onHandleWork return.
        stopSelf();
    }

    private void exitPost() {
        // Defers exit() to the main-looper Handler, so teardown runs on the same thread as the
        // timeout Runnables.
        handler.post(new Runnable() {
            @Override
            public void run() {
                exit();
            }
        });
    }

    private Runnable sendLoginRunnable = new Runnable() {

        @Override
        public void run() {
            // loginTimeOutRunnable checks this state and acts only while it is still obd_logging.
            enumBTState = EnumBTState.obd_logging;
            handler.removeCallbacks(loginTimeOutRunnable);
            // Removing first keeps only one login timeout armed when login is sent again.
            handler.postDelayed(loginTimeOutRunnable, CMD_RETURN_TIMEOUT);
            byte[] date = Util_OBD.nowDateToPacketDate();
            send(CMD.Login, date);
        }
    };

    private Runnable loginTimeOutRunnable = new Runnable() {

        @Override
        public void run() {
            if (enumBTState == EnumBTState.obd_logging) {
                /**
                 * 로그인 타임아웃시 로그인 재시도
                 * 로그인 재시도 횟수 초과시 Disconnect
                 */
                obdLoginRetry++;
                // Example: retry values 1 and 2 send login again; 3 exceeds OBD_LOGIN_RETRY_COUNT
                // and ends the run.
                if (obdLoginRetry <= OBD_LOGIN_RETRY_COUNT) {
                    sendLogin();
                } else {
                    enumBTState = EnumBTState.obd_logging_fail;
                    exit();
                }
            }
        }
    };
    private Runnable obdCMDTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            // No packet arrived within CMD_RETURN_TIMEOUT after a sendReq, so the run ends.
            exit();
        }
    };
    private Runnable bgServiceTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            // A hard cap on the whole run, whatever stage it has reached.
            exit();
        }
    };

    /**
     * 로그인 전송
     */
    public void sendLogin() {
        // Posted, not run directly, so the login always goes out on the main looper, even when it
        // is called from the timeout or packet path.
        handler.post(sendLoginRunnable);
    }

    /**
     * 패킷으로 변환된 데이터 전송
     *
     * @param command
     * @param payload
     */
    public boolean send(byte command, byte[] payload) {
        ComFrame sendPacket = new ComFrame();
        sendPacket.makeFrame(command, payload);
        // Returns what BleCnnt.sendData reports for the bytes that ComFrame.makeFrame builds from
        // command and payload.
        return bleCnnt.sendData(sendPacket.getBuf());
    }

    /**
     * 처리 확인 필요한 Command
     *
     * @param command
     * @param payload
     */
    public boolean sendReq(byte command, byte[] payload) {
        // Arms the shared reply timeout. Any packet reaching onReceivedPacket cancels it, whatever
        // its command.
        handler.postDelayed(obdCMDTimeoutRunnable, CMD_RETURN_TIMEOUT);
        return send(command, payload);
    }

    /**
     * Last state reported by BleCnnt or set by the login steps. loginTimeOutRunnable reads it.
     */
    EnumBTState enumBTState = EnumBTState.disconnected;

    @Override
    public void onBTState(EnumBTState state) {
        // Stored for every state, though only disconnected and services_discovered trigger action
        // here.
        enumBTState = state;
        switch (state) {
            case disconnected:
                exitPost();
                break;
            case services_discovered:
                // Login starts only when GATT services are set up; otherwise the run ends.
                if (bleCnnt.setGattServices()) {
                    obdLoginRetry = 0;
                    sendLogin();
                } else
                    exitPost();
                break;
        }
    }

    @Override
    public void onReceive(byte[] data) {
        // Both receive paths feed the same parser, which reports packets back through
        // onReceivedPacket.
        if (receiveParser != null)
            receiveParser.push(data, data.length);
    }

    @Override
    public void onChanged(byte[] data) {
        if (receiveParser != null)
            receiveParser.push(data, data.length);
    }

    /**
     * OBDManager 비동기 리시브
     */
    @Override
    public void onReceivedPacket(byte[] packet, int packetSize) {
        // The command byte sits at PacketCheck.IDX_CMD in every packet.
        byte onCommand = packet[PacketCheck.IDX_CMD];
        // Any packet counts as the reply that sendReq waits for, so the command timeout is cleared
        // before dispatch.
        handler.removeCallbacks(obdCMDTimeoutRunnable);
        switch (onCommand) {
            case CMD.Login: {
                handler.removeCallbacks(loginTimeOutRunnable);
                frame.Parsing(packet);
                // A bad CRC sends login again without counting against OBD_LOGIN_RETRY_COUNT.
                if (frame.checkCRC()) {
                    loginInfo.set(frame._payload, 0, frame._payloadSize);
                    // The trip count says how many stored trips to fetch. With zero there is
                    // nothing to upload, so the run ends.
                    obdTripCount = loginInfo.getTripCount();
                    if (obdTripCount > 0) {
                        // The web login is posted to the main looper.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                runLogin();
                            }
                        });
                    } else
                        exitPost();
                    enumBTState = EnumBTState.obd_connected;
                } else
                    sendLogin();
                break;
            }
            case CMD.Req_Mem_Trip: {
                frame.Parsing(packet);
                if (frame.checkCRC()) {
                    tripInfo.set(frame._payload, 0, frame._payloadSize);
                    tripInfo.isMemTrip = true;
                    // A valid trip is uploaded first; the next command is sent from onWebResult.
                    // An invalid trip skips the upload and sends Del_Mem_Trip directly. A bad CRC asks for
                    // the same trip again.
                    if (tripInfo.checkTrip()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                runSendObdPro();
                            }
                        });
                    } else
                        sendReq(CMD.Del_Mem_Trip, new byte[]{0x01});
                } else
                    sendReq(CMD.Req_Mem_Trip, new byte[]{0x01});
                break;
            }
            case CMD.Del_Mem_Trip: {
                // Each Del_Mem_Trip reply marks one trip as done. A count of 3 gives three trip requests,
                // then exit.
                obdTripCount--;
                if (obdTripCount > 0) {
                    sendReq(CMD.Req_Mem_Trip, new byte[]{0x01});
                } else exitPost();
                break;
            }
        }
    }

    /**
     * Scratch objects reused for every packet. tripInfo and loginInfo hold the latest values that
     * runSendObdPro uploads.
     */
    ComFrame frame = new ComFrame();
    LoginInfo loginInfo = new LoginInfo();
    TripInfo tripInfo = new TripInfo();
    LoginPro loginPro;
    SendObdPro sendObdPro;
    UserPref userPref;
    /**
     * Trips still on the box. It is set from the login reply and lowered by one per Del_Mem_Trip
     * reply.
     */
    int obdTripCount = 0;
    /**
     * Replaced by the installed version name in onHandleWork and sent with each trip.
     */
    String app_ver = "0";

    /**
     * Creates the web helper once per service instance, with progress display off, then logs in
     * with the stored email, password and device UUID. The result arrives in onWebResult.
     */
    private void runLogin() {
        if (loginPro == null) {
            loginPro = new LoginPro();
            loginPro.isShowProgress = false;
        }
        if (userPref == null)
            userPref = new UserPref(getApplicationContext());
        String id = userPref.getString(UserPref.KEY_EMAIL);
        String pw = userPref.getString(UserPref.KEY_PW);
        // getUUID creates and stores an id if none exists yet.
        String uuid = userPref.getUUID();

        loginPro.postJson(getApplicationContext(), id, pw, uuid, this);
    }

    /**
     * Uploads the current tripInfo with the stored token and car code, plus loginInfo and app_ver.
     * onWebResult gets the answer.
     */
    private void runSendObdPro() {
        if (sendObdPro == null) {
            sendObdPro = new SendObdPro();
            sendObdPro.isShowProgress = false;
        }
        if (userPref == null)
            userPref = new UserPref(getApplicationContext());
        String autoToken = userPref.getString(UserPref.KEY_LTK);
        String carinfo = userPref.getString(UserPref.KEY_CAR_CODE);
        sendObdPro.postJson(getApplicationContext(), autoToken, carinfo, tripInfo, loginInfo, app_ver, this);
    }

    @Override
    public void onWebResult(CmdEnum cmd, WebError error, String subMessage) {
        // Any error other than SUCCESS from either request ends the run.
        switch (error) {
            case SUCCESS:
                switch (cmd) {
                    case login:
                        // Saves token, car and firmware data from the server before asking the box
                        // for the first stored trip.
                        userPref.setLoginInfo(loginPro.userInfo, true);
                        sendReq(CMD.Req_Mem_Trip, new byte[]{0x01});
                        break;
                    case sendObdInfo:
                        // Deletes the trip on the box only after the server accepted it.
                        sendReq(CMD.Del_Mem_Trip, new byte[]{0x01});
                        break;
                }
                break;
            default:
                exitPost();
                break;
        }
    }

    /**
     * This flow reacts only to onWebResult.
     */
    @Override
    public void onUploadServer(CmdEnum cmd, boolean success) {
    }
}
