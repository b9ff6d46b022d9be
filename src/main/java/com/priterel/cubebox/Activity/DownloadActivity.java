/*
 * Shows a screen with three choices, reached only while a BTManager instance exists; otherwise it
 * sends the user to the intro screen. Each choice starts another activity and then finishes this
 * one: adding a car, going to the main screen, or making a request (which goes through login first
 * when the user isn't logged in). The back key also leads to the main screen instead of to
 * whatever lay underneath.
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

public class DownloadActivity extends AppCompatActivity implements View.OnClickListener{

    LinearLayout btn_car_add;
    LinearLayout btn_cube_set;
    LinearLayout btn_cube_call;

    UserPref userPref;
    Intent intent;

    TextView tv_text1;
    TextView tv_text2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        // With no BTManager instance, it redirects to the intro and returns before userPref or any
        // view listener is set up, so nothing below may assume them.
        if (BTManager.getInstance() == null) {
            Define.gotoIntro(this);
            finish();
            return;
        }
        userPref = new UserPref(getApplicationContext());
        init();
    }

    public void init(){

        btn_car_add = (LinearLayout) findViewById(R.id.btn_car_add);
        btn_cube_set = (LinearLayout) findViewById(R.id.btn_cube_set);
        btn_cube_call = (LinearLayout) findViewById(R.id.btn_cube_call);

        tv_text1 = (TextView)findViewById(R.id.tv_text1);
        tv_text2 = (TextView)findViewById(R.id.tv_text2);

        // Both strings are HTML-formatted resources, so Html.fromHtml renders their markup instead
        // of showing the tags.
        tv_text1.setText(Html.fromHtml(getResources().getString(R.string.cube_download)));
        tv_text2.setText(Html.fromHtml(getResources().getString(R.string.set4)));

        btn_car_add.setOnClickListener(this);
        btn_cube_set.setOnClickListener(this);
        btn_cube_call.setOnClickListener(this);
        tv_text2.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen, and MainActivity is then started explicitly so
        // that back always ends on the main screen.
        super.onBackPressed();

        intent = new Intent(this, MainActivity.class);
        startActivity(intent);

    }

    @Override
    public void onClick(View v) {

        if (v == btn_car_add) {

            intent = new Intent(DownloadActivity.this,CarInfoActivity.class);
            // The boolean extra "new" is set to true for CarInfoActivity to read.
            intent.putExtra("new",true);
            startActivity(intent);
            finish();

        }else if(v == btn_cube_set){

            intent = new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();

        }else if(v == btn_cube_call){
            // Logged-in users go straight to RequestActivity; others are sent to LoginActivity
            // first. Both paths close this screen.
            if(userPref.isLoginUser()) {
                intent = new Intent(DownloadActivity.this, RequestActivity.class);
            }
            else {
                intent = new Intent(DownloadActivity.this, LoginActivity.class);
            }
            startActivity(intent);
            finish();
        }else if(v == tv_text2){
            intent = new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
