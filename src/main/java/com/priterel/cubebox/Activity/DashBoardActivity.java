/*
 * Shows live car readings as two circular gauges, six text fields and a two-series line chart, fed
 * either by packets from the connected device or by a replayed demo file. Packets reach
 * onReceivedPacket and are decoded into the shared carInfo. A handler message then makes reFresh
 * copy carInfo into the views and append one point to each chart series. The demo path instead
 * loads lines from an asset, and an AsyncTask feeds one line per second into carInfo and calls
 * reFresh on the UI thread. Rotation rebinds the layout while lineData is kept, and setLandScape
 * picks the gauge artwork and, in portrait, binds the bottom navigation buttons.
 */
package com.priterel.cubebox.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.priterel.cubebox.Dialog.DashBoardDemoDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.obd.CMD;
import com.priterel.cubebox.obd.ComFrame;
import com.priterel.cubebox.obd.ReceiveListener;
import com.priterel.cubebox.obd.item.CarInfo;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.userUtil.Util_Log;
import com.priterel.cubebox.view.CircleGraph;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DashBoardActivity extends AppCompatActivity implements View.OnClickListener, ReceiveListener {

    private final String TAG = DashBoardActivity.class.getSimpleName();

    /**
     * The what-code the handler answers with reFresh; it is sent once per decoded car-info packet.
     */
    private final int MSG_REFRESH = 1;
    /**
     * At most 30 x-positions are visible at once; older points scroll off to the left but are
     * never removed from lineData.
     */
    private final int CHART_VIEW_MAX_COUNT = 30;

    CircleGraph speedGraph, rpmGraph;
    LineChart mChart;
    TextView tv_speed, tv_rpm, tv_temp, tv_battery, tv_water, tv_oil, tv_horse, tv_engine;
    LinearLayout btn_main1, btn_main2, btn_main4, btn_main5, ll_back;
    RelativeLayout btn_main3;
    ImageView iv_main1, iv_main2, iv_main3, iv_main4, iv_main5;
    Button btn_hud;

    private DashBoardDemoDialog dashBoardDemoDialog;

    LineData lineData;
    /**
     * Constant false here, so utilLog stays null and the logging branches in onCreate and
     * onReceivedPacket are skipped; turning it on makes onCreate create the logger before any
     * packet arrives.
     */
    private boolean isFileLog = false;
    /**
     * True between onStart and onStop; the demo task's loop polls it, so leaving the screen ends
     * the replay within about a second.
     */
    private boolean isStart = false;
    UserPref userPref;

    private BTManager btManager;
    /**
     * Reused for every packet: frame is reparsed in place, and carInfo holds the latest readings
     * that reFresh and setLandScape read.
     */
    ComFrame frame = new ComFrame();
    CarInfo carInfo = new CarInfo();
    private Util_Log utilLog;

    /**
     * Created with the activity on the main thread, so reFresh, which touches views, runs on the
     * main looper whichever thread calls onReceivedPacket.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH:
                    reFresh();
                    break;
            }
        }
    };

    Runnable rChartDataAdd = new Runnable() {
        @Override
        public void run() {

            float value1 = (float) (Math.random() * 60);
            addEntry(value1);
            float value2 = (float) (Math.random() * 150) + 50;
            addEntry2(value2);
            handler.postDelayed(rChartDataAdd, 2000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setView runs before the BTManager check, so the views are bound even on the path that
        // redirects to the intro screen.
        setView();
        // Without a BTManager instance the user is sent back to the intro screen and nothing below
        // runs.
        if (BTManager.getInstance() == null) {
            Define.gotoIntro(this);
            finish();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.userPref = new UserPref(getApplicationContext());
        if (isFileLog) {
            utilLog = new Util_Log();
            utilLog.init("drive", "cubeBox/" + "log");
        }

        btManager = BTManager.getInstance();
        setGiftCount(userPref.getLong("gift_cnt"));
        // Only portrait offers the demo popup, and only when no OBD device is connected; landscape
        // goes straight to the gauges.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 세로
            setLandScape(false);
            if (!btManager.isOBDConnected())
                showDemoPopup();
        } else // 가로
            setLandScape(true);
    }

    private void setView() {
        setContentView(R.layout.activity_main4);
        init();
    }

    /**
     * A count of zero hides the badge; any other count is shown as text, e.g. 3 shows "3". The
     * null check covers a layout without tv_gift_count.
     */
    private void setGiftCount(long gift_cnt) {
        final TextView giftCount = (TextView) findViewById(R.id.tv_gift_count);
        if (giftCount != null) {
            if (gift_cnt == 0)
                giftCount.setVisibility(View.GONE);
            else {
                giftCount.setVisibility(View.VISIBLE);
                giftCount.setText(String.valueOf(gift_cnt));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View main = inflater.inflate(R.layout.activity_main4, null);
        setContentView(main);
        setView();
        // Must follow setView, because it configures the newly found gauge views and, in portrait,
        // binds the navigation buttons of the new layout.
        setLandScape(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStart = true;
        // Registered on every start rather than once, because DashBoardHudActivity sets itself as
        // receiver the same way in its own onStart.
        btManager.setReceiveParserListener(this);
        // The device is asked to stream car info while this screen or the HUD is visible; the
        // last of the two to stop turns the stream off.
        btManager.showCarInfo(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing isStart ends a running demo loop.
        isStart = false;
        btManager.showCarInfo(false);
    }

    /**
     * The dialog is built and shown at most once per activity instance, because
     * dashBoardDemoDialog is never reset to null here.
     */
    private void showDemoPopup() {
        if (dashBoardDemoDialog == null) {
            dashBoardDemoDialog = new DashBoardDemoDialog(this);
            dashBoardDemoDialog.setbtn1(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Leaves the dashboard for Contents2Activity, passing idx 1, and finishes this
                    // screen.
                    Intent intent = new Intent(DashBoardActivity.this, Contents2Activity.class);
                    intent.putExtra("idx", 1);
                    startActivity(intent);
                    finish();
                }
            });
            dashBoardDemoDialog.setbtn2(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent;
                    // Logged-in users go to RequestActivity and others to LoginActivity; either
                    // way the dashboard finishes.
                    if (userPref.isLoginUser())
                        intent = new Intent(DashBoardActivity.this, RequestActivity.class);
                    else
                        intent = new Intent(DashBoardActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            dashBoardDemoDialog.setdemo(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Starts the replay. Loading happens in onPreExecute on the UI thread, and the
                    // loop runs while isStart stays true.
                    new demoAsyncTask().execute();
                }
            });
            dashBoardDemoDialog.show();
        }
    }

    /**
     * Binds the views of the current layout and applies the digital font from assets; setView
     * calls it again after each rotation, so every field points at the newest views.
     */
    public void init() {
        Typeface fontFace = Typeface.createFromAsset(getAssets(), "digital-7.ttf");
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        speedGraph = (CircleGraph) findViewById(R.id.cg_speed);
        rpmGraph = (CircleGraph) findViewById(R.id.cg_rpm);
        tv_speed = (TextView) findViewById(R.id.tv_speed);
        tv_speed.setTypeface(fontFace);
        tv_rpm = (TextView) findViewById(R.id.tv_rpm);
        tv_rpm.setTypeface(fontFace);
        btn_hud = (Button) findViewById(R.id.btn_hud);

        ll_back.setOnClickListener(this);
        btn_hud.setOnClickListener(this);

        tv_temp = (TextView) findViewById(R.id.tv_temp);
        tv_temp.setTypeface(fontFace);
        tv_battery = (TextView) findViewById(R.id.tv_battery);
        tv_battery.setTypeface(fontFace);
        tv_water = (TextView) findViewById(R.id.tv_water);
        tv_water.setTypeface(fontFace);
        tv_oil = (TextView) findViewById(R.id.tv_oil);
        tv_oil.setTypeface(fontFace);
        tv_horse = (TextView) findViewById(R.id.tv_horse);
        tv_horse.setTypeface(fontFace);
        tv_engine = (TextView) findViewById(R.id.tv_engine);
        tv_engine.setTypeface(fontFace);

        // Comes last because it needs the chart view of this layout.
        initChart();
    }

    private void initChart() {
        mChart = (LineChart) findViewById(R.id.chart);
        // Touch is off, so the chart scrolls only when addEntry2 moves it.
        mChart.setTouchEnabled(false);

        // disable scaling and dragging
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);
        // A new empty LineData is set first; getChartData either adopts it on the first run or
        // swaps in the kept lineData.
        LineData data = new LineData();
        mChart.setData(data);

        getChartData();
    }


    /**
     * The left axis spans 0 to 100 for series 0 and the right axis spans 0 to 200 for series 1.
     * The x axis, legend and description text are hidden.
     */
    private void getChartData() {
        LimitLine ll = new LimitLine(10f, "Index 10");
        ll.setLineWidth(4f);
        ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        ll.setTextSize(10f);
        mChart.getXAxis().setEnabled(false);
        mChart.getAxisLeft().setEnabled(true);
        mChart.getAxisLeft().setTextColor(Color.WHITE);
        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.getAxisLeft().setAxisMinimum(0f);
        mChart.getAxisLeft().setAxisMaximum(100f);

        mChart.getAxisRight().setEnabled(true);
        mChart.getAxisRight().setTextColor(Color.WHITE);
        mChart.getAxisRight().setDrawGridLines(false);
        mChart.getAxisRight().setAxisMinimum(0f);
        mChart.getAxisRight().setAxisMaximum(200f);

        mChart.getLegend().setEnabled(false);


        Description desc = new Description();
        desc.setText("");
        mChart.setDescription(desc);
        mChart.getAxisRight().setDrawGridLines(false);
        mChart.getXAxis().setDrawGridLines(false);

        // keep the chart data across layout reloads
        if (lineData == null)
            lineData = mChart.getLineData();
        else
            mChart.setData(lineData);
    }

    /**
     * Appends to series 0, creating it on the first call. x is the series' current entry count, so
     * x runs 0, 1, 2 ..., e.g. with 5 points the new one lands at x = 5. Only the data is
     * notified; the chart itself is updated in addEntry2.
     */
    private void addEntry(float speed) {
        ILineDataSet set = lineData.getDataSetByIndex(0);

        if (set == null) {
            set = createSet1();
            lineData.addDataSet(set);
        }

        lineData.addEntry(new Entry(set.getEntryCount(), speed), 0);

        lineData.notifyDataChanged();
    }

    /**
     * Same for series 1, and it must follow addEntry: on empty data the set created here would sit
     * at index 0 while the entry is addressed to index 1. It then refreshes the chart for both
     * series, caps the visible range and scrolls toward the right end.
     */
    private void addEntry2(float speed) {
        ILineDataSet set = lineData.getDataSetByIndex(1);

        if (set == null) {
            set = createSet2();
            lineData.addDataSet(set);
        }

        lineData.addEntry(new Entry(set.getEntryCount(), speed), 1);

        // let the chart know it's data has changed
        lineData.notifyDataChanged();
        mChart.notifyDataSetChanged();

        // limit the number of visible entries
        mChart.setVisibleXRangeMaximum(CHART_VIEW_MAX_COUNT);

        // move to the latest entry
        mChart.moveViewToX(lineData.getEntryCount());
    }

    /**
     * Series 0 is drawn on the left axis, filled below the line, without value labels. API 18 and
     * up get the fade drawable; older devices get a solid fill in the line colour.
     */
    private LineDataSet createSet1() {


        LineDataSet set = new LineDataSet(null, "DataSet 1");
        set.setLineWidth(2.5f);
        set.setCircleRadius(2.5f);
        set.setColor(Color.parseColor("#34ffe5"));
        set.setCircleColor(Color.parseColor("#34ffe5"));
        set.setHighLightColor(Color.parseColor("#34ffe5"));
        set.setDrawCircleHole(false);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setValueTextSize(10f);
        if (Utils.getSDKInt() >= 18) {
            // fill drawable only supported on api level 18 and above
            Drawable drawable = ContextCompat
                    .getDrawable(this, R.drawable.fade_yellow);
            set.setFillDrawable(drawable);
        } else {
            set.setFillColor(Color.parseColor("#34ffe5"));
        }
        set.setDrawFilled(true);
        set.setDrawValues(false);
        return set;
    }

    /**
     * Mirrors createSet1 for series 1, but bound to the right axis with its own colour and fill
     * drawable.
     */
    private LineDataSet createSet2() {
        LineDataSet set = new LineDataSet(null, "DataSet 2");
        set.setLineWidth(2.5f);
        set.setCircleRadius(2.5f);
        set.setColor(Color.parseColor("#ffe829"));
        set.setCircleColor(Color.parseColor("#ffe829"));
        set.setHighLightColor(Color.parseColor("#ffe829"));
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set.setValueTextSize(10f);
        set.setDrawCircleHole(false);
        if (Utils.getSDKInt() >= 18) {
            // fill drawable only supported on api level 18 and above
            Drawable drawable = ContextCompat
                    .getDrawable(this, R.drawable.fade_green);
            set.setFillDrawable(drawable);
        } else {
            set.setFillColor(Color.parseColor("#ffe829"));
        }
        set.setDrawFilled(true);
        set.setDrawValues(false);
        return set;
    }

    /**
     * Moves the gauge with animation and prints the same integer in tv_speed.
     */
    private void setSpeed(int speed) {
        speedGraph.setValue(speed, true);
        tv_speed.setText(String.valueOf(speed));
    }

    private void setRpm(int rpm) {
        rpmGraph.setValue(rpm, true);
        tv_rpm.setText(String.valueOf(rpm));
    }


    /**
     * Both orientations use a 270-degree sweep: the speed gauge runs 135 to 405 in landscape and
     * 60 to 330 in portrait, and rpm keeps 135 to 405. Value ranges are 0 to 200 for speed and 0
     * to 10000 for rpm.
     */
    public void setLandScape(boolean isLandScape) {
        if (isLandScape) {
            //계기판 이미지가 다름
            speedGraph.setBgResource(R.drawable.dashboard_w_velocity_off);
            speedGraph.setValueImageResource(R.drawable.dashboard_w_velocity_on);
            rpmGraph.setBgResource(R.drawable.dashboard_rpm_off);
            rpmGraph.setValueImageResource(R.drawable.dashboard_rpm_on);
            speedGraph.setAngleRange(135f, 405f, false);
            rpmGraph.setAngleRange(135f, 405f, false);
        } else {
            // The navigation bar is looked up only in portrait.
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

            // Entry 4 is shown active and has no action in onClick, unlike the other four, which
            // each open another screen and finish this one.
            iv_main4.setActivated(true);

            btn_main1.setOnClickListener(this);
            btn_main2.setOnClickListener(this);
            btn_main3.setOnClickListener(this);
            btn_main4.setOnClickListener(this);
            btn_main5.setOnClickListener(this);

            //세로 그래프 설정...
            speedGraph.setBgResource(R.drawable.dashboard_velocity_off);
            speedGraph.setValueImageResource(R.drawable.dashboard_velocity_on);
            rpmGraph.setBgResource(R.drawable.dashboard_rpm_off);
            rpmGraph.setValueImageResource(R.drawable.dashboard_rpm_on);
            speedGraph.setAngleRange(60f, 330f, false);
            rpmGraph.setAngleRange(135f, 405f, false);
        }
        speedGraph.setValueRange(0, 200f, false);
        rpmGraph.setValueRange(0, 10000f, false);
        // Redraws both gauges from the last readings, so a rotation does not leave them blank
        // until the next packet.
        setSpeed(carInfo.getVehicleSpeed());
        setRpm(carInfo.getEngineRPM());

    }

    @Override
    public void onClick(View v) {
        if (v == ll_back) {
            finish();
        } else if (v == btn_hud) {
            startActivity(new Intent(this, DashBoardHudActivity.class));
        } else if (v == btn_main1) {
            startActivity(new Intent(this, ActiveActivity.class));
            this.finish();
        } else if (v == btn_main2) {
            startActivity(new Intent(this, GiftActivity.class));
            this.finish();
        } else if (v == btn_main3) {
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        } else if (v == btn_main4) {

        } else if (v == btn_main5) {
            startActivity(new Intent(this, EditActivity.class));
            this.finish();
        }

    }


    @Override
    public void onReceivedPacket(byte[] buffer, int size) {
        frame.Parsing(buffer);
        if (frame._cmd == CMD.Std_Car_Info) {
            carInfo.set(frame._payload, 0, frame._payloadSize);
            handler.sendEmptyMessage(MSG_REFRESH);
            if (isFileLog) {
                // Writes the decoded values as one comma-separated row.
                utilLog.addLog(carInfo.toValueString(","), false, true, false);
            }
        }
    }

    /**
     * tv_oil shows MAF, tv_engine engine load, tv_horse intake pressure and tv_temp intake air
     * temperature. Engine load and intake pressure also become the next points of series 0 and 1,
     * in the order addEntry2 requires.
     */
    private void reFresh() {
        setSpeed(carInfo.getVehicleSpeed());
        setRpm(carInfo.getEngineRPM());
        tv_battery.setText(String.valueOf(carInfo.getBatteryVoltage()));
        tv_water.setText(String.valueOf(carInfo.getEngineCoolantTemp()));
        tv_temp.setText(String.valueOf(carInfo.getIntakeAirTemp()));
        tv_oil.setText(String.valueOf(carInfo.getMAF()));
        tv_engine.setText(String.valueOf(carInfo.getEngineLoadToPercent()));
        tv_horse.setText(String.valueOf(carInfo.getIntakePressure()));
        addEntry(carInfo.getEngineLoadToPercent());
        addEntry2(carInfo.getIntakePressure());
    }

    /**
     * Reads drive.txt from assets into a 128 KB buffer with a single read, splits the text on
     * newlines and appends each trimmed line to demoData. start begins at -1 so the increment
     * skips each newline: for "a\nb\n" it yields "a" and "b", then stops. Text after the last
     * newline is not added. Errors are printed, and any lines already added are kept.
     */
    private void loadDemoData() {
        try {
            byte buffer[] = new byte[1024 * 128];
            AssetManager mg = getResources().getAssets();
            InputStream is = mg.open("drive.txt");
            BufferedInputStream bis = new BufferedInputStream(is);
            bis.read(buffer);

            String allData = new String(buffer);
            String line;
            int start = -1, end;
            while (true) {
                start++;
                end = allData.indexOf("\n", start);
                if (end == -1) break;
                line = allData.substring(start, end).trim();
                demoData.add(line);
                start = end;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Demo lines in file order, indexed by the task's progress values.
     */
    private List<String> demoData = new ArrayList<>();

    /**
     * The background loop only chooses an index and sleeps; onProgressUpdate runs on the UI
     * thread, loads that line and refreshes the views.
     */
    private class demoAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadDemoData();
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int runningIndex = 0;
            while (isStart) {
                publishProgress(runningIndex++);
                // The index wraps to the start: with 3 lines it publishes 0, 1, 2, 0, 1 ..., one
                // per second, until isStart turns false.
                if (runningIndex >= demoData.size())
                    runningIndex = 0;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // setTextData fills carInfo from one text line, so these values replace any packet
            // readings until the next packet.
            carInfo.setTextData(demoData.get(values[0]));
            reFresh();
        }
    }

}
