/*
 * Draws a centred row of dots for a pager and reports taps by index. The pager drives it only
 * through onPageSelected, which moves the highlight; scroll offsets are ignored, so the highlight
 * jumps rather than slides. Every circle gets a slot as wide as the selected circle, so circleX
 * serves drawing and hit testing alike, and the row width changes only with setCircleCount.
 */
package com.example.irtemperature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * A row of circles, one per page; the circle of the selected page is larger and drawn in the
 * selected colour. A tapped circle is reported to the OnCircleClickListener.
 */
public class ScaleCircleNavigator extends View implements IPagerNavigator {

    public interface OnCircleClickListener {
        void onClick(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float selectedRadius;
    private final float spacing;
    private int circleCount;
    private int normalCircleColor = Color.LTGRAY;
    private int selectedCircleColor = Color.GRAY;
    private int currentIndex;
    private OnCircleClickListener circleClickListener;

    public ScaleCircleNavigator(Context context) {
        super(context);
        // Sizes are in dp: at density 2 the radii are 6 and 10 px and the gap is 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        selectedRadius = 5 * density;
        spacing = 8 * density;
    }

    public void setCircleCount(int count) {
        circleCount = count;
        // Layout is requested, not just a redraw, because the measured width grows with the count.
        requestLayout();
    }

    public void setNormalCircleColor(int color) {
        normalCircleColor = color;
        invalidate();
    }

    public void setSelectedCircleColor(int color) {
        selectedCircleColor = color;
        invalidate();
    }

    public void setCircleClickListener(OnCircleClickListener listener) {
        circleClickListener = listener;
    }

    private float rowWidth() {
        // Example at density 1 with six circles: 6 * 10 + 5 * 8 = 100 px. With no circles the gap
        // term is held at zero rather than going negative.
        return circleCount * 2 * selectedRadius + Math.max(0, circleCount - 1) * spacing;
    }

    private float circleX(int index) {
        // The row is centred in the view: in a 300 px view with the row above, circle 0 sits at
        // 100 + 5 = 105 and circle 4 at 105 + 4 * 18 = 177.
        return (getWidth() - rowWidth()) / 2 + selectedRadius + index * (2 * selectedRadius + spacing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) rowWidth(), widthMeasureSpec),
                resolveSize((int) (2 * selectedRadius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < circleCount; i++) {
            paint.setColor(i == currentIndex ? selectedCircleColor : normalCircleColor);
            // Only the selected circle uses the larger radius, and every circle keeps its slot
            // centre, so nothing shifts when the selection moves.
            float r = i == currentIndex ? selectedRadius : radius;
            canvas.drawCircle(circleX(i), getHeight() / 2f, r, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lifting of a finger counts, and only its x position; y is not checked.
        if (event.getAction() == MotionEvent.ACTION_UP && circleClickListener != null) {
            for (int i = 0; i < circleCount; i++) {
                // The hit zone reaches half a gap beyond the slot, 9 px at density 1, so
                // neighbouring zones 18 px apart meet without overlapping.
                if (Math.abs(event.getX() - circleX(i)) <= selectedRadius + spacing / 2) {
                    circleClickListener.onClick(i);
                    break;
                }
            }
        }
        // Returning true for every event, the down included, keeps the following up event coming
        // to this view.
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
