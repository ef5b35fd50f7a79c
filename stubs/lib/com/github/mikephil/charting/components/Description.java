// Stand-in for the MPAndroidChart library (no registry here serves it): the chart's description; the stand-in draws none.
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
