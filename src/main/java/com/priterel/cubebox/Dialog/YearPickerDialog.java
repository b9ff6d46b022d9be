/*
 * Lets the user pick a single year in a borderless dialog and passes it to a listener when OK is
 * tapped. The picker starts on the current year. Cancel and OK both dismiss the dialog, but only
 * OK reports a value. It follows the same pattern as MonYearDialog but uses a different range and
 * layout.
 */
package com.priterel.cubebox.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import com.priterel.cubebox.R;

import java.util.Calendar;

public class YearPickerDialog extends Dialog implements View.OnClickListener {
    private NumberPicker yearPicker;
    int year;
    private Button btn_cancel;
    private Button btn_ok;

    private btnClickListener mBtnClickListener;

    private Context context;

    public interface btnClickListener {
        void onButton0(int year);
    }

    public YearPickerDialog(Context context) {
        super(context);
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_numberpicker);
        initResource();
    }

    private void initResource() {
        Calendar cal = Calendar.getInstance();

        yearPicker = (NumberPicker) findViewById(R.id.numberpicker);

        int nowYear = cal.get(Calendar.YEAR);
        // For a current year Y, the user can pick any year from Y-300 through Y+1.
        yearPicker.setMinValue(nowYear - 300);
        yearPicker.setMaxValue(nowYear+1);
        // With wrapping off, the wheel stops at both ends instead of jumping from Y+1 back to
        // Y-300.
        yearPicker.setWrapSelectorWheel(false);
        // Keeps the inner edit field from gaining focus, so no keyboard opens and the value
        // changes only by scrolling.
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        yearPicker.setValue(nowYear);

        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
    }

    public void setbtnClickListener(btnClickListener listener) {
        mBtnClickListener = listener;
    }


    @Override
    public void onClick(View v) {
        if (v.equals(btn_ok)) {
            if (mBtnClickListener != null) {
                // The year is read from the wheel at tap time, and without a listener OK behaves
                // like cancel.
                mBtnClickListener.onButton0(yearPicker.getValue());
            }
            dismiss();
        } else if (v.equals(btn_cancel)) {
            dismiss();
        }

    }
}
