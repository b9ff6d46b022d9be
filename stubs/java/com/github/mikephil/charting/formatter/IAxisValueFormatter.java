// Stand-in for MPAndroidChart's IAxisValueFormatter (not on the registries here): turns an axis value into its label; see README.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
