// Stand-in for MPAndroidChart's AxisBase (not on the registries here): an axis's on/off, colour and fixed range; see README.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class AxisBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private boolean drawGridLines = true;
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }

    /** NaN until set: the chart then uses the smallest value of the data. */
    public float getAxisMinimum() {
        // This stub returns NaN until set; MPAndroidChart returns 0 or the range it computed.
        return axisMinimum;
    }

    public void setAxisMaximum(float axisMaximum) {
        this.axisMaximum = axisMaximum;
    }

    /** NaN until set: the chart then uses the largest value of the data. */
    public float getAxisMaximum() {
        return axisMaximum;
    }
}
