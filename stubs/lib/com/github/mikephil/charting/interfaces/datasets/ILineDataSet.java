// Stand-in for the MPAndroidChart library (no registry here serves it):
// what a line chart draws of a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public interface ILineDataSet {

    List<Entry> getEntries();

    int getColor();

    boolean isDrawCirclesEnabled();

    float getCircleRadius();

    IValueFormatter getValueFormatter();
}
