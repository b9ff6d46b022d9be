/*
 * Labels chart x-axis entries by truncating each value to an index into four fixed labels; 2.7
 * shows the third.
 */
package com.priterel.cubebox.view;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class HabitXAxisFormatter implements IAxisValueFormatter {
    protected String[] mTypes = new String[] { "과속", "급가속", "급감속", "경제운전" };
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return mTypes[(int)value];
    }
}
