/*
 * A horizontal bar in the primary colour holding one white label on its left, whose text is
 * changed through setLeftText.
 */
package com.example.irtemperature;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title bar of the main screen; its left side shows the label of the measuring mode.
 */
public class TitlebarView extends LinearLayout {

    private final TextView leftText;

    public TitlebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        leftText = new TextView(context);
        // Padding is in raw pixels, and the size of 20 is in sp, the unit setTextSize takes by
        // default.
        leftText.setPadding(24, 0, 24, 0);
        leftText.setTextColor(Color.WHITE);
        leftText.setTextSize(20);
        addView(leftText);
    }

    public void setLeftText(String text) {
        leftText.setText(text);
    }
}
