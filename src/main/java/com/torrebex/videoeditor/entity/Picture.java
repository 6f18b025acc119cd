package com.torrebex.videoeditor.entity;

import com.google.gson.Gson;

import java.util.Locale;

/**
 * A local picture file: path, name without extension and size in bytes.
 */
public class Picture {
    private String path;
    private String name;
    private long size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * The size for display, e.g. 512 gives "512B", 2048 gives "2.0KB", 3145728 gives "3.0MB".
     */
    public String getSizeFormat() {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        }
        return String.format(Locale.US, "%.1fMB", size / (1024f * 1024f));
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
