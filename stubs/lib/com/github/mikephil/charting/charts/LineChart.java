// Stand-in for the MPAndroidChart library (no registry here serves it): draws the data sets as
// lines with points, the left axis with its limit lines and the x labels, and the marker at the
// point a tap selected. Scaling, animation and borders are kept as settings and not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {

    /**
     * The description is never drawn in this stub, while the library draws its text in a corner of
     * the chart unless it is disabled.
     */
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * The right axis is only held for callers to configure and is never drawn, while the library
     * shows a right axis unless it is disabled.
     */
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private LineData data;
    private String noDataText = "No chart data available.";
    private MarkerView marker;
    private OnChartValueSelectedListener selectedListener;
    private Entry selected;
    private int selectedDataSet;
    private float xMin, xMax, yMin, yMax;
    private float left, top, right, bottom;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectedListener = listener;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        selected = null;
        invalidate();
    }

    public void clear() {
        data = null;
        selected = null;
        invalidate();
    }

    /**
     * Borders are never drawn in this stub, whereas the library's setDrawBorders(true) frames the
     * chart area.
     */
    public void setDrawBorders(boolean enabled) {
    }

    /**
     * These scale setters ignore their argument and no gesture ever zooms here, unlike the
     * library, where they switch pinch and drag scaling on or off.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    /**
     * No animation runs in this stub; the library's animateX reveals the data along x over the
     * given milliseconds.
     */
    public void animateX(int durationMillis) {
    }

    private boolean hasEntries() {
        if (data == null) {
            return false;
        }
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.getEntries().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Works out the ranges and the drawing area from the data, the axes and the view's size. */
    private void computeBounds() {
        left = 40 * density;
        top = 12 * density;
        right = getWidth() - 12 * density;
        bottom = getHeight() - 20 * density;
        float dataXMin = Float.MAX_VALUE, dataXMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                dataXMin = Math.min(dataXMin, e.getX());
                dataXMax = Math.max(dataXMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        for (LimitLine line : axisLeft.getLimitLines()) {
            yMin = Math.min(yMin, line.getLimit());
            yMax = Math.max(yMax, line.getLimit());
        }
        float range = Math.max(yMax - yMin, 1f);
        yMax += range * axisLeft.getSpaceTop() / 100f;
        // The bottom margin is a fixed tenth of the range, unlike the library, where the axis's
        // space-bottom setting (10 percent by default) sets it.
        yMin -= range * 0.1f;
        xMin = xAxis.getAxisMinimum() != null ? xAxis.getAxisMinimum() : dataXMin;
        xMax = xAxis.getAxisMaximum() != null ? xAxis.getAxisMaximum() : dataXMax;
        if (xMax <= xMin) {
            xMax = xMin + 1;
        }
    }

    private float toPixelX(float x) {
        return left + (x - xMin) / (xMax - xMin) * (right - left);
    }

    private float toPixelY(float y) {
        return bottom - (y - yMin) / (yMax - yMin) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(11 * density);
        if (!hasEntries()) {
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        computeBounds();
        paint.setStrokeWidth(density);
        paint.setColor(Color.GRAY);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        int yCount = Math.max(2, axisLeft.getLabelCount());
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < yCount; i++) {
            float value = yMin + (yMax - yMin) * i / (yCount - 1);
            canvas.drawText(String.format("%.1f", value), left - 4 * density, toPixelY(value), paint);
        }
        int xCount = Math.max(2, xAxis.getLabelCount());
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xCount && xAxis.isDrawLabelsEnabled(); i++) {
            float value = xMin + (xMax - xMin) * i / (xCount - 1);
            String label = xAxis.getValueFormatter() != null
                    ? xAxis.getValueFormatter().getFormattedValue(value, xAxis) : String.format("%.0f", value);
            canvas.drawText(label, toPixelX(value), bottom + 14 * density, paint);
        }

        paint.setTextAlign(Paint.Align.RIGHT);
        for (LimitLine line : axisLeft.getLimitLines()) {
            float y = toPixelY(line.getLimit());
            paint.setColor(line.getLineColor());
            canvas.drawLine(left, y, right, y, paint);
            paint.setColor(line.getTextColor());
            canvas.drawText(line.getLabel(), right, y - 2 * density, paint);
        }

        paint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < data.getDataSets().size(); s++) {
            ILineDataSet set = data.getDataSets().get(s);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(2 * density);
            Entry previous = null;
            for (Entry e : set.getEntries()) {
                float px = toPixelX(e.getX());
                float py = toPixelY(e.getY());
                if (previous != null) {
                    canvas.drawLine(toPixelX(previous.getX()), toPixelY(previous.getY()),
                            px, py, paint);
                }
                if (set.isDrawCirclesEnabled()) {
                    canvas.drawCircle(px, py, set.getCircleRadius() * density, paint);
                }
                if (set.getValueFormatter() != null) {
                    paint.setTextSize(data.getValueTextSize() * density * 0.6f);
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY(), e, s, null),
                            px, py - 6 * density, paint);
                    paint.setTextSize(11 * density);
                }
                previous = e;
            }
        }

        if (selected != null && marker != null) {
            Highlight highlight = new Highlight(selected.getX(), selected.getY(), selectedDataSet);
            marker.refreshContent(selected, highlight);
            marker.draw(canvas, toPixelX(selected.getX()), toPixelY(selected.getY()));
        }
    }

    /** A tap selects the entry nearest to it along x and reports it to the listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        selected = null;
        if (hasEntries()) {
            computeBounds();
            float best = Float.MAX_VALUE;
            for (int s = 0; s < data.getDataSets().size(); s++) {
                for (Entry e : data.getDataSets().get(s).getEntries()) {
                    float distance = Math.abs(toPixelX(e.getX()) - event.getX());
                    if (distance < best) {
                        best = distance;
                        selected = e;
                        selectedDataSet = s;
                    }
                }
            }
        }
        if (selectedListener != null) {
            if (selected != null) {
                selectedListener.onValueSelected(selected,
                        new Highlight(selected.getX(), selected.getY(), selectedDataSet));
            } else {
                selectedListener.onNothingSelected();
            }
        }
        invalidate();
        return true;
    }
}
