/*
 * Shows one week of activity: a ViewPager of 200 week pages above a paged ListView of entries for
 * the selected week, plus a bottom tab bar. onCreate needs a BTManager instance; without one it
 * sends the user to the intro and closes. The shared weekInfoItem carries the selected week's
 * dates, token and car code. Swiping a page shifts those dates by seven days and calls
 * getWeekInfo. A successful week-info result fills the visible page and then requests page one of
 * the week list, and scrolling to the list's end requests further pages until maxpaging.
 */
package com.priterel.cubebox.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.cubebox.R;
import com.priterel.cubebox.adapter.ActiveAdapter;
import com.priterel.cubebox.adapter.ViewPagerAdapter;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.item.WeekInfoItem;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.userUtil.Util_Date;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;
import com.priterel.cubebox.web.WeekInfoPro;
import com.priterel.cubebox.web.WeekListPro;

import java.util.ArrayList;

public class ActiveActivity extends BaseActivity implements View.OnClickListener, ResultListener {
    ListView lv_list;
    ActiveAdapter adapter;
    LinearLayout btn_main2;
    LinearLayout btn_main4;
    LinearLayout btn_main1;
    LinearLayout btn_main5;
    RelativeLayout btn_main3;
    ImageView iv_main1;
    ImageView iv_main2;
    ImageView iv_main3;
    ImageView iv_main4;
    ImageView iv_main5;
    private final String TAG = ActiveActivity.class.getSimpleName();
    private WeekInfoPro weekInfoPro;
    ViewPagerAdapter viewPagerAdapter;
    ViewPager viewPager;
    /**
     * Next list page to request, counted from 1; onPageSelected resets it to 1 whenever the week
     * changes.
     */
    int paging = 1;
    /**
     * Total page count from the last week-list result; scroll loading stops once paging equals it.
     */
    int maxpaging = 0;
    /**
     * Owns the entries the list adapter shows; onCreate replaces it before the adapter binds to
     * its activeItems.
     */
    private WeekListPro weekListPro = new WeekListPro();
    /**
     * Request state for the selected week: start and end dates, plus the token and car code that
     * getWeekInfo fills in. Both the info and the list requests send it.
     */
    private WeekInfoItem weekInfoItem = new WeekInfoItem();
    /**
     * One placeholder per pager page. init adds 200 items and puts the current week at the last
     * index, so earlier weeks are reached by swiping back.
     */
    private ArrayList<WeekInfoItem> alWeekinfoItem = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active);
        if (BTManager.getInstance() == null) {
            Define.gotoIntro(this);
            finish();
        } else {
            userPref = new UserPref(getApplicationContext());
            weekInfoPro = new WeekInfoPro();
            weekListPro = new WeekListPro();
            // The dates must be set before init, because its setDate(pos) reads start_dt to label
            // the last page; end_dt is start plus six days, a seven-day week.
            weekInfoItem.start_dt = Util_Date.getWeekStartDateForNow();
            weekInfoItem.end_dt = Util_Date.getMoveDate(weekInfoItem.start_dt, 6);
            init();
            setList();
            showUserInfo();
            setBellCount(userPref.getLong("alarm_cnt"));
            setGiftCount(userPref.getLong("gift_cnt"));
            // The adapter wraps weekListPro's own activeItems list, so later notifyDataSetChanged
            // calls show whatever that object has loaded.
            adapter = new ActiveAdapter(this, R.layout.item_active, weekListPro.activeItems);
            lv_list.setAdapter(adapter);
            getWeekInfo(Util_Date.getWeekStartDateForNow(), Util_Date.getWeekEndDateForNow());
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

    private void showUserInfo() {
        boolean carReg = userPref.isLoginUser();
        userPref.getUserInfo(userInfo);
        setInfo(userInfo, carReg);
    }


    /**
     * Labels page arrayIndex with the selected week and its neighbours with the weeks seven days
     * before and after, so the dates are right after a swipe. Example at start: index 199 gets
     * this week, 198 the previous one, and index 200 is dropped by the range check in the
     * three-argument overload.
     */
    private void setDate(int arrayIndex) {
        setDate(arrayIndex, weekInfoItem.start_dt, weekInfoItem.end_dt);
        if (arrayIndex > 0) {
            String preStartDt = Util_Date.getMoveDate(weekInfoItem.start_dt, -7);
            setDate(arrayIndex - 1, Util_Date.getWeekStartDate(preStartDt), Util_Date.getWeekEndDate(preStartDt));
        }
        if (arrayIndex < alWeekinfoItem.size()) {
            String nextStartDt = Util_Date.getMoveDate(weekInfoItem.start_dt, 7);
            setDate(arrayIndex + 1, Util_Date.getWeekStartDate(nextStartDt), Util_Date.getWeekEndDate(nextStartDt));
        }
    }

    /**
     * Ignores indexes outside the list, so callers can pass the neighbours of the first and last
     * pages without checking.
     */
    private void setDate(int arrayIndex, String start_dt, String end_dt) {
        if (arrayIndex < 0 || arrayIndex >= alWeekinfoItem.size())
            return;
        alWeekinfoItem.get(arrayIndex).start_dt = start_dt;
        alWeekinfoItem.get(arrayIndex).end_dt = end_dt;
    }

    public void setPoints(String point, String weekTip) {
    }

    /**
     * Creates the 200 pages, opens the pager on the last one, and wires the pager, list and tab
     * listeners.
     */
    public void init() {
        for (int i = 0; i < 200; i++) {
            alWeekinfoItem.add(new WeekInfoItem());
        }
        pos = alWeekinfoItem.size() - 1;
        setDate(pos);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPagerAdapter = new ViewPagerAdapter(this, alWeekinfoItem);
        viewPager.setAdapter(viewPagerAdapter);
        viewPagerAdapter.setView(viewPager);
        viewPager.setCurrentItem(pos);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the direction of the move matters: a lower index means one week back, a
                // higher one a week forward, both counted from weekInfoItem.start_dt, which
                // getWeekInfo then updates. Example: going from page 199 to 198 moves start_dt
                // seven days earlier.
                if (pos != position) {
                    if (pos > position) {
                        paging = 1;
                        String dt = Util_Date.getMoveDate(weekInfoItem.start_dt, -7);
                        getWeekInfo(Util_Date.getWeekStartDate(dt), Util_Date.getWeekEndDate(dt));
                        // listview reset
                        lv_list.setSelectionAfterHeaderView();
                    } else {
                        paging = 1;
                        String dt = Util_Date.getMoveDate(weekInfoItem.start_dt, 7);
                        getWeekInfo(Util_Date.getWeekStartDate(dt), Util_Date.getWeekEndDate(dt));
                        // listview reset
                        lv_list.setSelectionAfterHeaderView();
                    }
                    // Runs after getWeekInfo has stored the moved dates, so the new page and its
                    // neighbours get the new week.
                    setDate(position);
                }
                pos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops with the last row visible, no
                // request is pending and pages remain. Example: with maxpaging 3, paging goes from
                // 1 to 2 to 3 and then stops.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemVisibleFlag) {
                    if (!mLockListView && paging != maxpaging) {
                        paging++;
                        // The lock stops repeated idle events from sending duplicate requests; the
                        // weekList result clears it.
                        mLockListView = true;
                        weekListPro.postJson(ActiveActivity.this, weekInfoItem, String.valueOf(paging), ActiveActivity.this);
                    }
                }

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen; an empty list never counts.
                lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });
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
        iv_main1.setActivated(true);
        btn_main1.setOnClickListener(this);
        btn_main2.setOnClickListener(this);
        btn_main3.setOnClickListener(this);
        btn_main4.setOnClickListener(this);
        btn_main5.setOnClickListener(this);
    }
    /**
     * 리스트뷰에서 마지막이 보여지는가를 판단하는 플래그
     */
    private boolean lastItemVisibleFlag = false;

    /**
     * 리스트뷰를 재로딩 요청했는가를 판단하는 플래그
     */
    private boolean mLockListView = false;


    /**
     * Index of the last selected pager page; onPageSelected compares against it to find the swipe
     * direction.
     */
    int pos = 0;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // A click on the first tab does nothing here. The other tabs open their screen and finish
        // this one, which keeps it off the back stack.
        if(view == btn_main1){

        }else if(view == btn_main2){
            startActivity(new Intent(ActiveActivity.this, GiftActivity.class));
            finish();
        }else if(view == btn_main3){
            startActivity(new Intent(ActiveActivity.this, MainActivity.class));
            finish();
        }else if(view == btn_main4){
            startActivity(new Intent(ActiveActivity.this, DashBoardActivity.class));
            finish();
        }else if(view == btn_main5){
            startActivity(new Intent(ActiveActivity.this, EditActivity.class));
            finish();
        }
    }

    /**
     * The dates are stored even when no car is registered, so the pager's week tracking stays in
     * step. The request itself goes out only for a registered car, with the saved token and car
     * code.
     */
    private void getWeekInfo(String start_dt, String end_dt) {
        weekInfoItem.start_dt = start_dt;
        weekInfoItem.end_dt = end_dt;
        if (!userPref.isRegCar()) {
            // 차량 등록도 하지 않은 회원 입니다. 차량 등록을 해야 합니다
            return;
        }
        weekInfoItem.token = userPref.getString("ltk");
        weekInfoItem.car_code = userPref.getString("car_code");
        weekInfoPro.postJson(this, weekInfoItem, this);
    }

    @Override
    public void onWebResult(CmdEnum cmd, WebError err, String msg) {
        // The two results are chained: success here triggers the list request, so the list never
        // loads for a week whose info failed.
        if (cmd.equals(CmdEnum.weekInfo)) {
            if (err.equals(WebError.SUCCESS)) {
                // This local pos shadows the field and reads the page now shown, so the result
                // lands on the visible page.
                int pos = viewPager.getCurrentItem();
                alWeekinfoItem.get(pos).start_dt = weekInfoPro.weekInfoItem.start_dt;
                alWeekinfoItem.get(pos).end_dt = weekInfoPro.weekInfoItem.end_dt;
                alWeekinfoItem.get(pos).week_point = weekInfoPro.weekInfoItem.week_point;
                alWeekinfoItem.get(pos).cur_point = weekInfoPro.weekInfoItem.cur_point;

                alWeekinfoItem.get(pos).point_dt_1 = weekInfoPro.weekInfoItem.point_dt_1;
                alWeekinfoItem.get(pos).point_dt_2 = weekInfoPro.weekInfoItem.point_dt_2;
                alWeekinfoItem.get(pos).point_dt_3 = weekInfoPro.weekInfoItem.point_dt_3;
                alWeekinfoItem.get(pos).point_dt_4 = weekInfoPro.weekInfoItem.point_dt_4;
                alWeekinfoItem.get(pos).point_dt_5 = weekInfoPro.weekInfoItem.point_dt_5;
                alWeekinfoItem.get(pos).point_dt_6 = weekInfoPro.weekInfoItem.point_dt_6;
                alWeekinfoItem.get(pos).point_dt_7 = weekInfoPro.weekInfoItem.point_dt_7;
                viewPagerAdapter.notifyDataSetChanged();
                // Sends the current paging value, which onPageSelected reset to 1 for a new week.
                weekListPro.postJson(this, weekInfoItem, String.valueOf(paging), this);
            } else {
                viewPagerAdapter.notifyDataSetChanged();
            }
        }else if (cmd.equals(CmdEnum.weekList)) {
            // Read on success and on failure alike. mLockListView is cleared either way, so
            // scrolling can send the next request.
            maxpaging = weekListPro.total_pages;
            if (err.equals(WebError.SUCCESS)) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetChanged();
            }
            mLockListView = false;
        }
    }
}
