package com.torrebex.videoeditor.entity;

import com.google.gson.Gson;

/**
 * A row of the song list: either a song (item type Song) or a header (item type Header) that
 * carries only the pinyin initial of the songs under it.
 */
public class Song {
    public static final int Song = 0;
    public static final int Header = 1;

    private int itemType;
    private String path;
    private String displayName;
    private String artist;
    /**
     * In ms.
     */
    private long duration;
    private String years;
    private long size;
    /**
     * The MIME subtype, e.g. "mpeg".
     */
    private String format;
    /**
     * Lower-case first letter of the name's short pinyin.
     */
    private String initial;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setYears(String years) {
        this.years = years;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
