/*
 * Shows a title-less dialog with an image loaded through Glide and closes itself five seconds
 * after it is built. The timer is a Handler post made in the constructor, which
 * onDetachedFromWindow drops.
 */
package com.priterel.cubebox.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.priterel.cubebox.R;

public class DtcProgressDialog extends Dialog {

    Handler handler;

    /**
     * The Handler binds to the constructing thread's Looper, so the dialog must be built on a
     * thread that has one.
     */
    public DtcProgressDialog(@NonNull Context context) {
        super(context);
        initResource();

        // Close automatically after 5 seconds
        handler = new Handler();
        // The count starts at construction, not at show: a dialog shown 2 seconds after being
        // built stays up about 3 seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 5000);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissed earlier, or its screen closed: the automatic close is no longer due.
        handler.removeCallbacksAndMessages(null);
    }

    private void initResource(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_dtc_progress);

        ImageView iv_obd = (ImageView)findViewById(R.id.iv_obd);
        Glide.with(getContext()).load(R.drawable.obd_check_img).into(iv_obd);
    }
}
