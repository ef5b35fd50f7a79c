package com.example.irtemperature.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of one row, holding its items in order; an item's index is its place here.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
