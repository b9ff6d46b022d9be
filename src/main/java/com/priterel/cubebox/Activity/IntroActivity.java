/*
 * Runs the splash screen: it creates a notification channel, shows a logo, then logs in either as
 * a saved member or as a non-member keyed by a device UUID and fetches account info. Every web
 * call reports back through onWebResult, which branches on the command and on success or failure.
 * The steps after login are Runnables posted to one Handler, and each reads and sets UserPref
 * flags (is_show_manual, is_show_event, is_show_reg_car) so that screens already seen are skipped
 * on later launches. startTime, set in start(), is the base from which onWebResult computes how
 * long to hold a result before moving on.
 */
package com.priterel.cubebox.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.firebase.iid.FirebaseInstanceId;
import com.priterel.cubebox.Dialog.FirstDialog;
import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.MyApplication;
import com.priterel.cubebox.R;
import com.priterel.cubebox.item.AlarmSettingItem;
import com.priterel.cubebox.service.DataManager;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.service.VersionCheck;
import com.priterel.cubebox.userUtil.Util_Date;
import com.priterel.cubebox.web.AccountInfoPro;
import com.priterel.cubebox.web.AlarmSavePro;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.ContentsPro;
import com.priterel.cubebox.web.LoginPro;
import com.priterel.cubebox.web.NonMemberLoginPro;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class IntroActivity extends AppCompatActivity implements ResultListener {

    private final String TAG = IntroActivity.class.getSimpleName();

    /**
     * Request code passed by checkPermission and matched in onRequestPermissionsResult; it covers
     * the whole MANDATORY_PERMISSIONS array, not only storage.
     */
    private final int MY_PERMISSION_REQUEST_STORAGE = 100;
    /**
     * Request codes for NetworkErrorActivity and Content2Activity, told apart in onActivityResult.
     */
    private final int REQUEST_CODE_ERR_PAGE = 200;
    private final int REQUEST_CODE_CONTENT_PAGE = 300;

    /**
     * Requested together on API 23 and above, but only the grant result of the first entry decides
     * whether the activity finishes.
     */
    public static final String[] MANDATORY_PERMISSIONS = {
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    //텀시간 및 시작시간
    private final int SPLASH_TIME = 3000;
    /**
     * Set on each call to start(), including retries; onWebResult subtracts it from the current
     * time, so start() must run before any web result arrives.
     */
    private Date startTime;

    //스레드
    private Handler handler = new Handler();

    private UserPref userPref;

    /**
     * Request objects are created lazily, reused on retries, and after a successful result
     * onWebResult reads their public fields (userInfo, app_version).
     */
    private LoginPro loginPro;
    private AccountInfoPro accountInfoPro;
    private AlarmSavePro alarmSavePro;
    private NonMemberLoginPro nonMemberLoginPro;
    private ContentsPro contentsPro;

    /**
     * Non-null once the first-run dialog has been built; infoRunnable checks it so the dialog is
     * not posted a second time.
     */
    private FirstDialog firstDialog;

    SimpleDialog simpleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // 토큰 얻기
        try
        {
            // The returned token is ignored here; the null check further down reads it again to
            // decide whether login waits.
            FirebaseInstanceId.getInstance().getToken();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        userPref = new UserPref(getApplicationContext());

        // DTC 채크 값 초기화
        userPref.setBoolean("is_check_dtc", false);

        // Notification Channel 채널 생성
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above, notifications need a channel; this one uses id "cubebox" with
            // lights, vibration and private lockscreen visibility.
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String id = "cubebox";
            CharSequence name = "cubebox";
            String description = "channel description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotificationManager.createNotificationChannel(mChannel);
        }


        //intro Page 최초 실행
        DataManager.getInstance().isshown = true;

        // 로고 이미지
        ImageView iv_logo = (ImageView)findViewById(R.id.iv_logo);
        Glide.with(this).load(R.drawable.splash_img).into(iv_logo);

        // 디바이스 토큰이 없으면 딜레이 준다.
        if ( FirebaseInstanceId.getInstance().getToken() == null ) {
            // 3초 딜레이 시작
            handler.postDelayed(StartRunnable, SPLASH_TIME);
        } else {
            // With a token already present, login starts at once; without one, StartRunnable calls
            // start() after SPLASH_TIME, and the token is read again at that point.
            start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The error page returning RESULT_OK retries the whole login via StartRunnable; any other
        // result closes the intro.
        if(requestCode == REQUEST_CODE_ERR_PAGE){
            if(resultCode == RESULT_OK){
                handler.post(StartRunnable);
            }else{
                finish();
            }
        }else if(requestCode == REQUEST_CODE_CONTENT_PAGE){
            // Whatever Content2Activity returns, the flow continues with popupRunnable.
            handler.post(popupRunnable);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // 시작
    private void start() {
        startTime = new Date();

        // isLoginUser picks member login with the stored email and password, otherwise non-member
        // login.
        if ( userPref.isLoginUser() ) {      // 로그인 한 유저가 있습니다.
            runLogin();
        } else {
            // 로그인 한 계정이 없습니다.
            runNonMemberLogin();
        }
    }


    /**
     * Android API version 이 m 이상일 경우 Permission 채크를 합니다.
     * @param permissions permisison array
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission(String[] permissions){
        // All permissions go in one request; the answer arrives in onRequestPermissionsResult.
        requestPermissions(permissions, MY_PERMISSION_REQUEST_STORAGE);
    }

    /**
     * 권한 허용 거부에 대한 콜백 부분
     * @param requestCode request code
     * @param permissions permissions
     * @param grantResults granted results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == MY_PERMISSION_REQUEST_STORAGE){
            if(permissions.length > 0){
                // Only grantResults[0] is checked: with {GRANTED, DENIED, ...} the flow continues.
                // checkEventRunnable is posted in both cases, because finish() does not return
                // from this method.
                if(grantResults[0] == PackageManager.PERMISSION_DENIED) finish();
            }
            handler.post(checkEventRunnable);
        }
    }



    /**
     * 이벤트 수신 동의 팝업
     */
    private void showEventPopup() {
        // Not cancelable, so one of the two buttons must be pressed. Confirm saves the alarm
        // settings, and the result reaches onWebResult as alarmSettingSave, which leads to the
        // agree popup. Negative goes straight to checkRegCarRunnable.
        simpleDialog = new SimpleDialog(this);
        simpleDialog.setMessage(R.string.reg_rcv_service);
        simpleDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setAlarmSetting();
            }
        });
        simpleDialog.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.post(checkRegCarRunnable);
            }
        });
        simpleDialog.setCancelable(false);
        simpleDialog.show();

    }

    /**
     * 알림 설정 4가지를 모두 수신으로 저장한다.
     */
    private void setAlarmSetting() {
        AlarmSettingItem alarmSettingItem = new AlarmSettingItem();
        alarmSettingItem.mem_ok_system =1;
        alarmSettingItem.mem_ok_service =1;
        alarmSettingItem.mem_ok_events =1;
        alarmSettingItem.mem_ok_carinfor =1;

        if(alarmSavePro == null)    alarmSavePro = new AlarmSavePro();
        // The non-member user wins whenever nonMemberLoginPro exists. If its userInfo is null,
        // nothing is posted and onWebResult is not called for this save.
        if(nonMemberLoginPro!=null){
            if(nonMemberLoginPro.userInfo!=null){
                alarmSavePro.postJson(this, nonMemberLoginPro.userInfo, alarmSettingItem, this);
            }
        } else if(loginPro!=null){      // member path: saved with the member's token
            alarmSavePro.postJson(this, loginPro.userInfo, alarmSettingItem, this);
        }
    }


    /**
     * 수신 동의 안내 팝업
     */
    private void showAgreePopup(){
        // The notice shows today's date formatted as yyyy.MM.dd.
        String msg = String.format(getString(R.string.popup_msg_agree), Util_Date.getNowTimeToString("yyyy.MM.dd"));
        SimpleDialog popup = new SimpleDialog(this);
        popup.setMessage(msg);
        popup.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                handler.post(checkRegCarRunnable);
            }
        });
        popup.setCancelable(false);
        popup.show();
    }

    /**
     * 비회원 로그인
     */
    private void runNonMemberLogin() {
        if(nonMemberLoginPro == null){
            nonMemberLoginPro = new NonMemberLoginPro();
            nonMemberLoginPro.isShowProgress = false;
        }

        // Sends the stored device UUID and the current FCM token, which may still be null at this
        // point.
        nonMemberLoginPro.postJson(this, userPref.getUUID(), FirebaseInstanceId.getInstance().getToken(), this);
    }

    private void runLogin(){
        if(loginPro == null){
            loginPro = new LoginPro();
            loginPro.isShowProgress = false;
        }

        loginPro.postJson(this, userPref.getString("email"), userPref.getString("pw"), FirebaseInstanceId.getInstance().getToken(), this);
    }

    private void runAccountInfo(){
        if(accountInfoPro == null){
            accountInfoPro = new AccountInfoPro();
            accountInfoPro.isShowProgress = false;
        }

        // Uses the ltk value stored by setLoginInfo while the login result was handled.
        accountInfoPro.postJson(this, userPref.getString("ltk"), this);
    }

    private void runContents(){
        if(contentsPro == null){
            contentsPro = new ContentsPro();
        }
        // The result comes back as the contents command, which starts contentsDownload.
        contentsPro.postJson(IntroActivity.this, this);
    }

    @Override
    public void onWebResult(CmdEnum cmd, WebError error, String errMsg) {
        // 시작 후 경과 시간이 스플래시 시간 이내면 그 시간만큼 지연, 아니면 지연 없음
        Date nowDate = new Date();
        // Milliseconds since start(). A value from 0 to 3000 is used as the delay as it stands, so
        // a result after 1200 ms waits another 1200 ms. Anything negative or over 3000, for
        // example 3500, becomes 0.
        long delay = nowDate.getTime() - startTime.getTime();

        if(( delay < 0 ) || (delay > SPLASH_TIME )) delay = 0;

        // Every error other than SUCCESS takes the default branch.
        switch (error) {
            case SUCCESS:        // 성공
                switch (cmd){
                    case login:
                        // Version Check
                        if(!loginPro.app_version.equals("0")){
                            VersionCheck.check(this, loginPro.app_version);
                        }

                        // VersionCheck.versionChecked is a static flag read after check(); when it
                        // is true, account info is not fetched and the flow does not go on from
                        // here.
                        if(!VersionCheck.versionChecked) {      // 버전체크를 하지 않았을 때만 계정 정보를 갖고옴
                            // true records a member login; the non-member branch passes false.
                            userPref.setLoginInfo(loginPro.userInfo, true);    // LTK 를 받음.
                            //LTK 로 계정정보 가져옴.
                            runAccountInfo();

                            //백그라운드 체크 후 서비스 실행.
                            if(userPref.isRunBackground()) ((MyApplication) getApplication()).setAlarm();
                        }
                        break;
                    case accountInfo:
                        // The stored password is copied into the fetched user info before it is
                        // saved to prefs.
                        accountInfoPro.userInfo.mem_pwd = userPref.getString("pw");
                        userPref.setAccountInfo(accountInfoPro.userInfo);      // Account Info set
                        handler.postDelayed(infoRunnable, delay);

                        break;
                    case contents:
                        contentsDownload();
                        break;
                    case nonMemberLogin:
                        // Version Check
                        if(!nonMemberLoginPro.app_version.equals("0")){
                            VersionCheck.check(this, nonMemberLoginPro.app_version);
                        }

                        if(!VersionCheck.versionChecked) {      // 버전체크를 하지 않았을 때만 계정 정보를 갖고옴
                            userPref.setLoginInfo(nonMemberLoginPro.userInfo, false);
                            runAccountInfo();
                        }
                        break;
                    // Success and failure of the alarm save both lead to the same agree popup.
                    case alarmSettingSave :
                        showAgreePopup();
                        break;
                }
                break;
            default:        // 실패
                switch (cmd){
                    case login:
                        // A failed member login clears isLogin and falls back to non-member login.
                        userPref.setBoolean("isLogin", false);
                        handler.post(runNonMemberLoginRunnable);
                        break;
                    case accountInfo:
                        // A failed account-info call still continues to infoRunnable, just as
                        // success does.
                        handler.postDelayed(infoRunnable, delay);
                        break;
                    case nonMemberLogin:
                        // A failed non-member login opens the network error page after the same
                        // delay.
                        handler.postDelayed(moveErrPageRunnable, delay);
                        break;
                    case alarmSettingSave:
                        showAgreePopup();
                        break;
                }
                break;
        }
    }

    private void contentsDownload() {
        // Starts eight independent AsyncTasks, one each for the keys 1 to 8 of the contents map.
        for ( int i = 1; i <= 8; i++ ) {
            nextDownload(i);
        }
    }

    private void nextDownload(int i){
        ImgTask imgTask = new ImgTask();
        imgTask.index = i;
        imgTask.execute(contentsPro.getMap().get(i));
    }

    public String imageDownload(String fileName) {
        try {
            // Splits on both '\' and '/' and keeps the last token as the file name, so
            // ".../img/a.png" gives "a.png".
            StringTokenizer token = new StringTokenizer(fileName, "\\/");
            String imageName = "";
            while (token.hasMoreTokens()) {
                imageName = token.nextToken();
            }

            // Images are cached in the app's external Pictures directory under their file name.
            File imageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/" + imageName);
            File directory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/");

            if (!directory.exists()) {
                directory.mkdirs();
            }
            // An image already on disk is not downloaded again, and its path is returned.
            if (imageFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getPath());
            } else {
                URL url = new URL(fileName);
                URLConnection conn = url.openConnection();
                conn.connect();
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                Bitmap bm = BitmapFactory.decodeStream(bis);
                // An undecodable response returns "" and writes no file.
                if (bm == null) return "";
                if (!imageFile.exists()) {
                    imageFile.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(imageFile);
                // The image is re-encoded as PNG, whatever format the download was in.
                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                bis.close();

            }
            return imageFile.getPath();
        } catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    // intro
    Runnable StartRunnable = new Runnable() {
        @Override
        public void run() {
            // 회원/비회원 로그인 시작
            start();
        }
    };

    // 매뉴얼 화면 또는 최초 팝업
    Runnable infoRunnable = new Runnable() {
        @Override
        public void run() {
            // Once is_show_manual is set, the manual is skipped. Otherwise Content2Activity opens,
            // and its return goes through onActivityResult to popupRunnable.
            if(userPref.getBoolean("is_show_manual", false)){
                if(firstDialog == null){
                    handler.post(popupRunnable);
                }
            }else{
                Intent intent = new Intent(IntroActivity.this, Content2Activity.class);
                startActivityForResult(intent, REQUEST_CODE_CONTENT_PAGE);
            }
        }
    };

    // 팝업창(최초 실행)
    Runnable popupRunnable = new Runnable() {
        @Override
        public void run() {
            // Setting this first means the manual is not shown on later launches.
            userPref.setBoolean("is_show_manual", true);
            // is_show_event is set in checkRegCarRunnable, so the first-run dialog appears only
            // until the event step has been passed.
            if(userPref.getBoolean("is_show_event", false)){
                handler.post(checkPermissionsRunnable);
            }else{
                firstDialog = new FirstDialog(IntroActivity.this);
                // Pressing OK and cancelling the dialog both continue to the permission step.
                firstDialog.setOkBtn(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        handler.post(checkPermissionsRunnable);
                    }
                });
                firstDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface di) {
                        handler.post(checkPermissionsRunnable);
                    }
                });
                firstDialog.show();
            }
        }
    };

    // 사용자 권한 첵
    Runnable checkPermissionsRunnable = new Runnable() {
        @Override
        public void run() {
            // Below API 23, permissions are not requested at runtime, so the flow moves straight
            // to the event check.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
                checkPermission(MANDATORY_PERMISSIONS);
            }else{
                handler.post(checkEventRunnable);
            }
        }
    };

    // 이벤트 수신 동의 팝업 여부 확인
    Runnable checkEventRunnable = new Runnable() {
        @Override
        public void run() {
            if(userPref.getBoolean("is_show_event", false)){
                handler.post(checkRegCarRunnable);
            }else{
                showEventPopup();
            }
        }
    };

    // 차량 등록 화면 이동
    Runnable checkRegCarRunnable = new Runnable() {
        @Override
        public void run() {
            // Marked on entry, so the event popup is not offered again on later launches.
            userPref.setBoolean("is_show_event", true);
            if(userPref.getBoolean("is_show_reg_car", false)){
                handler.post(moveMainActivityRunnable);
            }else{
                // On the first pass the flag is set and MainActivity gets the extra first=true.
                // Later launches go through moveMainActivityRunnable without that extra.
                userPref.setBoolean("is_show_reg_car", true);
                Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                intent.putExtra("first", true);
                startActivity(intent);
                finish();
            }
        }
    };

    // MainActivity로 이동
    Runnable moveMainActivityRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(IntroActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    // 비회원 로그인 실행
    private Runnable runNonMemberLoginRunnable = new Runnable() {
        @Override
        public void run() {
            runNonMemberLogin();
        }
    };

    // Network Error Page 이동
    private Runnable moveErrPageRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips opening the error page when the activity is already closing.
            if(!isFinishing()){
                Intent intent = new Intent(IntroActivity.this, NetworkErrorActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ERR_PAGE);
            }
        }
    };

    public void versionCheck(String app_version) {

    }

    /**
     * One task per content image; index records which map key it was started for.
     */
    class ImgTask extends AsyncTask<String, Void, String> {
        private ImageView imv;
        int index = 0;

        @Override
        protected String doInBackground(String... strings) {            // execute로 넘겨 받은 URL의 이미지를 저장
            // Runs imageDownload off the main thread and returns the cached path or "".
            return imageDownload(strings[0]);
        }

        @Override
        protected void onPostExecute(String path) {
            // Paths are appended in completion order, and an empty string is appended for a failed
            // download.
            contents.add(path);
            // When the task started for key 8 completes, the collected list is saved to prefs and
            // login runs again by the same member/non-member rule as start().
            if(index == 8){
                userPref.setContentImages(contents);
                if ( userPref.isLoginUser() ) {      // 로그인 한 유저가 있습니다.
                    runLogin();
                } else {
                    // 로그인 한 계정이 없습니다.
                    runNonMemberLogin();
                }
            }
        }
    }

    /**
     * Shared by all ImgTask instances and filled only in onPostExecute, which runs on the main
     * thread.
     */
    ArrayList<String> contents = new ArrayList<>();
}
