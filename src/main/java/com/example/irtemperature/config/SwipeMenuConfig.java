/*
 * Builds the creator that gives each new list row the same two-item swipe menu.
 */
package com.example.irtemperature.config;

import android.content.Context;

import com.example.irtemperature.helper.SwipeMenu;
import com.example.irtemperature.helper.SwipeMenuCreator;
import com.example.irtemperature.helper.SwipeMenuItem;

/**
 * The swipe menu of the user lists: index 0 edit (编辑), index 1 delete (删除).
 */
public class SwipeMenuConfig {

    public static SwipeMenuCreator initCreator(final Context context) {
        // Converted to pixels once for both items: 90 dp is 270 px at density 3.
        final int width = (int) (90 * context.getResources().getDisplayMetrics().density);
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The colours are opaque ARGB values, and the order of these calls sets each
                // item's index.
                menu.addMenuItem(new SwipeMenuItem("编辑", 0xFF607D8B, width));
                menu.addMenuItem(new SwipeMenuItem("删除", 0xFFD32F2F, width));
            }
        };
    }
}
