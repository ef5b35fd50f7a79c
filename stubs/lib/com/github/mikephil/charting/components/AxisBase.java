// Stand-in for the MPAndroidChart library (no registry here serves it):
// what the axes share: range, label count and formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class AxisBase {

    private boolean drawLabels = true;
    private int labelCount = 6;
    private Float axisMinimum;
    private Float axisMaximum;
    private IAxisValueFormatter valueFormatter;
    private final List<LimitLine> limitLines = new ArrayList<>();

    /**
     * Does nothing here, while MPAndroidChart stores the flag and skips drawing a disabled axis.
     */
    public void setEnabled(boolean enabled) {
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public int getLabelCount() {
        return labelCount;
    }

    /**
     * The force flag is ignored and any count is kept here; MPAndroidChart clamps the count to 2
     * through 25.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    /** The set minimum, or null when the data decides. */
    public Float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public Float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public void addLimitLine(LimitLine limitLine) {
        limitLines.add(limitLine);
    }
}
