package com.torrebex.videoeditor.entity;

import com.google.gson.Gson;

/**
 * A local video file: path, name without extension, size in bytes, "WxH" resolution and duration
 * in ms.
 */
public class Video {
    private String path;
    private String name;
    private long size;
    private String resolution;
    private long duration;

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

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
