/*
 * Shows one day of driving-habit statistics, chosen by paging through the last 200 days, plus that
 * week's daily points, some banners and live trip data. Web calls run in a fixed chain. runBanner
 * leads to getHabit through onWebResult, and each habit result then leads to runWeekHabit. Pos,
 * searchDate and mondayDay are shared state that decides which page and week the chain fetches.
 * While started, a self-rescheduling runnable asks the OBD device over Bluetooth for real-time
 * trip frames. Valid frames that arrive while today's page is shown are added onto the day's
 * server totals on the handler's thread and written into that page.
 */
package com.priterel.cubebox.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.adapter.HabitViewPagerAdapter;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.item.BannerItem;
import com.priterel.cubebox.item.HabitItem;
import com.priterel.cubebox.item.WeekHabitItem;
import com.priterel.cubebox.obd.CMD;
import com.priterel.cubebox.obd.ComFrame;
import com.priterel.cubebox.obd.PacketCheck;
import com.priterel.cubebox.obd.ReceiveListener;
import com.priterel.cubebox.obd.item.TripInfo;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.userUtil.Util_Log;
import com.priterel.cubebox.view.PointMiniGraph;
import com.priterel.cubebox.web.BannerPro;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.SafeHabitPro;
import com.priterel.cubebox.web.WebError;
import com.priterel.cubebox.web.WeekHabitPro;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * 습관화를 보여주는 화면
 */
public class HabitActivity extends AppCompatActivity implements View.OnClickListener, ResultListener, ReceiveListener {

	final String TAG = HabitActivity.class.getSimpleName();
	/**
	 * Only assigned when Define.IS_SAVE_LOG is set, and only used in onReceivedPacket under the
	 * same flag.
	 */
	Util_Log userLog;

	//로컬DB
	final int REAL_TIME_CYCLE = 5 * 1000;
	UserPref userPref;

	//BlueTooth
	BTManager btManager;

	//View
	LinearLayout ll_back, ll_ad;
	ViewPager vp_pager;
	LinearLayout btn_main1, btn_main2, btn_main4, btn_main5;
	RelativeLayout btn_main3;
	ImageView iv_main1, iv_main2, iv_main3, iv_main4, iv_main5;
	TextView tv_all_point, tv_cal;
	TextView tv_day1, tv_day2, tv_day3,
			tv_day4, tv_day5, tv_day6, tv_day7;
	TextView tv_day1_nmb, tv_day2_nmb, tv_day3_nmb,
			tv_day4_nmb, tv_day5_nmb, tv_day6_nmb, tv_day7_nmb;


	PointMiniGraph graph1, graph2, graph3, graph4;
	TextView tv_graph1, tv_graph2, tv_graph3, tv_graph4;

	//Web
	BannerPro bannerPro;
	/**
	 * Created eagerly because changeInfoRunnable reads its habitItem from the first valid packet,
	 * even before any habit result has arrived.
	 */
	SafeHabitPro safeHabitPro = new SafeHabitPro();
	WeekHabitPro weekHabitPro;
	/**
	 * One item per day, oldest first, with today last; pager page indexes match list indexes, so
	 * pos selects the item that changeInfo overwrites.
	 */
	ArrayList<HabitItem> alHabitItem = new ArrayList<>();

	//Variable
	Intent intent;

	/**
	 * Set in onStop and cleared in onStart; the polling runnable, the packet callback,
	 * changeInfoRunnable and the trip-upload result all check it, so work already posted or in
	 * flight does nothing once the activity stops.
	 */
	boolean isStop = false;
	Handler handler = new Handler();

	/**
	 * Scratch item rebuilt by changeInfoRunnable for each packet from the server totals plus the
	 * trip counters, then copied into the current page by changeInfo.
	 */
	HabitItem habitItem = new HabitItem();
	HabitViewPagerAdapter adapter;
	/**
	 * preDate marks the last day that changeInfoRunnable checked, so its day-of-month can be
	 * compared with the current time to detect midnight.
	 */
	Date now, preDate;
	/**
	 * Formats day keys such as the HabitItem.day values and searchDate that are sent to the web
	 * calls.
	 */
	SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd");

	/**
	 * searchDate is the day of the page shown and mondayDay is that week's Monday. weeksMonday is
	 * the Monday of the current week, changed only at a day rollover, and setWeekPoints compares
	 * it with mondayDay to grey out future days.
	 */
	String searchDate, mondayDay, weeksMonday;
	/**
	 * Holds the first on-time string seen since onStart; reset there so log comparisons start
	 * again after each restart.
	 */
	String preOnTime = "";

	/**
	 * Index of the page shown; onReceivedPacket ignores live data unless this is the last index,
	 * which is today.
	 */
	int pos = 0;
	final int MAX_COUNT = 200;

	/**
	 * Sends one real-time trip request, then reposts itself every REAL_TIME_CYCLE ms. It keeps
	 * rescheduling while the OBD link is down, so polling resumes by itself once the link returns,
	 * and stops only through isStop or removeCallbacks.
	 */
	Runnable realTimeTripRunnable = new Runnable() {
		@Override
		public void run() {
			if (isStop) return;

			if (btManager.isOBDConnected()) {
				btManager.sendRealTimeTrip();
			}

			handler.postDelayed(realTimeTripRunnable, REAL_TIME_CYCLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_habit);

		// Without a BTManager the screen cannot work, so it returns to the intro and leaves before
		// init, so no field is built; btManager stays null, which makes onStart skip polling.
		if (BTManager.getInstance() == null) {
			Define.gotoIntro(this);
			finish();
			return;
		}
		if (Define.IS_SAVE_LOG)
			userLog = Util_Log.getInstance();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		userPref = new UserPref(getApplicationContext());
		now = new Date(System.currentTimeMillis());
		searchDate = mFormat.format(now);

		// Both Mondays start equal, so the current week's future days are greyed; paging changes
		// only mondayDay.
		mondayDay = getMonday(searchDate);
		weeksMonday = getMonday(searchDate);

		// init must run before runBanner, because the web chain writes results into alHabitItem at
		// pos and into the pager adapter.
		init();
		setGiftCount(userPref.getLong("gift_cnt"));

		btManager = BTManager.getInstance();
		preDate = new Date();


		// Fixed text values are passed here.
		setCalText("20", "80", "50");
		// Starts the web chain: banner result, then habit for searchDate, then week points for
		// mondayDay.
		runBanner();

	}

	/**
	 * Hides the badge for a count of 0; otherwise shows the number, for example 3 shows "3".
	 */
	private void setGiftCount(long cnt) {
		TextView tv_gift_count = findViewById(R.id.tv_gift_count);

		if (cnt == 0) {
			tv_gift_count.setVisibility(View.GONE);
		} else {
			tv_gift_count.setVisibility(View.VISIBLE);
			tv_gift_count.setText(String.valueOf(cnt));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		isStop = false;
		if (btManager != null) {
			// Registers for packets on every start, because the listener is what feeds
			// onReceivedPacket; the first poll is delayed by 1 s.
			btManager.setReceiveParserListener(this);
			preOnTime = "";
			handler.postDelayed(realTimeTripRunnable, 1000);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStop = true;
		// Removing the callback stops the next poll, and isStop covers a runnable or packet that
		// is already running.
		handler.removeCallbacks(realTimeTripRunnable);
	}

	/**
	 * Starts the calendar MAX_COUNT days back and adds one day before each item. With 200 items
	 * the first is today minus 199 and the last is today, each keeping the current time of day.
	 */
	public void init() {

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(System.currentTimeMillis()));
		cal.add(Calendar.DAY_OF_MONTH, -MAX_COUNT);

		for (int i = 0; i < MAX_COUNT; i++) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
			HabitItem habitItem = new HabitItem();
			habitItem.date = cal.getTime();
			habitItem.day = mFormat.format(cal.getTime());
			alHabitItem.add(habitItem);
		}
		// Opens on the last page, today.
		pos = alHabitItem.size() - 1;

		vp_pager = findViewById(R.id.vp_pager);
		adapter = new HabitViewPagerAdapter(this, alHabitItem);
		vp_pager.setAdapter(adapter);
		adapter.setView(vp_pager);
		vp_pager.setCurrentItem(pos);
		vp_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int pos) {
				HabitActivity.this.pos = pos;
				searchDate = alHabitItem.get(pos).day;
				mondayDay = getMonday(searchDate);
				getHabit();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		ll_ad = findViewById(R.id.ll_ad);
		ll_back = findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		btn_main1 = findViewById(R.id.ll_main1);
		btn_main2 = findViewById(R.id.ll_main2);
		btn_main3 = findViewById(R.id.ll_main3);
		btn_main4 = findViewById(R.id.ll_main4);
		btn_main5 = findViewById(R.id.ll_main5);
		iv_main1 = findViewById(R.id.iv_main1);
		iv_main2 = findViewById(R.id.iv_main2);
		iv_main3 = findViewById(R.id.iv_main3);
		iv_main4 = findViewById(R.id.iv_main4);
		iv_main5 = findViewById(R.id.iv_main5);
		btn_main1.setOnClickListener(this);
		btn_main2.setOnClickListener(this);
		btn_main3.setOnClickListener(this);
		btn_main4.setOnClickListener(this);
		btn_main5.setOnClickListener(this);
		graph1 = findViewById(R.id.graph1);
		graph2 = findViewById(R.id.graph2);
		graph3 = findViewById(R.id.graph3);
		graph4 = findViewById(R.id.graph4);

		tv_graph1 = findViewById(R.id.tv_graph1);
		tv_graph2 = findViewById(R.id.tv_graph2);
		tv_graph3 = findViewById(R.id.tv_graph3);
		tv_graph4 = findViewById(R.id.tv_graph4);

		// All four gauges get the same span of 360 (630 minus 270), a 0–100 value range and a
		// starting value of 100. Later updates change only their text labels, never these values.
		graph1.setAngleRange(270, 630, false);
		graph1.setValueRange(0, 100, false);
		graph1.setValue(100, true);
		// Labels start at zero; graphs 1–3 use the count1 format and graph 4 uses count2.
		tv_graph1.setText(String.format(getResources().getString(R.string.count1), 0));

		graph2.setAngleRange(270, 630, false);
		graph2.setValueRange(0, 100, false);
		graph2.setValue(100, true);
		tv_graph2.setText(String.format(getResources().getString(R.string.count1), 0));

		graph3.setAngleRange(270, 630, false);
		graph3.setValueRange(0, 100, false);
		graph3.setValue(100, true);
		tv_graph3.setText(String.format(getResources().getString(R.string.count1), 0));

		graph4.setAngleRange(270, 630, false);
		graph4.setValueRange(0, 100, false);
		graph4.setValue(100, true);
		tv_graph4.setText(String.format(getResources().getString(R.string.count2), 0));

		tv_all_point = findViewById(R.id.tv_all_point);
		tv_day1 = findViewById(R.id.tv_day1);
		tv_day2 = findViewById(R.id.tv_day2);
		tv_day3 = findViewById(R.id.tv_day3);
		tv_day4 = findViewById(R.id.tv_day4);
		tv_day5 = findViewById(R.id.tv_day5);
		tv_day6 = findViewById(R.id.tv_day6);
		tv_day7 = findViewById(R.id.tv_day7);
		tv_day1_nmb = findViewById(R.id.tv_day1_nmb);
		tv_day2_nmb = findViewById(R.id.tv_day2_nmb);
		tv_day3_nmb = findViewById(R.id.tv_day3_nmb);
		tv_day4_nmb = findViewById(R.id.tv_day4_nmb);
		tv_day5_nmb = findViewById(R.id.tv_day5_nmb);
		tv_day6_nmb = findViewById(R.id.tv_day6_nmb);
		tv_day7_nmb = findViewById(R.id.tv_day7_nmb);
		tv_cal = findViewById(R.id.tv_cal);
	}

	// set BarChart
	private void setValueBarChart(HabitItem item) {
		// Only the texts under the gauges change; the gauge values set in init stay as they are.
		tv_graph1.setText(String.format(getResources().getString(R.string.count1), item.car_suddenstartcount));
		tv_graph2.setText(String.format(getResources().getString(R.string.count1), item.car_suddenstopcount));
		//overSpeed
		tv_graph3.setText(calOverSpeedTime(item.car_overspeedtime));

		// The echo score uses the count2 format, like graph 4's initial label.
		tv_graph4.setText(String.format(getResources().getString(R.string.count2), item.car_echoscore));
	}

	/**
	 * Picks a single unit and truncates. 45 s gives the seconds string with 45, 125 s gives 2
	 * minutes, and 3700 s gives 1 hour, dropping the remaining minutes. In the middle branch
	 * sec/60 is below 60, so % 60 does not change it.
	 */
	private String calOverSpeedTime(int sec) {
		String str;
		if (sec < 60) { // less than 1min
			str = String.format(getResources().getString(R.string.second), sec);
		} else if (sec >= (60 * 60)) {
			int val = sec / (60 * 60);
			str = String.format(getResources().getString(R.string.hour), val);
		} else { // grater than 1min and less than 1h
			int val = (sec / 60) % 60;
			str = String.format(getResources().getString(R.string.min), val);
		}

		return str;
	}


	/**
	 * Scales num against twice the limit and clamps the result to 0–100. For example, num 30 with
	 * limit 20 gives 3000/40 = 75. A limit below 1 with a positive num gives 100, and a num of 0
	 * or less gives 0.
	 */
	private int calBarChartValue(int num, int limitNum) {
		int ret = 0;
		if (limitNum < 1 && num > 0) {
			ret = 100;
		} else if (num > 0) {
			ret = (num * 100) / (limitNum * 2);
		}

		if (ret > 100) {
			ret = 100;
		} else if (ret < 0) {
			ret = 0;
		}
		return ret;
	}

	/**
	 * Reuses one BannerPro; its result returns through onWebResult as CmdEnum.banner.
	 */
	private void runBanner() {
		if (bannerPro == null) {
			bannerPro = new BannerPro();
		}
		bannerPro.postJson(this, this);
	}

	/**
	 * Stops the chain when no car is registered, so neither the day's habit nor the week points
	 * are requested. Otherwise it sends the stored ltk and car_code with searchDate.
	 */
	private void getHabit() {
		if (safeHabitPro == null) {
			safeHabitPro = new SafeHabitPro();
		}
		if (!userPref.isRegCar()) return;
		String ltk = userPref.getString("ltk");
		String car_code = userPref.getString("car_code");
		safeHabitPro.postJson(this, ltk, searchDate, car_code, this);
	}

	/**
	 * Called with mondayDay, so the request is for the week of the page shown.
	 */
	private void runWeekHabit(String date) {
		if (weekHabitPro == null) {
			weekHabitPro = new WeekHabitPro();
		}
		String ltk = userPref.getString("ltk");
		String car_code = userPref.getString("car_code");

		weekHabitPro.postJson(this, ltk, car_code, date, this);
	}

	/**
	 * When the page is in the current week, DAY_OF_WEEK (Sunday 1 to Saturday 7) greys the labels
	 * not yet reached. Label 1 is black from Monday (2) and label 7 is grey except on Sunday, when
	 * all seven are black. For example, on Wednesday (4) labels 1–3 are black and 4–7 grey. Pages
	 * in past weeks show all labels black.
	 */
	private void setWeekPoints(WeekHabitItem weekItem) {

		Calendar cal = null;
		int week = 0;

		if (mondayDay.equals(weeksMonday)) {
			cal = Calendar.getInstance();
			week = cal.get(Calendar.DAY_OF_WEEK);

			tv_day1.setTextColor((week >= 2) ? getResources().getColor(R.color.black) : getResources().getColor(R.color.gray_back));
			tv_day2.setTextColor((week >= 3) ? getResources().getColor(R.color.black) : getResources().getColor(R.color.gray_back));
			tv_day3.setTextColor((week >= 4) ? getResources().getColor(R.color.black) : getResources().getColor(R.color.gray_back));
			tv_day4.setTextColor((week >= 5) ? getResources().getColor(R.color.black) : getResources().getColor(R.color.gray_back));
			tv_day5.setTextColor((week >= 6) ? getResources().getColor(R.color.black) : getResources().getColor(R.color.gray_back));
			tv_day6.setTextColor((week >= 7) ? getResources().getColor(R.color.black) : getResources().getColor(R.color.gray_back));
			tv_day7.setTextColor(getResources().getColor(R.color.gray_back));

			if (week == 1) {
				tv_day1.setTextColor(getResources().getColor(R.color.black));
				tv_day2.setTextColor(getResources().getColor(R.color.black));
				tv_day3.setTextColor(getResources().getColor(R.color.black));
				tv_day4.setTextColor(getResources().getColor(R.color.black));
				tv_day5.setTextColor(getResources().getColor(R.color.black));
				tv_day6.setTextColor(getResources().getColor(R.color.black));
				tv_day7.setTextColor(getResources().getColor(R.color.black));
			}
		} else {
			tv_day1.setTextColor(getResources().getColor(R.color.black));
			tv_day2.setTextColor(getResources().getColor(R.color.black));
			tv_day3.setTextColor(getResources().getColor(R.color.black));
			tv_day4.setTextColor(getResources().getColor(R.color.black));
			tv_day5.setTextColor(getResources().getColor(R.color.black));
			tv_day6.setTextColor(getResources().getColor(R.color.black));
			tv_day7.setTextColor(getResources().getColor(R.color.black));
		}

		// The weekly total adds all seven daily points, while each day with 0 points shows "-"
		// instead of a number.
		int point = weekItem.point_dt_1
				+ weekItem.point_dt_2
				+ weekItem.point_dt_3
				+ weekItem.point_dt_4
				+ weekItem.point_dt_5
				+ weekItem.point_dt_6
				+ weekItem.point_dt_7;
		tv_all_point.setText(String.format(getResources().getString(R.string.points), point));
		tv_day1_nmb.setText((weekItem.point_dt_1 == 0) ? "-" : String.valueOf(weekItem.point_dt_1));
		tv_day2_nmb.setText((weekItem.point_dt_2 == 0) ? "-" : String.valueOf(weekItem.point_dt_2));
		tv_day3_nmb.setText((weekItem.point_dt_3 == 0) ? "-" : String.valueOf(weekItem.point_dt_3));
		tv_day4_nmb.setText((weekItem.point_dt_4 == 0) ? "-" : String.valueOf(weekItem.point_dt_4));
		tv_day5_nmb.setText((weekItem.point_dt_5 == 0) ? "-" : String.valueOf(weekItem.point_dt_5));
		tv_day6_nmb.setText((weekItem.point_dt_6 == 0) ? "-" : String.valueOf(weekItem.point_dt_6));
		tv_day7_nmb.setText((weekItem.point_dt_7 == 0) ? "-" : String.valueOf(weekItem.point_dt_7));
	}

	@SuppressLint("StringFormatInvalid")
	private void setCalText(String beforeCal, String afterCal, String currentPoint) {
		// The three arguments fill the habit_txt2 format in the order given.
		tv_cal.setText(String.format(getResources().getString(R.string.habit_txt2), beforeCal, afterCal, currentPoint));
	}

	@Override
	public void onClick(View v) {
		// Back only closes this screen. Each bottom button opens its screen and finishes this one,
		// so these screens do not pile up on the back stack.
		if (v == ll_back) {
			finish();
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
		}
	}

	@Override
	public void onWebResult(CmdEnum cmd, WebError error, String resultData) {

		// On success each command moves the chain forward. On failure, banner goes straight on to
		// getHabit without a dialog. A failed habit request re-applies the cached page item, still
		// fetches the week and then shows the dialog, as does any other failed command.
		switch (error) {
			case SUCCESS:
				switch (cmd) {
					case safeHabit:
						// Tags the server item with the requested day before changeInfo copies it
						// into the page at pos.
						safeHabitPro.habitItem.day = searchDate;
						changeInfo(safeHabitPro.habitItem, true);
						runWeekHabit(mondayDay);
						break;
					case banner:
						setBanners(bannerPro.bannerItems);
						getHabit();
						break;
					case weekHabit:
						setWeekPoints(weekHabitPro.weekHabitItem);
						break;
					// When a trip upload succeeds the day is fetched again, but only while the
					// screen is visible.
					case sendObdInfo_nowTrip:
						if (!isStop)
							getHabit();
						break;
				}
				break;
			default:
				// The activity is finishing, so no dialog is shown and nothing is fetched again.
				if (isFinishing()) return;
				switch (cmd) {
					case safeHabit:
						// Falls back to whatever the page item at pos already holds, so the gauges
						// still show that page's values.
						HabitItem habitItem = alHabitItem.get(pos);
						habitItem.day = searchDate;
						changeInfo(habitItem, true);
						runWeekHabit(mondayDay);
						break;
					case banner:
						getHabit();
						return;
				}
				SimpleDialog dialog = new SimpleDialog(this);
				dialog.setMessage(resultData);
				dialog.show();
				break;
		}
	}

	/**
	 * 날짜를 받아서 월요일 리턴
	 * @param date yyyyMMdd
	 * @return yyyyMMdd
	 */
	public static String getMonday(String date) {
		// Each call builds its own formatter instead of sharing mFormat.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date _date = null;
		try {
			_date = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(_date);
		// 일요일은 앞 주의 월요일로 계산
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			// Moving a Sunday back one day puts it in the week it ends. Setting MONDAY below then
			// gives six days earlier for a Sunday and two days earlier for a Wednesday.
			cal.add(Calendar.DATE, -1);
		}
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

		return sdf.format(cal.getTime());
	}

	/**
	 * 화면 데이터 변경
	 */
	private void changeInfo(HabitItem item, boolean isChangeData) {
		// Overwrites the item of the page shown, refreshes every pager page and updates the gauge
		// labels.
		alHabitItem.get(pos).set(item);
		adapter.notifyDataSetChanged();
		setValueBarChart(item);
	}

	@Override
	public void onReceivedPacket(byte[] packet, int length) {
		if (isStop) return;
		// Live trip data belongs to today only, so it is dropped while an older page is shown.
		if (pos != alHabitItem.size() - 1) return;

		// Only real-time trip frames (command byte 0x81) are parsed here; all other packets are ignored.
		if (packet[PacketCheck.IDX_CMD] == CMD.Now_Trip) {
			// frame and tripInfo are fields reused for every packet. changeInfoRunnable reads
			// tripInfo later, so a newer packet may replace the values before the posted runnable
			// runs.
			frame.Parsing(packet);

			if (frame.checkCRC()) {
				tripInfo.set(frame._payload, 0, frame._payloadSize);
				if (Define.IS_SAVE_LOG) {
					// Compares each packet's on-time with the first one seen since onStart and
					// logs when they match; preOnTime is not updated after that.
					if (preOnTime.isEmpty())
						preOnTime = tripInfo.getOnTimeToString();
					else {
						if (preOnTime.equals(tripInfo.getOnTimeToString())) {
							String msg = "**********\r\n" +
									"preOnTime = " + preOnTime + "\r\n" +
									"OnTime = " + tripInfo.getOnTimeToString() + "\r\n" +
									"**********";
							userLog.addLog(msg, true, true, true);
						}
					}
				}
				// The view update is posted to the handler's thread instead of being done inside
				// the packet callback.
				handler.post(changeInfoRunnable);
			}
			// CRC 오류 시 실시간 데이터 다시 요청
			else {
				btManager.sendRealTimeTrip();
			}
		}
	}

	ComFrame frame = new ComFrame();
	TripInfo tripInfo = new TripInfo();

	/**
	 * Runs once for each valid trip frame. If the day-of-month differs from preDate's, it appends
	 * a page for today, moves the pager there, zeroes the cached server totals and resets preDate.
	 * Otherwise it adds the trip counters onto the server totals.
	 */
	Runnable changeInfoRunnable = new Runnable() {
		@Override
		public void run() {
			if (isStop) return;
			//날짜변경확인해야함.
			Calendar preCal = Calendar.getInstance();
			Calendar nowCal = Calendar.getInstance();
			int preDay = 0, nowDay = 0;
			preCal.setTime(preDate);
			nowCal.setTime(new Date());
			preDay = preCal.get(Calendar.DATE);
			nowDay = nowCal.get(Calendar.DATE);
			//날짜가 변경되었다면... 새로운 HabitItem객체를 만들어서 setView()
			if (preDay != nowDay) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date(System.currentTimeMillis()));
				HabitItem todayItem = new HabitItem();
				todayItem.date = cal.getTime();
				todayItem.day = mFormat.format(cal.getTime());
				alHabitItem.add(todayItem);

				adapter.notifyDataSetChanged();

				weeksMonday = getMonday(todayItem.day);
				// Changing the page fires onPageSelected, which fetches the new day's habit and
				// week.
				vp_pager.setCurrentItem(alHabitItem.size() - 1);

				safeHabitPro.habitItem.car_point = 0;
				safeHabitPro.habitItem.car_drivingdist = 0;
				safeHabitPro.habitItem.car_drivingtime = 0;
				safeHabitPro.habitItem.car_avgspeed = 0;
				safeHabitPro.habitItem.car_overspeedtime = 0;
				safeHabitPro.habitItem.car_suddenstartcount = 0;
				safeHabitPro.habitItem.car_suddenstopcount = 0;
				safeHabitPro.habitItem.car_echotime = 0;
				safeHabitPro.habitItem.car_echoscore = 0;
				safeHabitPro.habitItem.car_abrupttime = 0;
				safeHabitPro.habitItem.car_abruptscore = 0;
				habitItem.set(safeHabitPro.habitItem);
				preDate = new Date();
			} else {
				//아니라면 그냥 값만 증가시키고 setView()
				habitItem.set(safeHabitPro.habitItem);
				habitItem.car_drivingdist += tripInfo.drivingDist;
				habitItem.car_drivingtime += tripInfo.drivingTime;
				habitItem.car_overspeedtime += tripInfo.overSpeedTime;
				habitItem.car_suddenstartcount += tripInfo.suddenStartCount;
				habitItem.car_suddenstopcount += tripInfo.suddentStopCount;
				habitItem.car_echotime += tripInfo.echoTime;
				habitItem.car_echoscore += tripInfo.echoScore;
				habitItem.car_abrupttime += tripInfo.abruptTime;
				habitItem.car_abruptscore += tripInfo.abruptScore;

				if (habitItem.car_drivingdist != 0 && habitItem.car_drivingtime != 0)
					habitItem.car_avgspeed = (int) (habitItem.car_drivingdist / 1000.0f / (habitItem.car_drivingtime / 3600.0f));
				else
					habitItem.car_avgspeed = 0;

			}
			// For example, echo score -10 and abrupt score 5 give -10 - 10 + 100 = 80, while echo
			// 20 and abrupt 0 give 120, which is clamped to 100.
			habitItem.car_point = habitItem.car_echoscore - (habitItem.car_abruptscore * 2) + 100;
			if (habitItem.car_point < 0) habitItem.car_point = 0;
			else if (habitItem.car_point > 100) habitItem.car_point = 100;

			changeInfo(habitItem, false);
		}
	};

	private void setBanners(ArrayList<BannerItem> bannerItems) {

		// Clears old banners so that a repeated banner result does not add duplicates.
		ll_ad.removeAllViews();
		LayoutInflater linf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (BannerItem banner : bannerItems) {
			final View infView = linf.inflate(R.layout.item_banner, null);
			ImageView iv_banner = infView.findViewById(R.id.iv_banner);
			iv_banner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a banner opens its link with ACTION_VIEW.
					Uri uri = Uri.parse(banner.banner_img_link);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			// Banners with an empty image path are still added and clickable, but no image is
			// loaded.
			if (!banner.banner_img_path.equals("")) {
				iv_banner.setTag(banner.banner_img_path);
				ImgTask task = new ImgTask();
				task.execute(iv_banner);
			}

			ll_ad.addView(infView);
		}
	}

	/**
	 * Loads a banner image off the main thread from a local file named after the last segment of
	 * the view's tag path, and returns a 200x200 thumbnail.
	 */
	class ImgTask extends AsyncTask<View, Void, Bitmap> {

		ImageView imv;
		Bitmap thumbnail, bm;
		String strPath;
		int index = 0;

		@Override
		protected Bitmap doInBackground(View... vs) {
			imv = (ImageView) vs[0];

			strPath = (String) imv.getTag();

			try {
				// Splits on both slash and backslash and keeps the last token, so "a/b/c.png"
				// gives "c.png".
				StringTokenizer st = new StringTokenizer(strPath, "\\/");
				String fileName = "";
				while (st.hasMoreTokens()) {
					fileName = st.nextToken();
				}
				File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "cubebox/ad/" + fileName);

				bm = BitmapFactory.decodeFile(f.getPath());
				thumbnail = ThumbnailUtils.extractThumbnail(bm, 200, 200);

			} catch (Exception e) {
			}
			// Any exception is swallowed, so a failed load returns null.
			return thumbnail;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result leaves the banner image unset.
			if (result != null)
				imv.setImageBitmap(result);
		}
	}
}
