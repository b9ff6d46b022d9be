package com.priterel.cubebox.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.priterel.cubebox.R;

/**
 * Shown by IntroActivity when the server cannot be reached. Retry answers RESULT_OK so the intro
 * tries again; close and back answer RESULT_CANCELED, which ends the app.
 */
public class NetworkErrorActivity extends AppCompatActivity implements View.OnClickListener {
    Button btn_retry;
    Button btn_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_error);
        init();
    }

    public void init() {
        btn_retry = (Button) findViewById(R.id.btn_retry);
        btn_close = (Button) findViewById(R.id.btn_close);
        btn_retry.setOnClickListener(this);
        btn_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_retry) {
            // RESULT_OK makes IntroActivity try the server again.
            setResult(RESULT_OK);
            finish();
        } else if (v == btn_close) {
            // This gives the same result as the back key, which leaves the default
            // RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
