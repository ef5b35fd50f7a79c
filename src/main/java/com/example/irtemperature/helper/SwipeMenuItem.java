package com.example.irtemperature.helper;

/**
 * One item of a row's swipe menu: a coloured box of the given width holding its title.
 */
public class SwipeMenuItem {

    private final String title;
    private final int background;
    private final int width;

    public SwipeMenuItem(String title, int background, int width) {
        this.title = title;
        this.background = background;
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public int getBackground() {
        return background;
    }

    public int getWidth() {
        return width;
    }
}
