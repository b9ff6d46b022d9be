/*
 * Screen that lets the user turn four notification categories on or off and stores the choice on
 * the server. onCreate reads the saved user from UserPref, wires the views and posts a load
 * request, passing this activity as the result listener. onWebResult copies the loaded item into
 * alarmSettingItem and paints the switches. Each switch tap flips its image and writes 1 or 2 into
 * that same item. Leaving through the back row or the back key posts the item with a save request,
 * and the screen closes only once the save succeeds; the bottom bar buttons open other screens and
 * close this one without saving.
 */
package com.priterel.cubebox.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.item.AlarmSettingItem;
import com.priterel.cubebox.item.UserInfo;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.userUtil.Util_Package;
import com.priterel.cubebox.web.AlarmLoadPro;
import com.priterel.cubebox.web.AlarmSavePro;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

public class AlarmSetActivity  extends AppCompatActivity implements View.OnClickListener, ResultListener {

    LinearLayout ll_profile, ll_back;
    LinearLayout ll_alarm1, ll_alarm2, ll_alarm3, ll_alarm4;
    ImageView iv_alarm1, iv_alarm2, iv_alarm3, iv_alarm4;

    LinearLayout btn_main1, btn_main2, btn_main4, btn_main5;
    RelativeLayout btn_main3;
    ImageView iv_main1, iv_main2, iv_main3, iv_main4, iv_main5;

    private UserPref userPref;
    private UserInfo userInfo = new UserInfo();
    /**
     * Starts empty and is replaced by the loaded item on a successful load. The switch taps edit
     * it, and it is the object sent on save, so switches the user never touched go back to the
     * server with their loaded values.
     */
    private AlarmSettingItem alarmSettingItem = new AlarmSettingItem();
    AlarmSavePro alarmSavePro;
    AlarmLoadPro alarmLoadPro;
    TextView tv_ver;
    Intent intent;

    /**
     * Set by any switch tap and never cleared, so tapping a switch twice still counts as a change
     * and leaving will save. While false, leaving just closes the screen.
     */
    boolean isChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarmset);

        // Without a Bluetooth manager instance the screen sends the user back to the intro screen
        // and returns before any view or preference is touched.
        if(BTManager.getInstance() == null) {
            Define.gotoIntro(this);
            finish();
            return;
        }

        userPref = new UserPref(getApplicationContext());
        userPref.getUserInfo(userInfo);

        init();

        // The count comes from the stored "gift_cnt" value. The load request is sent last so the
        // switch views already exist when its result arrives.
        setGiftCount(userPref.getLong("gift_cnt"));
        getAlarmSetting();
    }

    private void setGiftCount(long gift_cnt) {
        TextView tv = (TextView) findViewById(R.id.tv_gift_count);
        // A count of 0 hides the badge; any other value, e.g. 3, is shown as the text "3".
        if(gift_cnt == 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.valueOf(gift_cnt));
        }
    }

    private void getAlarmSetting() {
        // The helper is created on first use and reused for later requests. onWebResult reads it
        // back to get the loaded item.
        if(alarmLoadPro == null) {
            alarmLoadPro = new AlarmLoadPro();
        }
        alarmLoadPro.postJson(this, userInfo, this);
    }

    private void setAlarmSetting() {
        if(alarmSavePro == null) {
            alarmSavePro = new AlarmSavePro();
        }
        alarmSavePro.postJson(this, userInfo, alarmSettingItem, this);
    }

    public void init() {

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_alarm1 = (LinearLayout) findViewById(R.id.ll_alarm1);
        ll_alarm2 = (LinearLayout) findViewById(R.id.ll_alarm2);
        ll_alarm3 = (LinearLayout) findViewById(R.id.ll_alarm3);
        ll_alarm4 = (LinearLayout) findViewById(R.id.ll_alarm4);
        iv_alarm1 = (ImageView) findViewById(R.id.iv_alarm1);
        iv_alarm2 = (ImageView) findViewById(R.id.iv_alarm2);
        iv_alarm3 = (ImageView) findViewById(R.id.iv_alarm3);
        iv_alarm4 = (ImageView) findViewById(R.id.iv_alarm4);
        tv_ver = (TextView) findViewById(R.id.tv_ver);

        ll_back.setOnClickListener(this);
        ll_alarm1.setOnClickListener(this);
        ll_alarm2.setOnClickListener(this);
        ll_alarm3.setOnClickListener(this);
        ll_alarm4.setOnClickListener(this);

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

        btn_main1.setOnClickListener(this);
        btn_main2.setOnClickListener(this);
        btn_main3.setOnClickListener(this);
        btn_main4.setOnClickListener(this);
        btn_main5.setOnClickListener(this);

        tv_ver.setText(Util_Package.getVersionName(this));
    }


    @Override
    public void onClick(View v) {

        if(v==ll_back) {
            // Does not finish here when there are changes; the save result decides. A failed save
            // leaves the screen open, and since isChange stays true the next back press sends the
            // save again.
            if(isChange) {
                setAlarmSetting();
            } else {
                finish();
            }

        } else if(v==ll_alarm1) {
            isChange = true;
            // Flips the switch image first and then derives the stored code from the new state: on
            // gives 1 and off gives 2, so turning an off switch on stores 1.
            iv_alarm1.setActivated(!iv_alarm1.isActivated());
            alarmSettingItem.mem_ok_system = iv_alarm1.isActivated() ? 1 : 2;
        } else if(v==ll_alarm2) {
            isChange = true;
            iv_alarm2.setActivated(!iv_alarm2.isActivated());
            alarmSettingItem.mem_ok_service = iv_alarm2.isActivated() ? 1 : 2;
        } else if(v==ll_alarm3) {
            isChange = true;
            iv_alarm3.setActivated(!iv_alarm3.isActivated());
            alarmSettingItem.mem_ok_carinfor = iv_alarm3.isActivated() ? 1 : 2;
        } else if(v==ll_alarm4) {
            isChange = true;
            iv_alarm4.setActivated(!iv_alarm4.isActivated());
            alarmSettingItem.mem_ok_events = iv_alarm4.isActivated() ? 1 : 2;
        } else if(v==btn_main1) {
            // Bottom bar navigation finishes this screen without saving, so unsaved switch changes
            // are dropped.
            intent = new Intent(this, ActiveActivity.class);
            startActivity(intent);
            finish();
        } else if(v==btn_main2) {
            intent = new Intent(this, GiftActivity.class);
            startActivity(intent);
            finish();
        } else if(v==btn_main3) {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if(v==btn_main4) {
            intent = new Intent(this, DashBoardActivity.class);
            startActivity(intent);
            finish();
        } else if(v==btn_main5) {
            intent = new Intent(this, EditActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void showAlarmInfo() {
        // Only the value 1 shows as on; 2 or any other value shows as off.
        iv_alarm1.setActivated(alarmSettingItem.mem_ok_system == 1); //시스템 알람
        iv_alarm2.setActivated(alarmSettingItem.mem_ok_service == 1); //서비스 공지
        iv_alarm3.setActivated(alarmSettingItem.mem_ok_carinfor == 1); //차량 정보
        iv_alarm4.setActivated(alarmSettingItem.mem_ok_events == 1); //이벤트
    }

    @Override
    public void onWebResult(CmdEnum cmd, WebError error, final String response) {
        switch (error) {
            case SUCCESS:
                switch (cmd) {
                    case alarmSettingLoad:
                        // Takes the item object from the load helper instead of copying its
                        // fields, so later taps edit that object.
                        alarmSettingItem = alarmLoadPro.alarmSettingItem;
                        showAlarmInfo();
                        break;
                    case alarmSettingSave:
                        // Closing only after a successful save is what makes back-with-changes
                        // wait for the server.
                        finish();
                        break;
                }
                break;

            default:
                // While the activity is finishing no dialog is shown. Otherwise the response text
                // is shown as the error message and the screen stays open.
                if(isFinishing()) {
                } else {
                    final SimpleDialog dialog = new SimpleDialog(this);
                    dialog.setMessage(response);
                    dialog.show();
                }
                switch (cmd) {
                    case alarmSettingLoad:
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back row in onClick: save first when something changed, otherwise close
        // at once.
        if(isChange) {
            setAlarmSetting();
        } else {
            finish();
        }
    }
}
