/*
 * Shows the same live readings as the dashboard on a HUD layout: two gauges and six text fields,
 * with no chart and no rotation handling. onReceivedPacket decodes car-info frames into carInfo
 * and posts a handler message. The handler then calls reFresh on the main thread to copy carInfo
 * into the views. The gauges are configured once in init, the layout is set reversed right after
 * that, and the exit button just finishes the screen.
 */
package com.priterel.cubebox.Activity;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.obd.CMD;
import com.priterel.cubebox.obd.ComFrame;
import com.priterel.cubebox.obd.ReceiveListener;
import com.priterel.cubebox.obd.item.CarInfo;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.view.CircleGraph;
import com.priterel.cubebox.view.ReverseAbleRelativeLayout;

public class DashBoardHudActivity extends AppCompatActivity implements ReceiveListener {

    CircleGraph speedGraph, rpmGraph;
    TextView tv_speed, tv_rpm, tv_temp, tv_battery, tv_water, tv_oil, tv_pressure, tv_engine;
    Button btn_out;
    ReverseAbleRelativeLayout rr_layout;

    private BTManager btManager;
    ComFrame frame = new ComFrame();
    CarInfo carInfo = new CarInfo();

    /**
     * As on the dashboard, packets arrive off the UI thread and the views are updated on the main
     * looper.
     */
    private Handler handler = new Handler() {
        // Any message triggers reFresh; the what-code is not checked.
        @Override
        public void handleMessage(Message msg) {
            reFresh();
        }
    };


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_hud);
        // setContentView runs first, but without a BTManager the screen goes back to the intro and
        // finishes before any view is bound.
        if ( BTManager.getInstance() == null ) {
            Define.gotoIntro(this);
            finish();
            return;
        }
        btManager = BTManager.getInstance();
        init();
        // Must follow init, because init is where rr_layout is looked up.
        rr_layout.setReverse( true );
        // The gauges start from the readings held (none yet); the cube's 0x30 packets update them
        // while the screen is shown.
        setRpm(carInfo.getEngineRPM());
        setSpeed(carInfo.getVehicleSpeed());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The dashboard registers itself the same way in its onStart, so each screen sets itself
        // as receiver when it comes to the front.
        btManager.setReceiveParserListener(this);
        btManager.showCarInfo(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the stream is withdrawn; the receiver is left set for whichever screen starts next.
        btManager.showCarInfo(false);
    }


    /**
     * The font comes from a different asset than the dashboard's. Gauge angles and ranges match
     * the portrait dashboard: speed over 60 to 330 degrees for 0 to 200, rpm over 135 to 405 for 0
     * to 10000.
     */
    public void init() {
        Typeface fontFace = Typeface.createFromAsset(getAssets(), "DS-DIGII.TTF");

        tv_speed = (TextView) findViewById(R.id.tv_speed);
        tv_speed.setTypeface(fontFace);
        tv_rpm = (TextView) findViewById(R.id.tv_rpm);
        tv_rpm.setTypeface(fontFace);
        tv_battery = (TextView) findViewById(R.id.tv_battery);
        tv_battery.setTypeface(fontFace);
        tv_water = (TextView) findViewById(R.id.tv_water);
        tv_water.setTypeface(fontFace);
        tv_temp = (TextView) findViewById(R.id.tv_temp);
        tv_temp.setTypeface(fontFace);
        tv_oil = (TextView) findViewById(R.id.tv_oil);
        tv_oil.setTypeface(fontFace);
        tv_engine = (TextView) findViewById(R.id.tv_engine);
        tv_engine.setTypeface(fontFace);
        tv_pressure = (TextView) findViewById(R.id.tv_pressure);
        tv_pressure.setTypeface(fontFace);
        btn_out = (Button) findViewById(R.id.btn_out);
        btn_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        speedGraph = (CircleGraph) findViewById(R.id.cg_speed);
        rpmGraph = (CircleGraph) findViewById(R.id.cg_rpm);
        speedGraph.setBgResource(R.drawable.dashboard_hud_velocity_off);
        speedGraph.setValueImageResource(R.drawable.dashboard_hud_velocity_on);
        speedGraph.setAngleRange(60f, 330f, false);
        speedGraph.setValueRange(0, 200f, false);

        rpmGraph.setBgResource(R.drawable.dashboard_hud_rpm_off);
        rpmGraph.setValueImageResource(R.drawable.dashboard_hud_rpm_on);
        rpmGraph.setAngleRange(135f, 405f, false);
        rpmGraph.setValueRange(0, 10000f, false);
        
        rr_layout = (ReverseAbleRelativeLayout) findViewById(R.id.rr_layout);
    }

    private void setSpeed(int speed) {
        speedGraph.setValue(speed, true);
        tv_speed.setText(String.valueOf(speed));
    }

    private void setRpm(int rpm) {
        rpmGraph.setValue(rpm, true);
        tv_rpm.setText(String.valueOf(rpm));
    }

    @Override
    public void onReceivedPacket(byte[] buffer, int size) {
        frame.Parsing(buffer);
        // Frames other than car info are ignored. Message 0 is enough because the handler
        // refreshes on any message.
        if (frame._cmd == CMD.Std_Car_Info) {
            carInfo.set(frame._payload, 0, frame._payloadSize);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Uses the same mapping as the dashboard, except that intake pressure goes to tv_pressure and
     * no chart points are added.
     */
    private void reFresh() {
        setSpeed(carInfo.getVehicleSpeed());
        setRpm(carInfo.getEngineRPM());
        tv_battery.setText(String.valueOf(carInfo.getBatteryVoltage()));
        tv_water.setText(String.valueOf(carInfo.getEngineCoolantTemp()));
        tv_temp.setText(String.valueOf(carInfo.getIntakeAirTemp()));
        tv_oil.setText(String.valueOf(carInfo.getMAF()));
        tv_engine.setText(String.valueOf(carInfo.getEngineLoadToPercent()));
        tv_pressure.setText(String.valueOf(carInfo.getIntakePressure()));
    }
}
