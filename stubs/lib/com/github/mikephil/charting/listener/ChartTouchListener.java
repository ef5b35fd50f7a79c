// Stand-in for the MPAndroidChart library (no registry here serves it):
// names the gesture that a chart saw.
package com.github.mikephil.charting.listener;

public class ChartTouchListener {

    public enum ChartGesture { NONE, SINGLE_TAP }
}
