package com.example.irtemperature;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages beside the current one are turned about their bottom centre, up to 20 degrees one page
 * away.
 */
public class RotatePageTransformer implements ViewPager.PageTransformer {

    private static final float MAX_ROTATION = 20f;

    @Override
    public void transformPage(View page, float position) {
        float clamped = Math.max(-1, Math.min(1, position));
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight());
        page.setRotation(clamped * MAX_ROTATION);
    }
}
