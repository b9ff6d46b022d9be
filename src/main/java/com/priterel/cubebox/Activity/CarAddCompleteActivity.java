/*
 * Confirmation screen shown after a car is added, offering to add a box, go to the main screen or
 * request a box. The back row, the back key and the service button all return to MainActivity and
 * close this screen. The other two buttons open their screen and also close this one.
 */
package com.priterel.cubebox.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;

public class CarAddCompleteActivity extends AppCompatActivity implements View.OnClickListener{

    LinearLayout ll_back;
    LinearLayout btn_cube_add, btn_service, btn_cube_request;
    TextView tv_txt1;
    UserPref userPref;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_add_complete);

        // Without a Bluetooth manager instance the user is sent to the intro screen before any
        // view is wired.
        if(BTManager.getInstance() == null) {
            Define.gotoIntro(this);
            finish();
            return;
        }

        userPref = new UserPref(getApplicationContext());

        init();
    }

    public void init() {

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        btn_cube_add = (LinearLayout) findViewById(R.id.btn_cube_add);
        btn_service = (LinearLayout) findViewById(R.id.btn_service);
        btn_cube_request = (LinearLayout) findViewById(R.id.btn_cube_request);
        tv_txt1 = (TextView) findViewById(R.id.tv_txt1);

        // The resource string holds HTML markup, which is rendered into styled text.
        tv_txt1.setText(Html.fromHtml(getResources().getString(R.string.car_complete1)));

        ll_back.setOnClickListener(this);
        btn_cube_add.setOnClickListener(this);
        btn_service.setOnClickListener(this);
        btn_cube_request.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        moveMain();
    }

    private void moveMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // Single-top reuses MainActivity when it already sits at the top instead of stacking a
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v==ll_back) {
            moveMain();
        } else if(v==btn_cube_add) {
            intent = new Intent(this, CubeBoxAddActivity.class);
            // Passes on the "new" flag this screen was started with, or false when it is absent.
            intent.putExtra("new", getIntent().getBooleanExtra("new", false));
            startActivity(intent);
            finish();
        } else if(v==btn_service) {
            moveMain();
        } else if(v==btn_cube_request) {
            // Requesting needs a logged-in user; others go to login first.
            this.intent = userPref.isLoginUser() ? new Intent(this, RequestActivity.class) : new Intent(this, LoginActivity.class);
            startActivity(this.intent);
            finish();
        }
    }
}
