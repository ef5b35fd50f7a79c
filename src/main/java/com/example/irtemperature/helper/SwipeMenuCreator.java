package com.example.irtemperature.helper;

/**
 * Fills the swipe menu of each row.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
