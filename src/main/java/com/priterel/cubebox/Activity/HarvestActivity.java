/*
 * Screen with three buttons and a follow-up link that displays a styled result message. onCreate
 * sends the user to the intro when BTManager has no instance. Otherwise init binds the views,
 * colors the first four characters of tv_text, and underlines all of tv_next so it reads as a
 * link. Clicks on the buttons and the link all go to onClick, where ll_btn1 closes the screen.
 */
package com.priterel.cubebox.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.service.Define;

/**
 * 수확 미션
 */
public class HarvestActivity extends AppCompatActivity implements View.OnClickListener {

    Intent intent;
    TextView tv_text, tv_next;

    LinearLayout ll_harvest,ll_fail, ll_btn1, ll_btn2, ll_btn3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_harvest);
        // The return stops init from running once the screen has been handed over to the intro.
        if( BTManager.getInstance() == null ) {
            Define.gotoIntro(this);
            finish();
            return;
        }
        init();
    }

    /**
     * view 인식
     */
    public void init() {
        ll_harvest = (LinearLayout) findViewById(R.id.ll_harvest);
        ll_fail = (LinearLayout) findViewById(R.id.ll_fail);
        ll_btn1 = (LinearLayout)findViewById(R.id.ll_btn1);
        ll_btn2 = (LinearLayout)findViewById(R.id.ll_btn2);
        ll_btn3 = (LinearLayout)findViewById(R.id.ll_btn3);
        ll_btn1.setOnClickListener(this);
        ll_btn2.setOnClickListener(this);
        ll_btn3.setOnClickListener(this);
        // 수확 성공 텍스트
        tv_text = (TextView)findViewById(R.id.tv_text);
        SpannableStringBuilder builder = new SpannableStringBuilder(tv_text.getText().toString());
        // Characters 0 to 3 take the main_back color; the text must be at least four characters
        // long or setSpan throws IndexOutOfBoundsException.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_back)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_text.setText(builder);
        tv_next = (TextView)findViewById(R.id.tv_next);
        // 클릭 밑줄
        SpannableString spannableString = new SpannableString(tv_next.getText().toString());
        // The span runs from 0 to the string's own length, so the underline covers the whole text
        // however long the resource is.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        tv_next.setText(spannableString);
        tv_next.setOnClickListener(this);
    }

    /**
     * 버튼 관리: ll_btn1 은 화면을 닫음
     */
    @Override
    public void onClick(View v) {
        if (v == ll_btn1) {
            finish();
        }
    }
}
