// Stand-in for MPAndroidChart's ILineDataSet (not on the registries here): what LineData and LineChart read from a line; see README.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    void addEntry(Entry e);

    int getColor();

    float getLineWidth();

    YAxis.AxisDependency getAxisDependency();
}
