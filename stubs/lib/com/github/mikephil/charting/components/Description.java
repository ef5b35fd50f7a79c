// Stand-in for the MPAndroidChart library (no registry here serves it):
// the chart's description; the stand-in draws none.
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}
