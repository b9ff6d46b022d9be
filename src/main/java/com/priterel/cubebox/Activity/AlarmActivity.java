/*
 * Lists the user's notices, with the same bottom tab bar as the other screens. onCreate needs a
 * BTManager instance; with one, it binds the list, sets the gift badge and requests the notice
 * list with the saved token and car code. A successful list result appends the notices, switches
 * between the list and the empty view, and only then sends the notice confirm request. Any failed
 * result shows its message in a dialog.
 */
package com.priterel.cubebox.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.adapter.AlarmAdapter;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.item.AlarmItem;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.NoticeConfirmPro;
import com.priterel.cubebox.web.NoticeListPro;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

import java.util.ArrayList;

public class AlarmActivity extends AppCompatActivity implements View.OnClickListener, ResultListener {
    LinearLayout ll_back;
    Intent intent;
    LinearLayout ll_no_alarm;
    ListView lv_list;
    /**
     * Backing list for the adapter; notices are appended to it and never cleared here.
     */
    ArrayList<AlarmItem> items = new ArrayList<>();
    AlarmAdapter adapter;

    LinearLayout btn_main1;
    LinearLayout btn_main2;
    LinearLayout btn_main5;
    RelativeLayout btn_main3;
    LinearLayout btn_main4;
    ImageView iv_main1;
    ImageView iv_main2;
    ImageView iv_main3;
    ImageView iv_main4;
    ImageView iv_main5;
    private UserPref userPref;
    /**
     * Created in onCreate; noticeConfirmPro is created only on the first confirm.
     */
    private NoticeListPro noticeListPro;
    private NoticeConfirmPro noticeConfirmPro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        if (BTManager.getInstance() == null) {
            Define.gotoIntro(this);
            finish();
        } else {
            userPref = new UserPref(getApplicationContext());
            noticeListPro = new NoticeListPro();
            init();
            setGiftCount(userPref.getLong("gift_cnt"));
            runGetNoticeList();
        }
    }

    /**
     * Hides the gift badge for a zero count, else shows the number.
     */
    private void setGiftCount(long count) {
        TextView tv_gift_count = (TextView) findViewById(R.id.tv_gift_count);
        if (count == 0) {
            tv_gift_count.setVisibility(View.GONE);
        } else {
            tv_gift_count.setVisibility(View.VISIBLE);
            tv_gift_count.setText(String.valueOf(count));
        }
    }


    /**
     * Must run before runGetNoticeList, because the result handler uses lv_list, ll_no_alarm and
     * adapter.
     */
    public void init() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        lv_list = (ListView) findViewById(R.id.lv_list);
        ll_no_alarm = (LinearLayout) findViewById(R.id.ll_no_alarm);
        adapter = new AlarmAdapter(this, R.layout.item_alarm, items);
        lv_list.setAdapter(adapter);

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

        ll_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Back only finishes, returning to the previous screen. Each tab opens its screen and
        // finishes this one; the first tab leads to ActiveActivity.
        if (view == ll_back) {
            finish();
        } else if (view == btn_main1) {
            intent = new Intent(this, ActiveActivity.class);
            startActivity(intent);
            finish();
        } else if (view == btn_main2) {
            intent = new Intent(this, GiftActivity.class);
            startActivity(intent);
            finish();
        } else if (view == btn_main3) {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (view == btn_main4) {
            intent = new Intent(this, DashBoardActivity.class);
            startActivity(intent);
            finish();
        } else if (view == btn_main5) {
            intent = new Intent(this, EditActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Creates the request object if needed. The list request sends the token and car code, while
     * the confirm request below sends only the token.
     */
    private void runGetNoticeList() {
        if (noticeListPro == null) noticeListPro = new NoticeListPro();
        noticeListPro.postJson(this, userPref.getString("ltk"), userPref.getString("car_code"), this);
    }

    private void runNoticeConfirm() {
        if (noticeConfirmPro == null) noticeConfirmPro = new NoticeConfirmPro();
        noticeConfirmPro.postJson(this, userPref.getString("ltk"), this);
    }

    @Override
    public void onWebResult(CmdEnum cmd, WebError err, String msg) {
        // The outer switch tests the error and the inner one the command; a successful confirm
        // result matches no case and changes nothing.
        switch (err) {
            case SUCCESS:
                switch (cmd) {
                    case noticeList:
                        for (int i = 0; i < noticeListPro.alarmItems.size(); i++) {
                            items.add(noticeListPro.alarmItems.get(i));
                        }
                        adapter.notifyDataSetChanged();

                        // The choice between the list and the empty view depends on this result's
                        // size, not on the accumulated items.
                        if(noticeListPro.alarmItems.size() > 0) {
                            lv_list.setVisibility(View.VISIBLE);
                            ll_no_alarm.setVisibility(View.GONE);
                        }else{
                            lv_list.setVisibility(View.GONE);
                            ll_no_alarm.setVisibility(View.VISIBLE);
                        }
                        // Confirm is sent only after a successful list, on the main thread;
                        // runOnUiThread runs it at once when already on that thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                runNoticeConfirm();
                            }
                        });
                        break;
                }
                break;
            // Any failed result, for the list or for the confirm, comes here.
            default:
                SimpleDialog simpleDialog = new SimpleDialog(this);
                switch (cmd){
                    case noticeList:

                        break;
                }
                // Skipped while the activity is finishing, so views of a closing screen are left
                // alone; on any error the message is shown, over the no-alarm view when the list
                // failed (a failed confirm keeps the notices shown).
                if(!isFinishing()) {
                    simpleDialog.setMessage(msg);
                    simpleDialog.show();
                    if (cmd == CmdEnum.noticeList) {
                        lv_list.setVisibility(View.GONE);
                        ll_no_alarm.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }
}
