// Stand-in for MPAndroidChart's LineChart (not on the registries here): a View that draws its LineData as plain lines; see README.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private LineData data;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    // NaN: no limit, and no x asked for by moveViewToX.
    private float visibleXRangeMaximum = Float.NaN;
    private float viewX = Float.NaN;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub stores the touch, drag, scale and pinch flags but never reads them and handles no
     * touch; MPAndroidChart's chart pans and zooms by touch when they are on.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getLineData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    /**
     * Here this only redraws, whereas MPAndroidChart also recalculates data ranges and axes.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Shows at most this wide a stretch of x values. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Puts xValue at the left edge, but never scrolls past the last entry. */
    public void moveViewToX(float xValue) {
        viewX = xValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only axis lines and straight segments between entries are drawn; MPAndroidChart also
        // draws labels, grid lines, legend, description, circles and values by default.
        super.onDraw(canvas);
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        float density = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(density);
        drawAxis(canvas, axisLeft, left, top, left, bottom);
        drawAxis(canvas, axisRight, right, top, right, bottom);
        drawAxis(canvas, xAxis, left, bottom, right, bottom);
        if (data == null)
            return;

        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                xMin = Math.min(xMin, set.getEntryForIndex(i).getX());
                xMax = Math.max(xMax, set.getEntryForIndex(i).getX());
            }
        }
        if (xMin > xMax)
            return;
        float fromX = xMin, rangeX = xMax - xMin;
        if (rangeX > visibleXRangeMaximum) {
            rangeX = visibleXRangeMaximum;
            if (!Float.isNaN(viewX))
                fromX = Math.max(xMin, Math.min(viewX, xMax - rangeX));
        }
        if (rangeX <= 0)
            rangeX = 1;
        float[] leftY = yRange(YAxis.AxisDependency.LEFT, axisLeft);
        float[] rightY = yRange(YAxis.AxisDependency.RIGHT, axisRight);

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (ILineDataSet set : data.getDataSets()) {
            float[] y = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rightY : leftY;
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            for (int i = 1; i < set.getEntryCount(); i++) {
                Entry a = set.getEntryForIndex(i - 1), b = set.getEntryForIndex(i);
                canvas.drawLine(left + (a.getX() - fromX) / rangeX * (right - left),
                        bottom - (a.getY() - y[0]) / (y[1] - y[0]) * (bottom - top),
                        left + (b.getX() - fromX) / rangeX * (right - left),
                        bottom - (b.getY() - y[0]) / (y[1] - y[0]) * (bottom - top), paint);
            }
        }
        canvas.restore();
    }

    private void drawAxis(Canvas canvas, AxisBase axis, float x1, float y1, float x2, float y2) {
        if (axis.isEnabled()) {
            // The axis line takes the text color here; MPAndroidChart draws it in the axis line
            // color.
            paint.setColor(axis.getTextColor());
            canvas.drawLine(x1, y1, x2, y2, paint);
        }
    }

    /** {min, max} of the axis if set, else of the entries of the lines scaled by it. */
    private float[] yRange(YAxis.AxisDependency dependency, YAxis axis) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getAxisDependency() != dependency)
                continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                min = Math.min(min, set.getEntryForIndex(i).getY());
                max = Math.max(max, set.getEntryForIndex(i).getY());
            }
        }
        if (!Float.isNaN(axis.getAxisMinimum()))
            min = axis.getAxisMinimum();
        if (!Float.isNaN(axis.getAxisMaximum()))
            max = axis.getAxisMaximum();
        if (min > max)
            return new float[]{0f, 1f};
        return new float[]{min, max == min ? min + 1 : max};
    }
}
