// Stand-in for MPAndroidChart's LineData (not on the registries here): the lines a LineChart draws; see README.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets = new ArrayList<>();

    public LineData() {
    }

    /** Null when there is no set at index. */
    public ILineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public void addDataSet(ILineDataSet set) {
        dataSets.add(set);
    }

    /** Ignored when there is no set at dataSetIndex. */
    public void addEntry(Entry e, int dataSetIndex) {
        ILineDataSet set = getDataSetByIndex(dataSetIndex);
        if (set != null)
            set.addEntry(e);
    }

    /** Nothing is cached here: the chart reads the entries each time it draws. */
    public void notifyDataChanged() {
    }

    /** Entries of all sets together. */
    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : dataSets)
            count += set.getEntryCount();
        return count;
    }

    public List<ILineDataSet> getDataSets() {
        // Read-only here; MPAndroidChart returns its own modifiable list.
        return Collections.unmodifiableList(dataSets);
    }
}
