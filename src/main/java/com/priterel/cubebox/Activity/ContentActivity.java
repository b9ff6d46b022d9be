/*
 * Shows a five-page swipe guide whose page contents are strings read from UserPref under the keys
 * contents01 to contents05 and handed to ContentAdapter. Without the Bluetooth manager it goes to
 * the intro instead. Selecting a page redraws the dot indicators, and the start button appears
 * only on the last page. Tapping start sets the DataManager flag that the user came back from the
 * guide and closes the screen.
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
import com.priterel.cubebox.adapter.ContentAdapter;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.service.DataManager;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;

public class ContentActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout content_indicator;
    Button btn_start;
    /**
     * The size is fixed at five, and init fills every slot before the adapter is built.
     */
    private String[] pages = new String [5];
    private ImageView dots[];
    ViewPager vp_pager;
    UserPref userPref;
    ContentAdapter mContentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        if(BTManager.getInstance()==null){
            Define.gotoIntro(this);
            finish();
            return;
        }
        userPref = new UserPref(getApplicationContext());
        init();
    }

    public void init(){
        pages[0] = userPref.getString("contents01");
        pages[1] = userPref.getString("contents02");
        pages[2] = userPref.getString("contents03");
        pages[3] = userPref.getString("contents04");
        pages[4] = userPref.getString("contents05");
        vp_pager = (ViewPager) findViewById(R.id.vp_pager);
        mContentAdapter = new ContentAdapter(this, pages);
        vp_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                setIndicator(position);
                // Position 4 is the last of the five pages, so the start button shows only there
                // and hides again when the user swipes back.
                if(position==4)
                    btn_start.setVisibility(View.VISIBLE);
                else
                    btn_start.setVisibility(View.GONE);
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        vp_pager.setAdapter(mContentAdapter);
        content_indicator = (LinearLayout) findViewById(R.id.content_indicator);
        btn_start = (Button) findViewById(R.id.btn_start);
        // Hidden at first because the guide opens on page 0.
        btn_start.setVisibility(View.GONE);
        btn_start.setOnClickListener(this);
        setIndicator(0);
    }
    private void setIndicator(int index) {
        // Rebuilds all dots on each call, one inactive dot per page with 13 dp right padding, then
        // marks the dot at index as active; index must be a valid page position.
        dots = new ImageView[pages.length];

        Drawable draw = getResources().getDrawable(R.drawable.content_dot1);
        Drawable draw2 = getResources().getDrawable(R.drawable.content_dot2);
        content_indicator.removeAllViews();

        for (int i = 0; i < dots.length; i++) {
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
            // Sets the DataManager flag before closing the screen.
            DataManager.getInstance().setBackfromContent(true);
            finish();
        }
    }
}
