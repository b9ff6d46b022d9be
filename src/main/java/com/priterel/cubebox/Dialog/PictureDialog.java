/*
 * Shows a borderless two-button dialog with a settable title and forwards the tapped button to a
 * listener before dismissing. btn_g maps to onButton0 and btn_c maps to onButton1. Either tap
 * dismisses the dialog, whether or not a listener is set.
 */
package com.priterel.cubebox.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.priterel.cubebox.R;

public class PictureDialog extends Dialog implements View.OnClickListener {
    public static final int TYPE_BTN_1 = 0;
    public static final int TYPE_BTN_2 = 1;

    private TextView tvTitle;
    private Button btn_c;
    private Button btn_g;

    private btnClickListener mBtnClickListener;

    private Context context;

    /**
     * Both callbacks run before dismiss, so they can still read the dialog's views.
     */
    public interface btnClickListener {
        void onButton0();
        void onButton1();
    }

    public PictureDialog(Context context) {
        super(context);

        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.picturedialog);

        initResource();
    }

    private void initResource() {
        tvTitle = (TextView)findViewById(R.id.tv_title);

        btn_c = (Button)findViewById(R.id.btn_c);
        btn_c.setOnClickListener(this);
        btn_g = (Button)findViewById(R.id.btn_g);
        btn_g.setOnClickListener(this);
    }

    /**
     * Only the title view changes; the buttons keep their text from the layout.
     */
    public void setText(String text){
        tvTitle.setText(text);
    }

    public void setbtnClickListener(btnClickListener listener) {
        mBtnClickListener = listener;
    }



    @Override
    public void onClick(View v) {
        // The mapping is btn_g to onButton0 and btn_c to onButton1.
        if (v.equals(btn_g)) {
            if (mBtnClickListener != null) {
                mBtnClickListener.onButton0();
            }
            dismiss();
        }else if (v.equals(btn_c)) {
            if (mBtnClickListener != null) {
                mBtnClickListener.onButton1();
            }
            dismiss();
        }
    }
}
