/*
 * Manages one Bluetooth LE link to an OBD box, and runs the login, trip, fault-code and
 * firmware-update protocol over it. Connecting scans for a device name, connects through BleCnnt
 * and sets up the GATT services after discovery. It then logs in, and retries or reconnects
 * through delayed runnables on the shared Handler. Incoming bytes are split between a
 * firmware-update handler and ReceiveParser, whose frames come back to onReceivedPacket. Stored
 * trips and fault codes are uploaded to the web, and each upload result drives the next device
 * command in onWebResult. Mutable state such as enumBTState and the pending runnables is shared by
 * the BLE callbacks, the handler and the public calls.
 */
package com.priterel.cubebox.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.priterel.cubebox.Activity.UpdateActivity;
import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.MyApplication;
import com.priterel.cubebox.R;
import com.priterel.cubebox.item.RecordItem;
import com.priterel.cubebox.obd.CMD;
import com.priterel.cubebox.obd.ComFrame;
import com.priterel.cubebox.obd.FWUpdateListener;
import com.priterel.cubebox.obd.PacketCheck;
import com.priterel.cubebox.obd.ReceiveListener;
import com.priterel.cubebox.obd.ReceiveParser;
import com.priterel.cubebox.obd.Util_OBD;
import com.priterel.cubebox.obd.item.DtcInfo;
import com.priterel.cubebox.obd.item.LoginInfo;
import com.priterel.cubebox.obd.item.TripInfo;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.FileManger;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.userUtil.Util_Byte;
import com.priterel.cubebox.userUtil.Util_Log;
import com.priterel.cubebox.userUtil.Util_Package;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.SendDTCPro;
import com.priterel.cubebox.web.SendObdPro;
import com.priterel.cubebox.web.WebError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Acts as the BleCnnt listener, the ReceiveParser listener and the web result listener at once, so
 * all three event sources meet in this one object. Most state changes are also forwarded to an
 * optional btListener, and parsed packets to an optional receiveListener.
 */
public class BTManager implements BTListener, ReceiveListener, ResultListener {
    private final String TAG = "BTManager";

    //BLE정보
    public static String BTNAME = "CUBE";
    /**
     * The three UUID fields are overwritten together by connect(btName, uuid, isReConnect), which
     * gives write, notify and read the same value.
     */
    public static String UUID_WRITE = "";
    public static String UUID_READ = "";
    public static String UUID_NOTIFY = "";

    private BTListener btListener;
    private ReceiveListener receiveListener;
    private ReceiveParser receiveParser;
    private BleCnnt bleCnnt;
    private Util_Log utilLog = new Util_Log();
    private Util_Log userLog;
    /**
     * Copied once from Define when the object is built; it gates the addLog debug output
     * throughout.
     */
    private boolean isLog = Define.isDebugLog;

    private Context context = null;
    private Handler handler = null;

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile BTManager singletonInstance = null;
    private BluetoothAdapter m_BluetoothAdapter = null;
    private String deviceAddress = "";

    /**
     * Current link and login phase. It is written by connect, disconnect, scanning, the BLE
     * callbacks and packet handling, and read to decide whether a connect or reconnect request is
     * ignored.
     */
    private EnumBTState enumBTState = EnumBTState.disconnected;
    private boolean btConnected = false;
    private boolean btScanning = false;
    private boolean isReConnect = false; // 연결끊긴시 재연결 시도 여부
    /**
     * lock guards connect, disconnect, sendData and setReConnect. lock_scan guards scan start and
     * stop, and lock_re_connect keeps reConnect from running twice at once.
     */
    private static Object lock = new Object();
    private static Object lock_scan = new Object();
    private static Object lock_re_connect = new Object();

    //OBD 정보
    private boolean obdConnected = false;
    private int obdLoginRetry = 0; // 로그인 재시도
    private boolean isConnectOnServiceConnected = false;
    private String cube_obd_sn = "";
    /**
     * Reset on each services_discovered, so only the first notification after a new service setup
     * is checked for firmware-update mode.
     */
    private boolean isFirstReceive = true;
    /**
     * Set by any received bytes. The login timeout uses it to tell a silent device (no_response)
     * from one that answered without logging in (obd_logging_fail).
     */
    private boolean isReceived = false;
    /**
     * Set first in exit so that late BLE and web callbacks are dropped after shutdown.
     */
    private boolean isExit = false;

    private UserPref userPref;
    private String app_ver = "0";
    private SendObdPro sendObdPro;
    private SendObdPro sendObdPro_nowTrip;
    private SendObdPro sendObdPro_end;
    private SendDTCPro sendDTCPro;

    private static final long SCAN_PERIOD = 10000; //10초 스캔
    private final static int OBD_LOGIN_RETRY_COUNT = 2; //로그인 재시도 회수
    /**
     * Milliseconds the login runnable waits for a Login reply before the timeout runnable retries.
     */
    private final static int CMD_RETURN_TIMEOUT = 	3000;

    //메모리 Trip 요청 타임아웃
    private static final int TRIP_TIMEOUT = 20000;


    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads from each building one.
     */
    public static BTManager getInstance(Context context, Handler handler) {
        if (singletonInstance == null) {
            synchronized (BTManager.class) {
                if(singletonInstance == null) {
                    singletonInstance = new BTManager(context, handler);
                }
            }
        }
        return singletonInstance;
    }

    /**
     * Returns null until the two-argument getInstance has run, or after releaseInstance.
     */
    public static BTManager getInstance(){
        return singletonInstance;
    }

    /**
     * Shuts the current instance down through exit before clearing the reference, so the next
     * getInstance builds a fresh manager with new BLE and parser objects.
     */
    public static void releaseInstance() {
        synchronized (BTManager.class) {
            if (singletonInstance != null) {
                singletonInstance.exit();
            }
            singletonInstance = null;
        }
    }

    /**
     * Uses a Handler bound to the calling thread's Looper, so every delayed runnable of this
     * instance runs on that thread.
     */
    public BTManager(Context context) {
        init(context, new Handler());
    }

    /**
     * Unlike the one-argument constructor, this one also loads a stored firmware image, so
     * setFWFile has a buffer ready before any update begins.
     */
    public BTManager(Context context, Handler handler) {
        init(context, handler);
        setFwFile(userPref.getInt(""));
    }

    /**
     * Turning reconnect off also cancels a reconnect that is already scheduled; turning it on
     * schedules nothing by itself.
     */
    public void setReConnect(boolean isReConnect){
        synchronized (lock){
            this.isReConnect = isReConnect;
            if(!this.isReConnect && handler != null){
                handler.removeCallbacks(reConnectRunnable);
            }
        }
    }

    public void setBtListener(BTListener btListener){
        this.btListener = btListener;
    }

    public void setReceiveParserListener(ReceiveListener listener){
        this.receiveListener = listener;
    }

    /**
     * Order matters: userPref must exist before the constructor calls setFwFile, and the parser
     * listener must be set before it is started so that no frame goes unhandled.
     */
    public void init(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        app_ver = Util_Package.getVersionName(context);
        utilLog.init("", "cubeBox/log");
        if( Define.IS_SAVE_LOG ) {
            userLog = Util_Log.getInstance();
            userLog.init("user", "cubeBox/log");
        }
        userPref = new UserPref(context.getApplicationContext());

        receiveParser = new ReceiveParser();
        receiveParser.setListener(this);
        receiveParser.start();

        // The adapter is used directly for LE scanning and for the enabled check in reConnect.
        m_BluetoothAdapter = ((BluetoothManager)this.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        // BleCnnt reports link events back through onBTState, onReceive and onChanged on this
        // object.
        bleCnnt = new BleCnnt();
        boolean ret = bleCnnt.initialize(this,context);
        if(isLog)addLog(ret + "");
    }

    public EnumBTState getEnumBTState(){
        return  enumBTState;
    }

    public boolean isBtConnected(){
        return btConnected;
    }

    public boolean isOBDConnected(){
        return obdConnected;
    }

    public String getDeviceAddress(){
        return deviceAddress;
    }

    /**
     * Stops all activity in order: pending runnables, scanning, the GATT link, BleCnnt, then the
     * parser and the log file.
     */
    public void exit(){

        isExit = true;
        isReConnect = false;
        btListener = null;
        receiveListener = null;

        // Each scheduled runnable is removed so none of them fires against a closed connection.
        handler.removeCallbacks(sendLoginRunnable);
        handler.removeCallbacks(loginTimeOutRunnable);
        handler.removeCallbacks(reConnectRunnable);
        handler.removeCallbacks(stopLeScanRunnable);

        handler.removeCallbacks(tripTimeOutRunnable);

        stopScan();

        disconnect("exit");

        bleCnnt.close();

        try {
            if(singletonInstance != null) singletonInstance.finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        singletonInstance = null;

        receiveParser.exit();
        utilLog.close();
    }

    /**
     * Sets the target name and UUIDs before scanning. The UUIDs are static, so they also apply to
     * any later instance.
     */
    public void connect(String btName, String uuid, boolean isReConnect){
        BTNAME = btName;
        UUID_WRITE = uuid;
        UUID_NOTIFY = uuid;
        UUID_READ = uuid;
        this.isReConnect = isReConnect;
        connect();
    }

    /**
     * A non-empty serial makes the Login handler reject any box whose serial differs. It also
     * enables automatic memory-trip download.
     */
    public void connectToCubeOBD(String cube_obd_sn){
        this.cube_obd_sn = cube_obd_sn;
        connect();
    }

    public void setCube_obd_sn(String cube_obd_sn){
        this.cube_obd_sn = cube_obd_sn;
    }

    /**
     * Ignores the call while a connection or login is in progress. When a scan is already running,
     * its 10-second stop timer restarts and the scan is started again. From every other state it
     * starts a fresh scan.
     */
    public void connect(){

        synchronized (lock){

            if(isLog)addLog("connect : enumBTState = " + enumBTState);

            // States not listed, such as disconnected, no_response or no_match_sn, fall through to
            // a new scan.
            switch (enumBTState){
                case start_connect:
                case gatt_connecting:
                case gatt_connected:
                case services_discovered:
                case service_connected:
                case obd_logging:
                case obd_connected:
                    return;
                case scanning:
                    handler.removeCallbacks(stopLeScanRunnable);
                    handler.postDelayed(stopLeScanRunnable, SCAN_PERIOD);
                    break;
            }
        }

        scanLeDevice();
    }

    /**
     * Returns true without doing anything while already connecting or connected, so a repeated
     * request is reported as success. The state is set to start_connect before BleCnnt is asked,
     * and put back to disconnected if that request is refused.
     */
    public boolean connect(String deviceAddress){

        synchronized (lock){
            if(isLog)addLog("connect = " + deviceAddress);
            switch (enumBTState){
                case start_connect:
                case gatt_connecting:
                case gatt_connected:
                case services_discovered:
                case service_connected:
                case obd_logging:
                case obd_connected:
                    return true;
            }

            this.deviceAddress = deviceAddress;
            // Set before the BleCnnt call so that a concurrent connect() sees a connection in
            // progress and returns.
            enumBTState = EnumBTState.start_connect;

            boolean ret = bleCnnt.connect(deviceAddress);
            if(isLog)addLog("Connect request result=" + ret);
            if(!ret)enumBTState = EnumBTState.disconnected;
            return ret;
        }
    }

    /**
     * Posted from the scan callback so that connect(deviceAddress) runs on the handler thread
     * rather than on the scan callback thread.
     */
    private Runnable btConnectRunnable = new Runnable() {
        @Override
        public void run() {
            connect(deviceAddress);
        }
    };

    private Runnable reConnectRunnable = new Runnable() {
        @Override
        public void run() {
            reConnect();
        }
    };

    /**
     * Runs only while reconnect is enabled and the adapter is on. After a successful login
     * (obd_logging or obd_connected) it does nothing. Otherwise it tears the link down, connects
     * again when the app is in the foreground, and schedules itself again 20 seconds later. The
     * loop ends only when a later state change removes the runnable or reconnect is switched off.
     */
    private void reConnect(){
        synchronized (lock_re_connect){
            if(isLog)addLog("reConnect() enumBTState = " + enumBTState);
            handler.removeCallbacks(reConnectRunnable);
            if(isReConnect && bleCnnt != null){

                // With the adapter off it returns without rescheduling, so the reconnect loop
                // stops until another state change posts it again.
                if(!m_BluetoothAdapter.isEnabled()){
                    return;
                }

                switch (enumBTState){
                case obd_logging: case obd_connected: return;
                default:

                    // The old GATT link is closed first so that connect(deviceAddress) does not
                    // find a busy state and return early.
                    disconnect("reConnect");

                    //재연결
                    if(isReConnect && !((MyApplication)context.getApplicationContext()).isBackground() ){
                        // Reuses the address saved from the last scan or connect, without scanning
                        // again.
                        connect(deviceAddress);
                    }

                    //연결 안되었으면 재연결 시도
                    if(isReConnect){
                        // Serves as a watchdog: the service_connected path removes it once the
                        // link is fully set up.
                        handler.postDelayed(reConnectRunnable, 20000);
                    }
                }
            }
        }
    }

    /**
     * Resets the connection and login flags and the login retry count, so the next connection
     * starts its login attempts from zero. isReConnect is left as it is.
     */
    public void disconnect(String msg) {

        synchronized (lock) {

            if (isLog) addLog("disconnect() - " + msg);
            if( Define.IS_SAVE_LOG ) userLog.addLog("disconnect() - " + msg, true, true, true);

            btConnected = false;
            obdConnected = false;
            obdLoginRetry = 0;

            handler.removeCallbacks(stopLeScanRunnable);
            stopScan();

            if(bleCnnt != null)
                bleCnnt.disconnect();

            // Set directly rather than through onBTState, so btListener is not told about this
            // change here.
            enumBTState = EnumBTState.disconnected;
        }
    }

    /**
     * Fires SCAN_PERIOD after a scan starts. It reports disconnected only if no matching device
     * moved the state past scanning in the meantime.
     */
    private Runnable stopLeScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();

            //스캔 중이었다면 연결 끊김 상태로 전환
            if(enumBTState == EnumBTState.scanning) {
                enumBTState = EnumBTState.disconnected;
                if(btListener != null) btListener.onBTState(enumBTState);
            }
        }
    };

    /**
     * Stops any earlier scan with the same callback before starting, so calling this twice does
     * not run two scans. The callback object is built once and reused.
     */
    private void scanLeDevice() {
        synchronized (lock_scan){
            enumBTState = EnumBTState.scanning;
            handler.postDelayed(stopLeScanRunnable, SCAN_PERIOD);
            btScanning = true;
            if(mLeScanCallback == null)setLeScanCallback();
            m_BluetoothAdapter.stopLeScan(mLeScanCallback);
            m_BluetoothAdapter.startLeScan(mLeScanCallback);
            if(isLog)addLog("start bt scan");
        }
    }

    /**
     * Clears btScanning and stops the adapter scan under lock_scan.
     */
    private void stopScan(){
        synchronized (lock_scan){
            btScanning = false;
            m_BluetoothAdapter.stopLeScan(mLeScanCallback);
            if(isLog)addLog("stop bt scan");
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback;

    /**
     * The scan callback compares each advertised name with BTNAME exactly; devices without a name
     * are skipped. The first match cancels the scan timeout, stops scanning, stores the address
     * and posts the connect.
     */
    private void setLeScanCallback(){
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

                if(device == null  || device.getName() == null)return;
                if(isLog)addLog("device=" + device.getName());

                if( device.getName().equals( BTNAME ) ){
                    handler.removeCallbacks(stopLeScanRunnable);
                    stopScan();
                    deviceAddress = device.getAddress();

                    handler.post(btConnectRunnable);
                }

            }
        };
    }

    /**
     * Writes one raw frame through BleCnnt under lock. A failed write while the link counts as
     * connected marks it disconnected and schedules a reconnect after 100 ms.
     */
    private boolean sendData(byte[] data){

        synchronized (lock) {
            boolean ret = false;
            if(isLog)addLog(Util_Byte.hexToString("", data));
            if(bleCnnt != null)
                ret = bleCnnt.sendData(data);

            // A failure while not connected only returns false, so sends made during a reconnect
            // do not start another reconnect.
            if (!ret && isBtConnected()) {
                enumBTState = EnumBTState.disconnected;
                handler.postDelayed(reConnectRunnable, 100);
            }
            if (isLog)
                addLog("send " + (ret ? "" : "fail"));
            return ret;
        }
    }

    /**
     * Mirrors every BleCnnt state into enumBTState and btListener, then acts on three states.
     * gatt_connected arms a 5-second reconnect watchdog. services_discovered sets up the services
     * and starts the login. disconnected schedules a reconnect 2 seconds later when enabled.
     */
    @Override
    public void onBTState(EnumBTState state) {
        // Ignored after exit so that no reconnect is scheduled once the manager has been shut
        // down.
        if(isExit)return;
        enumBTState = state;
        if(btListener != null) btListener.onBTState(enumBTState);
        if(isLog)addLog(enumBTState.toString());
        if( Define.IS_SAVE_LOG )userLog.addLog(enumBTState.toString(),true,true,true);

        switch (enumBTState){
            case gatt_connected:
                btConnected = true;
                isReConnect = true;
                if(isReConnect){
                    handler.removeCallbacks(reConnectRunnable);
                    handler.postDelayed(reConnectRunnable, 5000);
                }
                break;

            case services_discovered:
                btConnected = true;
                // Each new service setup clears leftover parser bytes and re-arms the first-packet
                // check in receive.
                receiveParser.clear();
                isFirstReceive = true;
                isReceived = false;

                if(bleCnnt != null){
                    // Only after the GATT services are set up are the watchdog cancelled and
                    // service_connected reported. Failure leaves the link as it is and retries in
                    // 20 seconds.
                    boolean ret = bleCnnt.setGattServices();
                    if (ret){
                        handler.removeCallbacks(reConnectRunnable);
                        enumBTState = EnumBTState.service_connected;
                        if(isLog)addLog(enumBTState.toString());
                        if(btListener != null) btListener.onBTState(enumBTState);

                        // While a firmware update is running, no heartbeat or login is sent,
                        // because the box is then speaking the update protocol.
                        if(FWUpdating)return;

                        send(CMD.Heartbeat, null);

                        // The retry count is reset before sendLogin so that this connection gets
                        // its full number of login attempts.
                        obdLoginRetry = 0;
                        sendLogin();

                    }else{
                        //재연결
                        if(isReConnect){
                            handler.removeCallbacks(reConnectRunnable);
                            handler.postDelayed(reConnectRunnable, 20000);
                        }
                    }
                }
                break;
            case disconnected:
                btConnected = false;
                obdConnected = false;
                obdLoginRetry = 0;

                //재연결
                if(isReConnect){
                    handler.removeCallbacks(reConnectRunnable);
                    // A short 2-second delay, compared with the 20 seconds used after a failed
                    // service setup or reconnect.
                    handler.postDelayed(reConnectRunnable, 2000);
                }
                break;
        }
    }

    /**
     * Both BleCnnt data callbacks feed the same receive path.
     */
    @Override
    public void onReceive(byte[] buf){
        receive(buf);
    }


    @Override
    public void onChanged(byte[] buf){
        receive(buf);
    }

    /**
     * Checks the first chunk after service setup for update mode. It then sends bytes either to
     * the firmware-update handler or to btListener and ReceiveParser, never to both.
     */
    private void receive(byte[] buf){
        if(isLog)addLog(Util_Byte.hexToString("", buf));
        // Any bytes at all count here, so the login timeout reports obd_logging_fail instead of
        // no_response.
        isReceived = true;

        //첫 패킷 파일 업데이트 모드 여부 체크
        if(isFirstReceive){
            isFirstReceive = false;

            //업데이트 시작 모드
            int workType = 0;
            // A 14-byte chunk starting with STX and ending with ETX has the same shape checkFWSTX
            // expects: STX, 12 command characters, ETX. It starts update mode at once, and this
            // chunk then goes straight to onRcvFWUpdatePacket below.
            if(buf.length == 14 && buf[0] == FW_U_STX && buf[13] == FW_U_ETX){
                if(!FWUpdating)startFWUpdate();
                rcvFWUpdatePacket = true;
                workType = 3;
            }
            // 이전버전 부팅 및 기타 모드
            else if(buf.length == 1 && (buf[0] == FW_U_NAK || buf[0] == FW_U_ACK)){
                // A single ACK or NAK byte as the first chunk also opens the update screen, with
                // work type 4, but does not start update mode.
                workType = 4;
            }
            // The login timeout is cancelled so that the running login does not disconnect a box
            // that is in update or boot mode.
            if(workType > 0){
                handler.removeCallbacks(loginTimeOutRunnable);
                final int w_type = workType;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // REORDER_TO_FRONT brings an existing UpdateActivity forward instead of
                        // stacking a second one. The work_type extra carries 3 or 4.
                        Intent intent = new Intent(context, UpdateActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("work_type", w_type);
                        context.startActivity(intent);
                    }
                });
            }
        }

        // While updating, the bytes are never passed to the parser, so update bytes are not read
        // as OBD frames.
        if(FWUpdating){
            onRcvFWUpdatePacket(buf);
            return;
        }

        if(btListener != null) btListener.onReceive(buf);

        // The parser collects the bytes and calls onReceivedPacket once per complete frame.
        if(receiveParser != null) receiveParser.push(buf, buf.length);
    }

    /**
     * Dispatches on the command byte at PacketCheck.IDX_CMD. Every frame, whatever its command and
     * whether or not its CRC passed, is then handed to receiveListener after this switch.
     */
    @Override
    public void onReceivedPacket(byte[] buf, int size) {
        // Frames whose command is not listed skip the switch and are only forwarded.
        byte cmd = buf[PacketCheck.IDX_CMD];
        if(isLog)addLog(Util_Byte.hexToString("packet", buf));
        switch (cmd){
            case CMD.KEY_OFF:
                //키 오프 상태 전달
                enumBTState = EnumBTState.obd_key_off;
                // The key-off state is reported but nothing is disconnected.
                if (btListener!=null) btListener.onBTState(enumBTState);
                break;
            // The Login reply arrives while loginTimeOutRunnable is pending, and cancelling it
            // first keeps the timeout from counting a retry that has already been answered.
            case CMD.Login:
                handler.removeCallbacks(loginTimeOutRunnable);

                // 로그인 응답
                frame.Parsing(buf);
                // CRC 확인
                if(!frame.checkCRC()){
                    // A bad CRC resends the login and re-arms its timeout without raising
                    // obdLoginRetry, so repeated CRC failures are not limited by
                    // OBD_LOGIN_RETRY_COUNT.
                    sendLogin();
                    break;
                }
                // loginInfo is reused for every login and is later sent with each trip and
                // fault-code upload.
                loginInfo.set(frame._payload, 0, frame._payloadSize);

                // Number of trips stored on the box. Each acknowledged delete counts it down in
                // the Del_Mem_Trip case.
                obdTripCount = loginInfo.getTripCount();

                if( Define.IS_SAVE_LOG )userLog.addLog(loginInfo.toString(),true,true,true);
                if(isLog)addLog(loginInfo.toString());

                //cube-obd 등록된 기기와 다름
                if(!cube_obd_sn.isEmpty() && !cube_obd_sn.equals(loginInfo.getSnToString())){
                    // The mismatch is reported directly, not stored in enumBTState. Reconnect is
                    // switched off before disconnecting so that no reconnect brings the same box
                    // back.
                    if(btListener != null) btListener.onBTState(EnumBTState.no_match_sn);
                    setReConnect(false);
                    disconnect("");
                    break;
                }

                // The download starts only for a registered serial, and isSendingTrip stops a
                // second login from starting a parallel download.
                if(!cube_obd_sn.isEmpty() && obdTripCount > 0 && !isSendingTrip ) {
                    sendReqMemTrip();
                }

                // connected is reported even while a trip download it just started is still
                // running.
                obdConnected = true;
                enumBTState = EnumBTState.obd_connected;
                if(btListener != null) btListener.onBTState(enumBTState);
                break;

            case CMD.Now_Trip:
                break;

            case CMD.Del_Mem_Trip:
                //남은 메모리 Trip 요청
                obdTripCount--;
                // For example, with 3 stored trips each confirmed delete leaves 2, then 1, and a
                // new request is made each time. At 0 the download flag and its timeout are
                // cleared.
                if(obdTripCount > 0){
                    sendReqMemTrip();
                }else{
                    // Ending here also cancels the 20-second timer that would otherwise request
                    // again.
                    isSendingTrip = false;
                    handler.removeCallbacks(tripTimeOutRunnable);
                }
                break;

            case CMD.Req_Mem_Trip:
                //메모리 Trip 수신
                frame.Parsing(buf);
                // CRC 확인
                if(!frame.checkCRC()){
                    // A corrupt trip frame is requested again at once. It restarts the 20-second
                    // timer but sends no delete.
                    if(isLog)addLog("fail! check crc");
                    if( Define.IS_SAVE_LOG )userLog.addLog("fail! check crc",true,true,true);
                    sendReqMemTrip();
                    break;
                }

                // 데이터 크기 확인
                if(!tripInfo.set(frame._payload, 0, frame._payloadSize)){
                    // A payload that TripInfo.set rejects is handled like a CRC failure: request
                    // again, no delete.
                    if(isLog)addLog("fail! data size");
                    if( Define.IS_SAVE_LOG )userLog.addLog("fail! data size",true,true,true);
                    sendReqMemTrip();
                    break;
                }
                // Marks the trip as read from memory.
                tripInfo.isMemTrip = true;
                if( Define.IS_SAVE_LOG )userLog.addLog(tripInfo.toString(),true,true,true);
                if(isLog)addLog(tripInfo.toString());

                //데이터 이상치 확인
                if(tripInfo.checkTrip()){
                    //서버 전송

                    handler.post(new Runnable() {
                        // The upload is posted to the handler. Its success is answered in
                        // onWebResult with Del_Mem_Trip, and the box's reply leads to the next
                        // request. For example: request, trip, upload, delete, the box's
                        // Del_Mem_Trip reply, count down, request again.
                        @Override
                        public void run() {runSendObdPro(tripInfo);
                        }
                    });
                }else{
                    //이상치
                    StringBuilder logBuff = new StringBuilder();
                    logBuff.append("**********").append("\r\n");
                    logBuff.append("Abnormal mem Trip").append("\r\n");
                    logBuff.append("**********");
                    if( Define.IS_SAVE_LOG )userLog.addLog(logBuff.toString(),true,true,true);
                    if(isLog)addLog("Abnormal mem Trip");
                    // A trip that fails checkTrip is deleted on the box without any upload, so the
                    // download moves on to the next trip.
                    send(CMD.Del_Mem_Trip, new byte[]{1});
                }
                break;

            case CMD.Noti_DTC:
                // Fault-code notices are only acknowledged. The codes themselves arrive as
                // Diag_DTC frames.
                sendAck(cmd, true);
                break;

            case CMD.Diag_DTC:
                frame.Parsing(buf);
                // CRC 확인
                if(!frame.checkCRC()){
                    break;
                }
                // set replaces the stored codes. The Diag_PendingCode case later adds to them.
                dtcInfo.set(frame._payload, 0, frame._payloadSize);
                rcvDTC = true;

                if(isLog)addLog(dtcInfo.toString());

                // For firmware version 114 or higher, pending codes are requested first and the
                // upload waits until they have arrived. Older firmware uploads at once.
                if( loginInfo.getFwVer() >= 114 ){
                    send(CMD.Diag_PendingCode, null);
                }else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            runSendDTC();
                        }
                    });
                }
                break;

            case CMD.Diag_PendingCode:
                frame.Parsing(buf);
                // CRC 확인
                if(!frame.checkCRC()){
                    break;
                }
                // The final true argument passed to add here is not passed by the Diag_DTC path,
                // which uses set.
                dtcInfo.add(frame._payload, 0, frame._payloadSize, true);
                rcvPendingCode = true;

                if(isLog)addLog(dtcInfo.toString());

                // Uploads the stored and pending codes together in one request.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        runSendDTC();
                    }
                });
                break;

            case CMD.Heartbeat:// 미사용
                break;
        }

        //상위로 패킷전달
        if(receiveListener != null)receiveListener.onReceivedPacket(buf,size);
    }

    /**
     * Answers a command with a one-byte payload of CMD.Ack or CMD.Nak.
     */
    private void sendAck(byte cmd, boolean isTrue){
        send(cmd, new byte[]{isTrue ? CMD.Ack : CMD.Nak});
    }

    /**
     * frame is shared by every incoming-packet case and is refilled by each Parsing call. Outgoing
     * frames use their own ComFrame in send.
     */
    private ComFrame frame = new ComFrame();
    private LoginInfo loginInfo = new LoginInfo();
    /**
     * Posting keeps every login attempt, including retries made from the timeout runnable, on the
     * handler thread.
     */
    public void sendLogin() {
        handler.post(sendLoginRunnable);
    }

    /**
     * Runs one login attempt: enter obd_logging, arm the 3-second timeout, clear the parser so
     * stale bytes cannot be read as a reply, then send Login carrying the current date.
     */
    private Runnable sendLoginRunnable = new Runnable() {
        @Override
        public void run() {
            //로그인 타임아웃 처리
            enumBTState = EnumBTState.obd_logging;
            // The timer is removed before it is posted so that at most one login timeout is
            // pending.
            handler.removeCallbacks(loginTimeOutRunnable);
            handler.postDelayed(loginTimeOutRunnable, CMD_RETURN_TIMEOUT);
            receiveParser.clear();
            byte[] date = Util_OBD.nowDateToPacketDate();
            send(CMD.Login, date);
        }
    };

    private Runnable loginTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // Only acts if the state is still obd_logging. If a reply or a disconnect has changed
            // the state, the timeout does nothing.
            if(enumBTState == EnumBTState.obd_logging){
                obdLoginRetry++;
                // With OBD_LOGIN_RETRY_COUNT = 2 the count reaches 1 and 2 on the first two
                // timeouts, and each time the login is sent again. The third timeout makes it 3
                // and gives up, so there are 3 login attempts in all.
                if(obdLoginRetry <= OBD_LOGIN_RETRY_COUNT){
                    sendLogin();
                }else {
                    //obd 약속된 시간안에 응답 못함
                    if(!isReceived){
                        // no_response is chosen only when not one byte arrived after service
                        // setup.
                        enumBTState = EnumBTState.no_response;
                        if(btListener != null) btListener.onBTState(enumBTState);

                        Runnable noResponseDialogRunnable = new Runnable() {
                            @Override
                            public void run() {
                                SimpleDialog dialog = new SimpleDialog(context);
                                dialog.setMessage(R.string.no_response);
                                dialog.setCancelable(false);
                                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the number from the service_center_tel string
                                        // resource with ACTION_VIEW.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("" + context.getString(R.string.service_center_tel)));
                                        context.startActivity(intent);
                                    }
                                });

                                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                dialog.show();
                            }
                        };
                        handler.post(noResponseDialogRunnable);

                    }else{
                        enumBTState = EnumBTState.obd_logging_fail;
                        if(btListener != null) btListener.onBTState(enumBTState);
                    }
                    // Either failure switches reconnect off before disconnecting, so the app stops
                    // retrying this box until connect is called again.
                    setReConnect(false);
                    disconnect("loginTimeOutRunnable");
                }
            }
        }
    };

    /**
     * Wraps cmd and payload into a new ComFrame and sends its bytes. The result is false if
     * BleCnnt refused the write.
     */
    public boolean send(byte cmd, byte[] payload){
        ComFrame f = new ComFrame();
        f.makeFrame(cmd, payload);
        return sendData(f.getBuf());
    }

    //실시간 OBD 요청
    public boolean sendRealTimeTrip(){
        return send(CMD.Now_Trip, null);
    }

    //차량 정보 송신
    public boolean sendCarInfo(boolean isTrue){return send(CMD.Std_Car_Info, new byte[]{});}

    // Screens showing car info (dashboard, HUD) now started: the cube streams while there is one.
    private int carInfoScreens = 0;
    /**
     * Counts shown and hidden calls and sends only when the count crosses between 0 and 1. For
     * example, two screens shown give counts 1 and 2, and only the first sends. Hiding both gives
     * 1 and 0, and only the second sends. Crossings while the OBD login is not complete send
     * nothing, but the count still changes.
     */
    public void showCarInfo(boolean isShown){
        carInfoScreens += isShown ? 1 : -1;
        if(carInfoScreens == (isShown ? 1 : 0) && isOBDConnected()) sendCarInfo(isShown);
    }

    //비트 설정
    public boolean sendSetBit( boolean isTrue ){return send(CMD.Set_CANID_bit, new byte[]{});}



    /**
     * Writes every debug line both to logcat and to the cubeBox/log file set up in init.
     */
    private void addLog(String str) {
        Log.d(TAG, str);
        utilLog.addLog(str, true, true, true);
    }


    //메모리 Trip요청,송신
    private boolean isSendingTrip = false;
    /**
     * Stored trips not yet confirmed as deleted on the box. It is loaded from the Login reply and
     * decremented on each Del_Mem_Trip reply.
     */
    private int obdTripCount = 0;
    /**
     * Fires when no trip reply arrives within TRIP_TIMEOUT, or when the upload did not lead to a
     * delete. It requests the same trip again while logged in, and otherwise ends the download.
     */
    private Runnable tripTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if(!isExit && isOBDConnected())sendReqMemTrip();
            else isSendingTrip = false;
        }
    };
    /**
     * Each request cancels the old timer and arms a new 20-second one, but only if the frame was
     * written. A failed write clears isSendingTrip, so the next login may start the download
     * again.
     */
    private void sendReqMemTrip(){
        handler.removeCallbacks(tripTimeOutRunnable);
        isSendingTrip = true;
        // The payload is the single byte 1, the same payload as the delete that follows.
        if(send(CMD.Req_Mem_Trip, new byte[]{1})) {
            handler.postDelayed(tripTimeOutRunnable, TRIP_TIMEOUT);
        }else{
            isSendingTrip = false;
        }
    }

    private TripInfo tripInfo = new TripInfo();
    private TripInfo tripInfo_now = new TripInfo();

    /**
     * Builds the uploader once and reuses it for later trips, without a progress display. The trip
     * is stamped with the last location from setLocation, which stays 0,0 until a non-null
     * location arrives. The result comes back through onWebResult.
     */
    private void runSendObdPro(TripInfo trip){
        if (sendObdPro == null) {
            sendObdPro = new SendObdPro();
            sendObdPro.isShowProgress = false;
        }
        String kind = userPref.getString("");
        String pin = userPref.getString("");
        // Writes the location into the passed trip object itself, which for memory trips is the
        // shared tripInfo.
        trip.longitude = longitude;
        trip.latitude = latitude;
        sendObdPro.postJson(context, kind, pin, trip, loginInfo,app_ver, this);
        if( Define.IS_SAVE_LOG )userLog.addLog("[web] send trip",true,true,true);
        if( isLog )addLog("[web] send trip");
    }

    /**
     * Uses its own uploader with the sendObdInfo_end command. Its success is answered in
     * onWebResult with an ack for Send_Trip.
     */
    private void runSendObdPro_end(TripInfo trip){
        if (sendObdPro_end == null) {
            sendObdPro_end = new SendObdPro(CmdEnum.sendObdInfo_end);
            sendObdPro_end.isShowProgress = false;
        }
        String kind = userPref.getString("");
        String pin = userPref.getString("");
        trip.longitude = longitude;
        trip.latitude = latitude;
        sendObdPro_end.postJson(context, kind, pin, trip, loginInfo,app_ver, this);
        if( isLog )addLog("[web] send trip");
    }

    /**
     * Uploads a live trip with the sendObdInfo_nowTrip command. onWebResult sends no device reply
     * for it.
     */
    private void runSendObdPro_nowTrip(TripInfo trip){
        if (sendObdPro_nowTrip == null) {
            sendObdPro_nowTrip = new SendObdPro(CmdEnum.sendObdInfo_nowTrip);
            sendObdPro_nowTrip.isShowProgress = false;
        }
        String kind = userPref.getString("");
        String pin = userPref.getString("");
        trip.longitude = longitude;
        trip.latitude = latitude;
        sendObdPro_nowTrip.postJson(context, kind, pin, trip, loginInfo,app_ver, this);
        if( Define.IS_SAVE_LOG )userLog.addLog("[web] send now trip",true,true,true);
        if( isLog )addLog("[web] send now trip");
    }

    /**
     * Uploads the shared dtcInfo, stamped with the current location, along with loginInfo.
     * sendDTCPro is only created here, on the first upload.
     */
    private void runSendDTC(){
        if (sendDTCPro == null) {
            sendDTCPro = new SendDTCPro();
            sendDTCPro.isShowProgress = false;
        }
        String kind = userPref.getString("");
        String pin = userPref.getString("");
        dtcInfo.longitude = longitude;
        dtcInfo.latitude = latitude;
        sendDTCPro.postJson(context, kind, pin, dtcInfo, loginInfo,app_ver, this);
        if( isLog )addLog("[web] send DTC");
    }

    /**
     * Turns web results into device replies: a successful trip upload deletes that trip on the
     * box, and a successful end-of-trip upload is acknowledged. Failures send nothing, so a failed
     * memory-trip upload is requested again by the trip timeout. btListener hears every result,
     * success or not, as long as the manager has not exited.
     */
    @Override
    public void onWebResult(CmdEnum cmd, WebError error, String msg) {
        if( Define.IS_SAVE_LOG )userLog.addLog("[web] " + cmd + ", err = " + error + ", msg = " + msg,true,true,true);
        if( isLog ) addLog("[web] " + cmd + ", err = " + error + ", msg = " + msg);

        // Results that arrive after exit are logged but nothing is sent and no listener is called.
        if(isExit)return;
        switch (error){
            case SUCCESS:
                switch (cmd){
                    case sendObdInfo:
                        // The delete names no trip number, only the byte 1, so the box removes the
                        // trip that was just sent.
                        send(CMD.Del_Mem_Trip, new byte[]{1});
                        break;
                    case sendObdInfo_end:
                        sendAck(CMD.Send_Trip, true);
                        break;
                }
                break;
        }
        // Only SUCCESS counts as a successful upload.
        if(btListener != null) btListener.onUploadServer(cmd, error == WebError.SUCCESS);
    }

    public int getDtcCount(){
        return dtcInfo.getDTCCount();
    }

    private DtcInfo dtcInfo = new DtcInfo();
    public DtcInfo getDtcInfo(){
        return dtcInfo;
    }

    /**
     * Reads from the uploader that runSendDTC creates, so it needs at least one DTC upload to have
     * started.
     */
    public RecordItem getDtcInfoEx(){
        return sendDTCPro.recordItem;
    }

    /**
     * Firmware version from the most recent Login reply. The fault-code flow compares it with 114.
     */
    public short getFWVer(){
        return loginInfo.getFwVer();
    }

    private boolean rcvDTC = false;
    public boolean isRcvDTC(){return rcvDTC;}

    private boolean rcvPendingCode = false;
    public boolean isRcvPendingCode(){return rcvPendingCode;}

    public String getObdSn(){
        return loginInfo.getSnToString();
    }

    public byte getCanBit(){return loginInfo.getCanBit();}


    ////////////////////////* 펌웨어 업데이트 *////////////////////////////
    private boolean FWUpdating = false;
    /**
     * True from startFWUpdate until the final ACK in onRcvFWUpdatePacket. While true, receive
     * sends all bytes to the update handler and service setup skips the login.
     */
    public boolean isFWUpdating(){return FWUpdating;}

    /**
     * Set when a valid update-start frame is seen, either the first 14-byte STX chunk in receive
     * or a matching frame in checkFWSTX.
     */
    private boolean rcvFWUpdatePacket = false;
    public boolean isRcvFWUpdatePacket(){return rcvFWUpdatePacket;}

    /**
     * Collects incoming STX frame bytes so the update command can be checked. It is 1024 bytes, is
     * created on first use and is reused afterwards.
     */
    private byte[] fwBuf;
    private int fwBufRcvLen = 0;

    /**
     * Enters update mode and resets the STX receive buffer. The send position is reset by
     * setFWFile and by each STX frame, not here.
     */
    public void startFWUpdate(){
        FWUpdating = true;
        rcvFWUpdatePacket = false;

        // The buffer is created once and kept. Only the fill length is reset.
        if(fwBuf == null)fwBuf = new byte[1024];
        fwBufRcvLen = 0;
    }

    /**
     * Leaves update mode. fwFileBuf stays loaded, so a later update sends the same image.
     */
    private void endFWUpdate(){
        FWUpdating = false;
        rcvFWUpdatePacket = false;
        fwBufRcvLen = 0;
    }

    /**
     * Single-byte control codes of the update protocol: SOH opens a data packet, STX and ETX frame
     * the start command, EOT ends the transfer, and ACK and NAK answer each step.
     */
    private final byte FW_U_SOH		=	0x01;
    private final byte FW_U_STX 		= 	0x02;
    private final byte FW_U_ETX 		= 	0x03;
    private final byte FW_U_EOT 		= 	0x04;
    private final byte FW_U_ACK 		= 	0x06;
    private final byte FW_U_NAK 		= 	0x15;
    private long fwSendTime;
    private final String FW_U_OK	= "";
    /**
     * The command text itself is never compared. Only its length, 12, is used to find where ETX
     * must be: a full frame is STX plus 12 characters plus ETX, which is 14 bytes.
     */
    private final String FW_UPDATE_CMD = "Sample Dev01";

    /**
     * The whole firmware image, held in memory, cut into FW_U_DATA_SIZE-byte packets.
     */
    private byte[] fwFileBuf;
    private byte[] fwSendBuf;
    /**
     * Number of data packets. ceil(length / 12): for example a 100-byte image gives 9 packets and
     * a 96-byte image gives 8.
     */
    private int fwSendTotal		= 0;
    /**
     * Index of the packet last sent. -1 means none yet, fwSendTotal means the EOT pair has been
     * sent.
     */
    private int fwSendPos		= -1;
    private int fwRetry			= 0;
    /**
     * Data bytes per packet. With the SOH byte, the 2 position bytes and the 2 CRC bytes, each
     * packet is 17 bytes.
     */
    private final int FW_U_DATA_SIZE	= 12;

    private FWUpdateListener fwUpdateListener;
    /**
     * Replaces the image and rewinds the send position. A null buffer would fail at the length
     * read, so callers pass a buffer they have read.
     */
    private void setFWFile(byte[] buf){
        fwFileBuf = buf;
        // The float division rounds the last partial packet up instead of dropping it.
        fwSendTotal = (int)Math.ceil(fwFileBuf.length / (float)FW_U_DATA_SIZE);
        fwSendPos = -1;
    }

    public void setFwUpdateListener(FWUpdateListener listener){
        fwUpdateListener = listener;
    }

    /**
     * Update state machine driven by the box's replies. STX restarts the handshake. Each ACK moves
     * forward one step: first data packet, next packet, EOT pair, then finish. NAK only reports
     * failure and does not resend.
     */
    private void onRcvFWUpdatePacket(byte[] buf){
        if(buf == null || buf.length < 1){
            if(isLog)addLog("[onRcvFWUpdatePacket] buf = " + buf);
            return;
        }

        // Only the first byte is examined, so a longer chunk is classed by its leading byte.
        switch (buf[0]) {
            case FW_U_STX:
                // A start frame rewinds the transfer, so a box that restarts the handshake gets
                // the image again from packet 0.
                fwSendPos = -1;
                fwBufRcvLen = 0;
                fwRetry = 0;

                checkFWSTX(buf);

                break;

            // For example, with 9 packets the first ACK sends packet 0 and later ACKs send packets
            // 1 to 8. The ACK after packet 8 sends EOT EOT, and the ACK after that ends the
            // update. With an empty image, fwSendTotal is 0, so the first ACK goes straight to
            // EOT.
            case FW_U_ACK:

                // After the update ends, a new login is started, because the box is then expected
                // to speak the normal protocol again.
                if( fwSendPos == fwSendTotal )//파일 업데이트 끝
                {
                    endFWUpdate();
                    if(fwUpdateListener != null) fwUpdateListener.onFWUpdateState(FWUpdateListener.EnumFWUPDATEState.end);
                    sendLogin();

                }else if( fwSendPos == fwSendTotal-1 )//파일 업데이트 끝 명령
                {
                    // fwSendPos moves to fwSendTotal here, so the next ACK takes the finish
                    // branch.
                    fwSendPos++;
                    byte[] sendBuf = new byte[2];
                    sendBuf[0] = FW_U_EOT;
                    sendBuf[1] = FW_U_EOT;
                    sendData(sendBuf);

                }else//파일 동작
                {
                    // Before the first data packet the listener is told that sending has begun,
                    // and the thread pauses one second.
                    if( fwSendPos == -1 )
                    {
                        if(fwUpdateListener != null) fwUpdateListener.onFWUpdateState(FWUpdateListener.EnumFWUPDATEState.fw_sending);
                        fwSendTime = System.currentTimeMillis();
                        try {
                            // The sleep blocks whatever thread delivered this ACK for the full
                            // second.
                            Thread.sleep(1000);
                        } catch (Exception e) {e.printStackTrace();}
                    }
                    fwSendPos++;
                    sendFW();
                }
                break;

            // Failure is only reported. The position is kept and update mode stays on, so the
            // transfer resumes only on a later ACK or STX.
            case FW_U_NAK:

                if(fwUpdateListener != null) fwUpdateListener.onFWUpdateState(FWUpdateListener.EnumFWUPDATEState.fail);
                break;

            default:
                break;
        }
    }

    /**
     * Reports progress, as the packet index and total, only if the packet was built and written.
     */
    private void sendFW(){
        if(sendFWFile()){
            fwSendTime = System.currentTimeMillis();
            if(fwUpdateListener != null) fwUpdateListener.onFWFileSend(fwSendPos, fwSendTotal);
        }
    }

    /**
     * Appends the chunk to fwBuf up to its 1024-byte capacity, with extra bytes dropped. Once at
     * least 14 bytes are present and byte 13 is ETX, it answers with the FW_U_OK bytes and marks
     * the start frame as received. The start state is reported once 14 bytes are present, whether
     * or not ETX matched.
     */
    private void checkFWSTX(byte[] buf){
        // Math.min keeps the copy inside fwBuf. With the buffer full, copyLen is 0 and nothing is
        // copied.
        int copyLen = Math.min(buf.length, fwBuf.length - fwBufRcvLen);
        if(copyLen > 0){
            System.arraycopy(buf, 0, fwBuf, fwBufRcvLen, copyLen);
            fwBufRcvLen += copyLen;
        }

        // Because the STX case resets fwBufRcvLen first, each STX chunk is checked by itself
        // rather than joined to earlier ones.
        if(fwBufRcvLen >= FW_UPDATE_CMD.length() + 2){
            if(fwBuf[FW_UPDATE_CMD.length() + 1] == FW_U_ETX){
                sendData(FW_U_OK.getBytes());
                rcvFWUpdatePacket = true;
            }
            if(fwUpdateListener != null) fwUpdateListener.onFWUpdateState(FWUpdateListener.EnumFWUPDATEState.start);
        }
    }

    /**
     * Builds one 17-byte packet for fwSendPos and sends it, or returns false when no image is
     * loaded.
     */
    private boolean sendFWFile(){
        if(fwFileBuf == null) return false;

        // SOH + 위치(2) + 데이터 + CRC(2)
        if(fwSendBuf == null)fwSendBuf = new byte[3 + FW_U_DATA_SIZE + 2];
        // Zeroing the whole packet pads a short last packet with zeros before the CRC is computed
        // over it.
        Arrays.fill(fwSendBuf, (byte)0);

        fwSendBuf[0] = FW_U_SOH;
        // The position is stored high byte first. For example, position 300 gives bytes 1 and 44.
        // Positions below 1, meaning 0 (or -1), are written as 0,0.
        fwSendBuf[1] = fwSendPos < 1 ? 0:(byte)(fwSendPos / 256);
        fwSendBuf[2] = fwSendPos < 1 ? 0:(byte)(fwSendPos % 256);

        // Only the last packet may be short. For example, a 100-byte image has 9 packets, and the
        // last (index 8) carries 100 % 12 = 4 bytes. A 96-byte image divides evenly, so its last
        // packet is a full 12 bytes.
        int size = fwSendPos == (fwSendTotal -1) && (fwFileBuf.length % FW_U_DATA_SIZE) != 0 ? (fwFileBuf.length % FW_U_DATA_SIZE) : FW_U_DATA_SIZE;
        System.arraycopy(fwFileBuf, fwSendPos * FW_U_DATA_SIZE, fwSendBuf, 3, size);

        // The CRC covers SOH, the position and all 12 data slots, which is the first 15 bytes,
        // including any zero padding.
        long crc = Cal_CRC16(fwSendBuf, 0, fwSendBuf.length - 2);

        if(isLog)addLog(Long.toHexString(crc));

        // The CRC is appended high byte first in the last two bytes.
        fwSendBuf[fwSendBuf.length-2] = (byte)(crc>>8);
        fwSendBuf[fwSendBuf.length-1] = (byte)(crc & 0xFF);
        return sendData(fwSendBuf);
    }

    /**
     * CRC-16 with polynomial 0x1021 and start value 0, in the bit-by-bit form that first runs
     * through the message and then two zero bytes. The two zero bytes flush the register, so the
     * result equals the usual table-driven CRC of the same bytes. The result is masked to 16 bits.
     */
    private long Cal_CRC16(byte[] pData, int offset, int len)
    {
        long length = len+offset;
        long crc = 0;
        byte data = 0x0;
        for (int i=offset; i<length; i++) {
            data = pData[i];
            crc = UpdateCRC16(crc, data);
        }
        // These two zero bytes push the last 16 message bits through the register. Without them
        // the result would not be the finished CRC.
        crc = UpdateCRC16(crc, (byte)0);
        crc = UpdateCRC16(crc, (byte)0);

        return (crc & 0xFFFF);
    }

    /**
     * Shifts one byte into the register, most significant bit first. Each step shifts crc left,
     * brings in the next data bit, and XORs with 0x1021 when bit 16 becomes set.
     */
    private long UpdateCRC16(long crc, byte data) {
        long ndata;
        long temp = (long)data & 0xFF;
        // The 0x100 marker bit ends the loop: after exactly 8 left shifts it reaches bit 16
        // (0x10000).
        ndata = temp | 0x100;

        // In each step, bit 8 of ndata after the shift is the next data bit from the top, so bit 7
        // of the byte enters first.
        do {
            crc = crc << 1;
            ndata = ndata << 1;
            if((ndata & 0x100) != 0)
                crc += 1;

            // Bit 16 set means a 1 has been shifted out of the 16-bit register, so the polynomial
            // is applied. Higher bits are dropped by the final mask.
            if((crc & 0x10000) != 0)
                crc = crc ^ 0x1021;
        }
        while((ndata & 0x10000) == 0);

        // Only the low 16 bits are returned, so the extra high bits do not carry into the next
        // byte's update.
        return (crc&0xFFFF);
    }

    /**
     * Builds and sends the packet for the current fwSendPos without changing any update state.
     */
    public void testCRC(){
        sendFWFile();
    }

    /**
     * Reads a bundled asset completely into memory in 1024-byte chunks and installs it as the
     * firmware image. Any error is only logged, and the previous image is kept.
     */
    private void setFwFile(){

        try{
            InputStream ims = context.getResources().getAssets().open("");
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[1024];
            while( (nRead = ims.read( data, 0, data.length ) ) > 0 )
            {
                buffer.write( data, 0, nRead );
            }
            ims.close();
            setFWFile( buffer.toByteArray() );

        }catch( Exception e ){
            addLog(e.getMessage());
        }
    }

    /**
     * Loads the update file stored for the given slot through FileManger. A missing file leaves
     * the current image unchanged, and read errors are only logged.
     */
    public void setFwFile(int slot){
        try{
            File file = FileManger.getUpdateFilePath(slot);
            // Returning early means fwFileBuf may stay null, and sendFWFile then sends nothing.
            if(!file.exists())return;
            InputStream ims = new FileInputStream(file);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[1024];
            while( (nRead = ims.read( data, 0, data.length ) ) > 0 )
            {
                buffer.write( data, 0, nRead );
            }
            ims.close();
            setFWFile( buffer.toByteArray() );

        }catch( Exception e ){
            addLog(e.getMessage());
        }
    }
////////////////////////////* 펌웨어 업데이트 *////////////////////////////

    ////////////////////////* 위치정보 업데이트 *////////////////////////////
    double longitude = 0;
    /**
     * Last known coordinates, both 0 until setLocation receives a non-null Location. Every trip
     * and fault-code upload is stamped with them.
     */
    double latitude = 0;
    /**
     * A null location is logged and ignored, so the previous coordinates stay in use.
     */
    public void setLocation(Location location){
        if(isLog)Log.d("BTManager", "" + location);
        if(location != null){
            this.longitude = location.getLongitude();
            this.latitude = location.getLatitude();
        }
    }

    public double getLongitude(){
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Returns the shared object that each Login reply overwrites, not a copy.
     */
    public LoginInfo getLoginInfo(){
        return loginInfo;
    }
    ////////////////////////////* 위치정보 업데이트 *////////////////////////////

    @Override
    public void onUploadServer(CmdEnum cmd, boolean isSuccess) {

    }

}
