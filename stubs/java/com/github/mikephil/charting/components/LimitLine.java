// Stand-in for MPAndroidChart's LimitLine (not on the registries here): a marked value with a label, kept only; see README.
package com.github.mikephil.charting.components;

public class LimitLine {
    private final float limit;
    private final String label;
    private float lineWidth = 2f;
    private LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_BOTTOM;
    private float textSize = 10f;

    /** Only the position the app uses. */
    public enum LimitLabelPosition {
        RIGHT_BOTTOM
    }

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    /**
     * Kept as given; MPAndroidChart clamps the width to 0.2–12.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setLabelPosition(LimitLabelPosition labelPosition) {
        this.labelPosition = labelPosition;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
