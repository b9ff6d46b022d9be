// Stand-in for MPAndroidChart's Legend (not on the registries here): only its on/off switch is kept; see README.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
