// Stand-in for MPAndroidChart's LineDataSet (not on the registries here): a line's entries and style; see README.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> entries = new ArrayList<>();
    private final String label;
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private int color = Color.BLACK;
    private int circleColor = Color.BLACK;
    private int highLightColor = Color.BLACK;
    private boolean drawCircleHole = true;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private float valueTextSize = 10f;
    private Drawable fillDrawable;
    private int fillColor = Color.BLACK;
    private boolean drawFilled;
    private boolean drawValues = true;

    /** entries may be null for a set that starts empty. */
    public LineDataSet(List<Entry> entries, String label) {
        // The entries are copied here, unlike MPAndroidChart, which keeps the given list itself,
        // so later changes to the caller's list do not reach this set.
        if (entries != null)
            this.entries.addAll(entries);
        this.label = label;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public void addEntry(Entry e) {
        entries.add(e);
    }

    /** Width in dp. */
    public void setLineWidth(float lineWidth) {
        // The width is stored as given, unlike MPAndroidChart, which clamps it to 0 to 10 dp and
        // converts it to pixels.
        this.lineWidth = lineWidth;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setHighLightColor(int highLightColor) {
        this.highLightColor = highLightColor;
    }

    public void setDrawCircleHole(boolean drawCircleHole) {
        this.drawCircleHole = drawCircleHole;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public void setFillDrawable(Drawable fillDrawable) {
        this.fillDrawable = fillDrawable;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }
}
