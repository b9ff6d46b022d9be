// Stand-in for MPAndroidChart's Description (not on the registries here): the chart's caption text, kept only; see README.
package com.github.mikephil.charting.components;

public class Description {
    /**
     * Starts empty; MPAndroidChart's starts as Description Label.
     */
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }
}
