// Stand-in for MPAndroidChart's YAxis (not on the registries here): a left or right value axis; see README.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /** Which of the chart's two value axes a line is scaled by. */
    public enum AxisDependency {
        LEFT, RIGHT
    }
}
