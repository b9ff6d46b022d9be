/*
 * Shows the terms screen with a WebView and a back button that finishes the activity. If the
 * BTManager singleton is missing, it sends the user to the intro flow instead.
 */
package com.priterel.cubebox.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.service.Define;

public class TermActivity extends AppCompatActivity implements View.OnClickListener {

	LinearLayout ll_back;
	WebView wb_web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_term);
		// A null BTManager makes the activity call Define.gotoIntro and finish; the return skips
		// init, so no views or listeners are bound.
		if (BTManager.getInstance() == null) {
			Define.gotoIntro(this);
			finish();
			return;
		}
		init();
	}

	public void init(){
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		wb_web = (WebView) findViewById(R.id.wb_web);

		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v==ll_back){
			finish();
		}
	}
}
