// Stand-in for the MPAndroidChart library (no registry here serves it):
// a point with a high, a low, an open and a close; y is the high.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private final float high;

    public CandleEntry(float x, float high, float low, float open, float close) {
        super(x, high);
        this.high = high;
    }

    public float getHigh() {
        return high;
    }
}
