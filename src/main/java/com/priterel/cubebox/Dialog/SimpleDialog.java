/*
 * Builds a borderless message dialog with an optional title row and one or two buttons, configured
 * through setters on the dialog itself. Only the positive button shows at first, and the negative
 * one appears once a setNegativeButton overload is called. Either button calls its listener, if
 * one is set, and then dismisses the dialog. The setters write straight to the views, so they work
 * any time after construction, before or after show.
 */
package com.priterel.cubebox.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.cubebox.R;

public class SimpleDialog extends Dialog implements View.OnClickListener {

    private DialogInterface.OnClickListener mPositiveButtonListener = null;
    private DialogInterface.OnClickListener mNegativeButtonListener = null;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private TextView tv_title;
    private TextView tv_msg;
    private LinearLayout ll_title;
    private Context mContext;

    public SimpleDialog(Context context) {
        super(context);

        this.mContext = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_simple);

        initResource();
    }

    private void initResource() {
        mPositiveButton = (Button) findViewById(R.id.btn_ok);
        mNegativeButton = (Button) findViewById(R.id.btn_cancel);
        // Hidden until a negative button is configured, so a plain message dialog shows one
        // button.
        mNegativeButton.setVisibility(View.GONE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        mPositiveButton.setOnClickListener(this);
        // The listener is attached even while the button is hidden, so the button works as soon as
        // setNegativeButton reveals it.
        mNegativeButton.setOnClickListener(this);
    }

    /**
     * With a null listener, the button still dismisses the dialog.
     */
    public void setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        mPositiveButton.setText(resId);
        mPositiveButtonListener = listener;
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mPositiveButton.setText(text);
        mPositiveButtonListener = listener;
    }

    /**
     * Both overloads reveal the button, and nothing in this class hides it again.
     */
    public void setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButton.setText(resId);
        mNegativeButtonListener = listener;
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButton.setText(text);
        mNegativeButtonListener = listener;
    }


    @Override
    public void onClick(View v) {
        if (v == mPositiveButton) {
            if (mPositiveButtonListener != null) {
                // The which argument is 0 for both buttons, so one listener set on both cannot
                // tell from that value which button was tapped.
                mPositiveButtonListener.onClick(SimpleDialog.this, 0);
            }
            // Dismiss runs after the listener, so the listener can still read the dialog's views.
            SimpleDialog.this.dismiss();
        } else if (v == mNegativeButton) {
            if (mNegativeButtonListener != null) {
                mNegativeButtonListener.onClick(SimpleDialog.this, 0);
            }
            SimpleDialog.this.dismiss();
        }
    }

    public void setMessage(int resId) {
        tv_msg.setText(resId);
    }

    public void setMessage(CharSequence msg) {
        tv_msg.setText(msg);
    }

    /**
     * Writes into the custom title row instead of the window title, which FEATURE_NO_TITLE
     * removed, and makes the row visible in case the layout hides it.
     */
    @Override
    public void setTitle(int id) {
        ll_title.setVisibility(View.VISIBLE);
        tv_title.setText(id);
    }

    @Override
    public void setTitle(CharSequence title) {
        ll_title.setVisibility(View.VISIBLE);
        tv_title.setText(title);
    }
}
