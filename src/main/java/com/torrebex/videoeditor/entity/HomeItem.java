package com.torrebex.videoeditor.entity;

/**
 * A home tile: icon and background drawable resource ids, and the title.
 */
public class HomeItem {
    private final int icon;
    private final int bg;
    private final String title;

    public HomeItem(int icon, int bg, String title) {
        this.icon = icon;
        this.bg = bg;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public int getBg() {
        return bg;
    }

    public String getTitle() {
        return title;
    }
}
