/*
 * Shows a swipeable set of intro pages from IntroAdapter in a title-less dialog on a transparent
 * window. A page listener ties the end button's visibility to the selected page. Tapping the end
 * button calls the listener from setEnd, if set, with which 0 before dismissing.
 */
package com.priterel.cubebox.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.priterel.cubebox.R;
import com.priterel.cubebox.adapter.IntroAdapter;

public class IntroDialog extends Dialog implements View.OnClickListener {

    private Context mContext = null;
    private Button btn_end;
    ViewPager vp_view;

    private DialogInterface.OnClickListener mOnEnd = null;

    IntroAdapter adapter;

    public IntroDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_intro_explain);
        initResource();
    }

    private void initResource() {
        btn_end = (Button) findViewById(R.id.btn_end);
        btn_end.setOnClickListener(this);

        vp_view = (ViewPager) findViewById(R.id.vp_pager);
        adapter = new IntroAdapter(getLayoutInflater(), mContext);
        vp_view.setAdapter(adapter);

        // Show the end button only on the last page
        vp_view.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // For example, with 4 pages getCount() - 1 is 3, so the button appears on reaching
                // page 3 and hides again on swiping back to page 2. onPageSelected fires only when
                // the page changes, so before any swipe the button keeps the visibility set in the
                // layout.
                if (position == adapter.getCount() - 1) {
                    btn_end.setVisibility(View.VISIBLE);
                } else {
                    btn_end.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == btn_end) {
            if (mOnEnd != null)
                mOnEnd.onClick(this, 0);
            dismiss();
        }
    }

    /**
     * May be set any time before the tap; left null, the end button only closes the dialog.
     */
    public void setEnd(DialogInterface.OnClickListener listener) {
        mOnEnd = listener;
    }
}
