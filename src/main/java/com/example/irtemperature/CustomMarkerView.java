/*
 * A marker for an MPAndroidChart chart: for a highlighted point it shows the value to one decimal
 * with ℃, and draws a dot on the point, a rounded box joined to it by a small arrow, and the
 * layout's text inside the box. refreshContent sets the text and sizes the view before draw places
 * it. draw puts the box above the point, or below it when there is not enough room above.
 */
package com.example.irtemperature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * chart 点击交互的控件
 */

public class CustomMarkerView extends MarkerView {
    // UI components
    private final TextView tvContent;

    // marker bitmap
    private Bitmap bitmapForDot;
    // marker bitmap size
    private int bitmapWidth;
    /**
     * Dot size is read once in the constructor and used to centre the dot and to space the box
     * away from it.
     */
    private int bitmapHeight;
    // indicator color
    private final int DEFAULT_INDICATOR_COLOR = 0xFFFD9138;

    /**
     * Sizes are converted once for the current screen density; e.g. at density 2.0, ARROW_HEIGHT
     * is 10 px.
     */
    private final int ARROW_HEIGHT = dp2px(5);

    private final int ARROW_WIDTH = dp2px(10);
    private final float ARROW_OFFSET = dp2px(2);
    private final float BG_CORNER = dp2px(2);

    public CustomMarkerView(Context context) {
        super(context, R.layout.custom_marker_view);
        tvContent = findViewById(R.id.tvContent);
        bitmapForDot = BitmapFactory.decodeResource(getResources(),R.drawable.dot);
        bitmapWidth = bitmapForDot.getWidth();
        bitmapHeight = bitmapForDot.getHeight();
    }

    /**
     * Scales dp by the display density and truncates, e.g. 5 dp at density 1.5 gives 7.5, stored
     * as 7.
     */
    private int dp2px(int dip){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip,getResources().getDisplayMetrics());
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Candle entries show their high value and other entries their y value; String.format uses
        // the default locale, so the decimal separator may be a comma.
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;

            tvContent.setText(String.format("%.1f", ce.getHigh())+"℃");
        } else {
            tvContent.setText(String.format("%.1f", e.getY())+"℃");
        }

        // The superclass measures and lays out the view for the new text, so getWidth and
        // getHeight in draw match it.
        super.refreshContent(e, highlight);
    }

    /**
     * draw the marker: dot, arrow and rounded background, placed below the
     * point when there is no room above it
     * @param canvas
     * @param posx
     * @param posy
     */
    @Override
    public void draw(Canvas canvas, float posx, float posy) {

        // Without a chart to measure against, the default marker drawing is used.
        if(getChartView()==null){
            super.draw(canvas, posx, posy);
            return;
        }

        Paint MarkerViewBgPaint  = new Paint();
        MarkerViewBgPaint .setStyle(Paint.Style.FILL);
        MarkerViewBgPaint .setAntiAlias(true);
        MarkerViewBgPaint .setColor(DEFAULT_INDICATOR_COLOR);
        Paint ArrowBgPaint  = new Paint();
        ArrowBgPaint .setStyle(Paint.Style.FILL);
        ArrowBgPaint .setAntiAlias(true);
        ArrowBgPaint .setColor(DEFAULT_INDICATOR_COLOR);


        float width = getWidth();
        float height = getHeight();
        // Every translate below is undone by restoreToCount with this id.
        int saveId = canvas.save();//canvas backup
        canvas.translate(posx,posy);
        canvas.drawBitmap(bitmapForDot,-bitmapWidth / 2.0f,-bitmapHeight / 2.0f,null);
        Path MarkerArrowPath = new Path() ;
        // The room needed above is box height plus arrow, gap and half the dot. E.g. box 60, arrow
        // 10, gap 4 and dot 20 need 84 px, so a point at posy 70 gets its box below. The arrow tip
        // then points up toward the dot.
        if (posy < height + ARROW_HEIGHT + ARROW_OFFSET + bitmapHeight / 2.0f) {
            canvas.translate(0,height + ARROW_HEIGHT
                    + ARROW_OFFSET + bitmapHeight / 2.0f);
            MarkerArrowPath.moveTo(0, -(height + ARROW_HEIGHT));
            MarkerArrowPath.lineTo(ARROW_WIDTH / 2.0f, -(height - BG_CORNER));
            MarkerArrowPath.lineTo(-ARROW_WIDTH / 2.0f, -(height - BG_CORNER));
            MarkerArrowPath.lineTo(0, -(height + ARROW_HEIGHT));
            RectF bg = new RectF(-width / 2, -height, width / 2, 0);
            canvas.drawPath(MarkerArrowPath, ArrowBgPaint);
            canvas.drawRoundRect(bg, BG_CORNER, BG_CORNER, MarkerViewBgPaint );
            // Moves the origin to the box's top-left corner so that draw(canvas) paints the
            // layout's text inside the box.
            canvas.translate(-width / 2, -height);
        } else {
            canvas.translate(0 , -height - ARROW_HEIGHT
                    - ARROW_OFFSET - bitmapHeight / 2.0f);
            MarkerArrowPath.moveTo(0, height + ARROW_HEIGHT);
            MarkerArrowPath.lineTo(ARROW_WIDTH / 2.0f, height - BG_CORNER);
            MarkerArrowPath.lineTo(-ARROW_WIDTH / 2.0f, height - BG_CORNER);
            MarkerArrowPath.lineTo(0, height + ARROW_HEIGHT);
            RectF bg = new RectF(-width / 2, 0, width / 2, height);
            canvas.drawPath(MarkerArrowPath, ArrowBgPaint);
            canvas.drawRoundRect(bg, BG_CORNER, BG_CORNER, MarkerViewBgPaint );
            canvas.translate(-width / 2, 0);
        }
        draw(canvas);
        canvas.restoreToCount(saveId);
    }

}
