/*
 * Shows a fixed five-page swipe guide built from bundled drawables, with a row of dot indicators
 * under it. The page listener redraws the dots each time a page is selected, and the first page's
 * dots are drawn directly when the screen is set up. The start button is never shown or hidden
 * here. Tapping it sets the DataManager flag that the user came back from the guide and then
 * closes the screen.
 */
package com.priterel.cubebox.Activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priterel.cubebox.R;
import com.priterel.cubebox.adapter.Content2Adapter;
import com.priterel.cubebox.service.DataManager;
import com.priterel.cubebox.service.UserPref;

public class Content2Activity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout content_indicator;
    Button btn_start;
    /**
     * The length of this array sets both the adapter's page count and the number of dots.
     */
    private int[] pages = {  R.drawable.contents01,R.drawable.contents02,R.drawable.contents03,R.drawable.contents04,R.drawable.contents05};
    private ImageView dots[];
    ViewPager vp_pager;
    UserPref userPref;
    Content2Adapter mContentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        userPref = new UserPref(getApplicationContext());
        init();
    }

    public void init(){
        vp_pager = (ViewPager) findViewById(R.id.vp_pager);
        mContentAdapter = new Content2Adapter(this, pages);
        vp_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {setIndicator(position);}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        vp_pager.setAdapter(mContentAdapter);
        content_indicator = (LinearLayout) findViewById(R.id.content_indicator);
        btn_start = (Button) findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);
        setIndicator(0);
    }
    /**
     * Clears the container and rebuilds every dot on each call, adding one inactive dot per page
     * with right padding and then marking the dot at index as active; with five pages and index 2,
     * dots 0, 1, 3 and 4 stay inactive. The index must be within the page range.
     */
    private void setIndicator(int index) {
        dots = new ImageView[pages.length];

        Drawable draw = getResources().getDrawable(R.drawable.content_dot1);
        Drawable draw2 = getResources().getDrawable(R.drawable.content_dot2);
        content_indicator.removeAllViews();

        for (int i = 0; i < dots.length; i++) {
            // Converts 13 dp to pixels for the screen density, e.g. 26 px at density 2.0.
            int padding =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources()
                    .getDisplayMetrics());
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(draw);
            dots[i].setPadding(0,0,padding,0);
            content_indicator.addView(dots[i]);
        }

        if (dots.length > 0)
            dots[index].setImageDrawable(draw2);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_start) {
            // The flag is set before finish so that it is already set when the screen closes.
            DataManager.getInstance().setBackfromContent(true);
            finish();
        }
    }
}
