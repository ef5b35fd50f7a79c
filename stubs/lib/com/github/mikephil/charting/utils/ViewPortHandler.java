// Stand-in for the MPAndroidChart library (no registry here serves it):
// the drawing area; the stand-in keeps none of its state.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
