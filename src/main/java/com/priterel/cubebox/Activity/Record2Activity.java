/*
 * Runs a trouble-code screen that asks the connected OBD device for diagnostic codes and can also
 * page through server records by month. A check sends CMD.Diag_DTC, shows the checking panel and
 * arms a timeout; onUploadServer with sendDTC cancels the timeout and replaces items with the
 * single record from btManager.getDtcInfoEx. Picking a month stores Y and M, resets paging and
 * calls runDtcInfo; onWebResult stores total_pages and refreshes the list, and the scroll listener
 * requests further pages. The adapter shows the items list, which is the same object as
 * dtcInfoPro.items, and small visibility helpers choose between the list, no-error, no-OBD and
 * error panels.
 */
package com.priterel.cubebox.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priterel.cubebox.Dialog.MonYearDialog;
import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.adapter.RecordAdapter;
import com.priterel.cubebox.bt.BTListener;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.bt.EnumBTState;
import com.priterel.cubebox.item.DtcItem;
import com.priterel.cubebox.item.RecordItem;
import com.priterel.cubebox.item.RecordListItem;
import com.priterel.cubebox.obd.CMD;
import com.priterel.cubebox.obd.PacketCheck;
import com.priterel.cubebox.obd.ReceiveListener;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.userUtil.Util_Date;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.DtcInfoPro;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

import java.util.ArrayList;

public class Record2Activity extends AppCompatActivity implements View.OnClickListener,ReceiveListener, BTListener, ResultListener {
    private final String TAG = "RecordActivity";
    LinearLayout ll_back, ll_main, ll_month;
    LinearLayout ll_main_2, ll_no_err, ll_no_obd;
    TextView tv_date, tv_err, tv_no_obd;
    Button btn_check;
    TextView tv_01;
    TextView tv_02;
    ListView lv_list;
    RecordAdapter adapter;
    ImageView iv_image1, iv_image2;
    LinearLayout btn_main1;
    LinearLayout btn_main2;
    RelativeLayout btn_main3;
    LinearLayout btn_main4;
    LinearLayout btn_main5;
    ImageView iv_main1;
    ImageView iv_main2;
    ImageView iv_main3;
    ImageView iv_main4;
    ImageView iv_main5;
    UserPref userPref;
    Intent intent;
    BTManager btManager;
    ArrayList<RecordItem> items;
    /**
     * Replaced in onCreate by a fresh instance just before items is taken from it, so items always
     * refers to the list of the instance that runDtcInfo posts through.
     */
    DtcInfoPro dtcInfoPro = new DtcInfoPro();
    int paging = 1;         //현재 페이지
    int maxPaging = 0;       //총 페이지
    /**
     * Y and M hold the month last chosen in the picker; Y stays 0 until a month is chosen and is
     * set back to 0 after a device check, and the scroll listener reads 0 as no server paging.
     */
    int Y = 0;
    int M = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record2);
        // Without a BTManager singleton the screen cannot work, so it returns to the intro before
        // any view or field below is set up, leaving btManager null.
        if (BTManager.getInstance() == null) {
            Define.gotoIntro(this);
            finish();
            return;
        }
        btManager = BTManager.getInstance();
        userPref = new UserPref(getApplicationContext());
        dtcInfoPro = new DtcInfoPro();
        items = dtcInfoPro.items;
        // init must run before setList, since setList binds the adapter to the lv_list that init
        // looks up.
        init();
        setList();
        setGiftCount(userPref.getLong("gift_cnt"));
        // Both checks can apply; noOBD runs second and sets the same views, so the no-OBD panel
        // then wins over the not-connected panel.
        if (!btManager.isOBDConnected()) {
            noOBDConnect();
        }
        if (!userPref.isRegOBD()) {
            noOBD();
        }
    }

    private void setGiftCount(long value) {
        TextView tv_gift_count = findViewById(R.id.tv_gift_count);
        // A count of 0 hides the badge entirely instead of showing 0.
        if (value == 0) {
            tv_gift_count.setVisibility(View.GONE);
        } else {
            tv_gift_count.setVisibility(View.VISIBLE);
            tv_gift_count.setText(String.valueOf(value));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Bluetooth state and parsed-packet callbacks are pointed at this activity each time
        // it becomes visible.
        if (btManager != null) {
            btManager.setBtListener(this);
            btManager.setReceiveParserListener(this);
        }

        // The checking panel is shown first and reverted at once when there is no OBD link,
        // leaving the main panel visible.
        setChecking(true);
        if (btManager.isOBDConnected()) {
            // Diag_DTC requests the check; the result comes back through onUploadServer with
            // sendDTC, which cancels this 30 second timeout.
            btManager.send(CMD.Diag_DTC, null);
            handler.postDelayed(timeout, 30 * 1000);
        } else {
            setChecking(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending timeout keeps it from changing this activity's views after
        // destruction.
        handler.removeCallbacks(timeout);
    }

    @Override
    public void onClick(View v) {
        if (v == ll_back) {
            finish();
        } else if (v == btn_check) {
            setChecking(true);
            if (btManager.isOBDConnected()) {
                btManager.send(CMD.Diag_DTC, null);
                handler.postDelayed(timeout, 20 * 1000);
            } else {
                // The dialog's OK button only closes it; the checking panel is reverted right
                // after the dialog is shown.
                SimpleDialog dialog = new SimpleDialog(this);
                dialog.setMessage(R.string.record_no_dialog);      //블루투스 미연결
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
                setChecking(false);
            }
        } else if (v == ll_month) {
            MonYearDialog dialog = new MonYearDialog(this);
            dialog.setbtnClickListener(new MonYearDialog.btnClickListener() {
                @Override
                public void onButton0(int year, int month) {
                    // set_date is filled with the year and then the month as integers.
                    String date = String.format(getResources().getString(R.string.set_date), year, month);
                    tv_date.setText(date);
                    // paging goes back to 1 so a new month always starts from its first page, and
                    // Y and M are saved so the scroll listener can request later pages of the same
                    // month.
                    paging = 1;
                    Y = year;
                    M = month;
                    runDtcInfo(year, month);
                }
            });
            dialog.show();
        } else if (v == btn_main1) {
            intent = new Intent(this, ActiveActivity.class);
            startActivity(intent);
            finish();
        } else if (v == btn_main2) {
            intent = new Intent(this, GiftActivity.class);
            startActivity(intent);
            finish();
        } else if (v == btn_main3) {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (v == btn_main4) {
            intent = new Intent(this, DashBoardActivity.class);
            startActivity(intent);
            finish();
        } else if (v == btn_main5) {
            intent = new Intent(this, EditActivity.class);
            startActivity(intent);
            finish();
        } else if (v == tv_no_obd) {
            if (userPref.isLoginUser()) {
                intent = new Intent(this, RequestActivity.class);
            } else {
                intent = new Intent(this, LoginActivity.class);
            }
            startActivity(intent);
            finish();
        }
    }

    private void runDtcInfo(int year, int month) {
        // Without a registered car nothing is sent and no onWebResult follows, so the list and
        // panels stay as they were.
        if (!userPref.isRegCar()) {
            return;
        }
        String ltk = userPref.getString("ltk");
        String carCode = userPref.getString("car_code");
        // Year is zero-padded to four digits and month to two, so year 12 and month 3 give 001203.
        String ym = String.format("%04d%02d", year, month);
        // The reply arrives through onWebResult with cmd dtcInfo; the current page number is sent
        // as a string.
        dtcInfoPro.postJson(this, ltk, ym, carCode, String.valueOf(paging), this);
    }


    public void init() {
        lv_list = findViewById(R.id.lv_list);
        iv_image1 = findViewById(R.id.iv_image1);
        Glide.with(this).load(R.drawable.vehicle_search_icon).into(iv_image1);
        iv_image2 = findViewById(R.id.iv_image2);
        Glide.with(this).load(R.drawable.vehicle_loading).into(iv_image2);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_month = (LinearLayout) findViewById(R.id.ll_month);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        ll_main_2 = (LinearLayout) findViewById(R.id.ll_main_2);
        ll_no_err = (LinearLayout) findViewById(R.id.ll_no_err);
        ll_no_obd = (LinearLayout) findViewById(R.id.ll_no_obd);

        // The header shows the current month in this pattern until a month is picked.
        String nowTime = Util_Date.getNowTimeToString("yyyy년 M월");
        tv_date = findViewById(R.id.tv_date);
        tv_date.setText(nowTime);
        tv_no_obd = findViewById(R.id.tv_no_obd);
        tv_no_obd.setOnClickListener(this);
        tv_err = findViewById(R.id.tv_err);
        btn_check = findViewById(R.id.btn_check);
        ll_back.setOnClickListener(this);
        ll_month.setOnClickListener(this);
        btn_check.setOnClickListener(this);
        tv_01 = (TextView) findViewById(R.id.tv_01);
        tv_02 = (TextView) findViewById(R.id.tv_02);
        // The five btn_main views switch to other screens in onClick; btn_main3 is cast to
        // RelativeLayout, so its cast must match its type in the layout.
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
    }

    public void setList() {
        // The adapter holds the shared items list, so every change to that list needs
        // notifyDataSetChanged to appear.
        adapter = new RecordAdapter(this, R.layout.item_record, items);
        lv_list.setAdapter(adapter);
        lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // More rows are requested only when scrolling stops with the last row in view and
                // no request is pending.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (lastItemVisibleFlag && !mLockListView) {
                        // Y of 0 means no month was picked or the list holds a device result, so
                        // there is nothing to page; paging equal to maxPaging means the last page
                        // is already loaded.
                        if (Y == 0) return;
                        if (paging == maxPaging) return;        //마지막
                        paging++;
                        // The lock stays set until a successful dtcInfo result clears it in
                        // onWebResult, which keeps repeated scroll stops from sending the same
                        // page twice.
                        mLockListView = true;
                        runDtcInfo(Y, M);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // For example first visible row 8 plus 4 visible rows reaches a total of 12, so
                // the last row is showing; an empty list never counts as scrolled to the end.
                lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });
    }

    private void setTest() {
        // Fills items with three sample records, each holding three entries where entry j carries
        // j+1 codes, and shows the list.
        lv_list.setVisibility(View.VISIBLE);
        ll_no_obd.setVisibility(View.GONE);
        ll_no_err.setVisibility(View.GONE);
        for (int i = 0; i < 3; i++) {
            RecordItem recordItem = new RecordItem();

            recordItem.date = Util_Date.getNowTimeToString(getResources().getString(R.string.date_format1));
            ArrayList<RecordListItem> recordListItems = new ArrayList<>();
            for (int j = 0; j < 3; j++) {
                RecordListItem recordListItem = new RecordListItem();
                recordListItem.name = "test" + j;
                recordListItem.errnumb = j;
                ArrayList<DtcItem> dtcItems = new ArrayList<>();
                for (int k = 0; k < j + 1; k++) {
                    DtcItem dtcItem = new DtcItem();
                    dtcItem.code = "PTEST" + k;
                    dtcItem.name = "testtheerror\n2lines" + k;
                    dtcItems.add(dtcItem);
                }
                recordListItem.dtcItems = dtcItems;
                recordListItems.add(recordListItem);
            }
            recordItem.items = recordListItems;
            items.add(recordItem);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * true shows ll_main_2 and hides ll_main, false does the reverse, so exactly one of the two is
     * visible after each call.
     */
    private void setChecking(boolean isCheck) {
        if (isCheck) {
            ll_main.setVisibility(View.GONE);
            ll_main_2.setVisibility(View.VISIBLE);
        } else {
            ll_main.setVisibility(View.VISIBLE);
            ll_main_2.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves only tv_err visible; used for any failed web result.
     */
    private void noTokenErr() {
        lv_list.setVisibility(View.GONE);
        ll_no_err.setVisibility(View.GONE);
        ll_no_obd.setVisibility(View.GONE);
        tv_err.setVisibility(View.VISIBLE);
    }

    /**
     * true shows the no-error panel in place of the list; the no-OBD panel and the error text are
     * hidden either way.
     */
    private void noErr(boolean isErr) {
        lv_list.setVisibility(isErr ? View.GONE : View.VISIBLE);
        ll_no_err.setVisibility(isErr ? View.VISIBLE : View.GONE);
        ll_no_obd.setVisibility(View.GONE);
        tv_err.setVisibility(View.GONE);
    }

    /**
     * true swaps tv_01 to record_tx5 and hides tv_02; false restores record_tx3 and shows tv_02.
     */
    private void isFail(boolean isFail) {
        if (isFail) {
            tv_01.setText(R.string.record_tx5);
            tv_02.setVisibility(View.GONE);
        } else {
            tv_01.setText(R.string.record_tx3);
            tv_02.setVisibility(View.VISIBLE);
        }
    }

    private void noOBD() {
        lv_list.setVisibility(View.GONE);
        ll_no_err.setVisibility(View.GONE);
        ll_no_obd.setVisibility(View.VISIBLE);
        tv_err.setVisibility(View.GONE);
    }

    /**
     * Reuses the no-error panel with record_tx6 and tv_02 hidden, so a later isFail(false) is what
     * restores its normal text.
     */
    private void noOBDConnect() {
        ll_no_obd.setVisibility(View.GONE);
        ll_no_err.setVisibility(View.VISIBLE);
        lv_list.setVisibility(View.GONE);
        tv_err.setVisibility(View.GONE);
        tv_02.setVisibility(View.GONE);
        tv_01.setText(R.string.record_tx6);
    }

    private boolean lastItemVisibleFlag = false;        // 리스트 스크롤이 마지막 셀(맨 바닥)로 이동했는지 체크할 변수
    private boolean mLockListView = false;        // 데이터 불러오는 중인지 체크할 변수
    Handler handler = new Handler();
    /**
     * When no device result arrives in time, the checking panel closes and the no-error panel
     * shows the failure text.
     */
    Runnable timeout = new Runnable() {
        @Override
        public void run() {
            setChecking(false);
            noErr(true);
            isFail(true);
        }
    };

    @Override
    public void onReceivedPacket(byte[] bytes, int i) {
        byte cmd = bytes[PacketCheck.IDX_CMD];
    }

    @Override
    public void onUploadServer(CmdEnum cmd, boolean b) {
        // Only sendDTC is handled; the boolean argument is not read.
        if (cmd == CmdEnum.sendDTC) {
            handler.removeCallbacks(timeout);
            // UI changes go through runOnUiThread so they run on the main thread whatever thread
            // delivers this callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing items and setting Y to 0 drops any server page rows and turns off
                    // scroll paging for the device result.
                    items.clear();
                    Y = 0;
                    RecordItem recordItem = btManager.getDtcInfoEx();
                    // A record with no entries adds no row, so items ends empty and noErr shows
                    // the no-error panel; otherwise the one record is stamped with the current
                    // time.
                    if (recordItem.getCount() > 0) {
                        recordItem.date = Util_Date.getNowTimeToString(getResources().getString(R.string.date_format1));
                        items.add(recordItem);
                    }
                    setChecking(false);
                    noErr(items.size() == 0);
                    // With a record present, isFail(true) also switches tv_01 to record_tx5 and
                    // hides tv_02 inside the now hidden no-error panel.
                    isFail(items.size() > 0);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onBTState(EnumBTState enumBTState) {

    }

    @Override
    public void onChanged(byte[] bytes) {

    }

    @Override
    public void onReceive(byte[] bytes) {

    }

    @Override
    public void onWebResult(CmdEnum cmd, WebError error, String msg) {
        // Only a SUCCESS result for dtcInfo changes anything; SUCCESS for any other command is
        // ignored.
        switch (error) {
            case SUCCESS:
                switch (cmd) {
                    case dtcInfo:
                        // total_pages caps paging for the scroll listener; this method adds no
                        // rows itself and only refreshes the adapter over items, the list shared
                        // with dtcInfoPro.
                        maxPaging = dtcInfoPro.total_pages;
                        adapter.notifyDataSetChanged();
                        noErr(items.size() == 0);
                        mLockListView = false;
                        break;
                }
                break;
            default:
                // Any error shows the error text, skipped while the activity is finishing so views
                // being torn down are left alone.
                if (!isFinishing()) {
                    noTokenErr();
                }
                break;
        }
    }
}
