/*
 * Lets the user pick a month and a year in a borderless dialog, then hands the pair to a listener
 * when OK is tapped. The constructor inflates the layout and sets both pickers to the current
 * month and year. Cancel and OK both dismiss the dialog, but only OK reports values. The listener
 * is optional and can be set at any time before OK is tapped.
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

public class MonYearDialog extends Dialog implements View.OnClickListener {
    private NumberPicker monthPicker;
    private NumberPicker yearPicker;
    int year;
    int month;
    private Button btn_cancel;
    private Button btn_ok;

    private btnClickListener mBtnClickListener;

    private Context context;

    /**
     * The callback receives the year first, then a 1-based month where 1 is January.
     */
    public interface btnClickListener {
        void onButton0(int year, int month);
    }

    public MonYearDialog(Context context) {
        super(context);
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_date_ym);
        initResource();
    }

    private void initResource() {
        Calendar cal = Calendar.getInstance();

        monthPicker = (NumberPicker) findViewById(R.id.picker_month);
        yearPicker = (NumberPicker) findViewById(R.id.picker_year);

        // Calendar.MONTH is 0-based, so the picker runs 1–12 and its start value adds one: in
        // March cal gives 2 and the picker starts on 3.
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the picker's inner edit field from taking focus, so no
        // keyboard opens and the value changes only by scrolling.
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        monthPicker.setValue(cal.get(Calendar.MONTH) + 1);

        int nowYear = cal.get(Calendar.YEAR);
        // For a current year Y the range is Y-400 to Y, so no future year can be chosen.
        yearPicker.setMinValue(nowYear - 400);
        yearPicker.setMaxValue(nowYear);
        yearPicker.setWrapSelectorWheel(false);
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
                // Both values are read at tap time, so they reflect where the wheels currently
                // stand.
                mBtnClickListener.onButton0(yearPicker.getValue(), monthPicker.getValue());
            }
            dismiss();
        } else if (v.equals(btn_cancel)) {
            dismiss();
        }

    }
}
