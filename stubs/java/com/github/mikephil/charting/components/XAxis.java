// Stand-in for MPAndroidChart's XAxis (not on the registries here): the chart's bottom axis; see README.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
