package com.torrebex.videoeditor.entity;

/**
 * A tool tile: icon resource id, background resource id (passed to setBackgroundResource) and
 * title.
 */
public class MainItem {
    private final int icon;
    private final int color;
    private final String title;

    public MainItem(int icon, int color, String title) {
        this.icon = icon;
        this.color = color;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public int getColor() {
        return color;
    }

    public String getTitle() {
        return title;
    }
}
