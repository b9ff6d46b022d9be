/*
 * Shows a borderless connection-progress dialog whose message and icon depend on whether the
 * BTManager reports Bluetooth as connected. Construction inflates the layout, underlines the retry
 * label, picks the BLUETOOTH or OBD state through changeState, and starts in the connecting look
 * with the spinner visible. Callers switch to the retry look with changeUIConnecting(false).
 * Tapping retry notifies the registered listener and switches back to the connecting look.
 * changeState can be called again later to refresh the text and icon.
 */
package com.priterel.cubebox.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTManager;

public class LinkDialog extends Dialog implements View.OnClickListener {

    /**
     * These are the values of type, and BLUETOOTH is also the "which" code passed to the retry
     * listener.
     */
    public final static int BLUETOOTH = 0;
    public final static int OBD = 1;

    private int type;

    private DialogInterface.OnClickListener retryClickListener = null;

    private ProgressBar progress;
    private TextView tv_retry;
    private TextView tv_text;

    private ImageView iv_image;
    private ImageView gif;

    /**
     * This must be non-null when the constructor runs, because changeState reads it during
     * construction.
     */
    BTManager btManager;

    public LinkDialog(Context context, BTManager btManager) {
        super(context);
        this.btManager = btManager;
        init();
    }

    private void init() {
        // This must come before setContentView, because requesting a window feature after content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_link);
        initResource();
    }

    public void setRetryClickListener(DialogInterface.OnClickListener listener) {
        this.retryClickListener = listener;
    }

    private void initResource() {
        progress = (ProgressBar) findViewById(R.id.progress);
        iv_image = (ImageView) findViewById(R.id.iv_image);

        gif = (ImageView) findViewById(R.id.gif);
        // The drawable is loaded through Glide, so an animated drawable can play rather than
        // showing only its first frame.
        Glide.with(getContext()).load(R.drawable.obd_img).into(gif);

        tv_retry = (TextView) findViewById(R.id.tv_retry);
        // Wraps the label's existing layout text in a span that underlines its full length, so the
        // wording comes from the layout and only the styling is applied here.
        SpannableString ss = new SpannableString(tv_retry.getText().toString());
        ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
        tv_retry.setText(ss);
        tv_retry.setOnClickListener(this);

        tv_text = (TextView) findViewById(R.id.tv_text);
        // changeState needs tv_text and iv_image, so it must run after those views are found.
        changeState();
        changeUIConnecting(true);
    }

    // Bluetooth already linked means the next step is the OBD connection
    public void changeState() {
        // When connected, the dialog shows the OBD text and icon; otherwise it shows the Bluetooth
        // ones.
        if (btManager.isBtConnected() == true)
            type = OBD;
        else
            type = BLUETOOTH;

        if (type == BLUETOOTH) {
            tv_text.setText(R.string.link_popup_conn_ble);
            iv_image.setBackground(getContext().getResources().getDrawable(R.drawable.connect_bluetooth_icon));
        } else {
            tv_text.setText(R.string.link_popup_conn_obd);
            iv_image.setBackground(getContext().getResources().getDrawable(R.drawable.connect_obd_icon));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tv_retry) {
            if (retryClickListener != null) {
                // The listener always gets BLUETOOTH as the "which" argument, whatever the current
                // type is.
                retryClickListener.onClick(LinkDialog.this, BLUETOOTH);
            }
            // This runs even with no listener set, so the caller must later call
            // changeUIConnecting(false) to offer retry again.
            changeUIConnecting(true);
        }
    }

    public void changeUIConnecting(boolean connecting) {
        // true shows only the spinner and false shows only the retry label, so the two are never
        // visible at the same time.
        tv_retry.setVisibility(connecting == true ? View.GONE : View.VISIBLE);
        progress.setVisibility(connecting == true ? View.VISIBLE : View.GONE);
    }

    public void close() {

    }
}
