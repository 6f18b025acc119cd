package com.torrebex.videoeditor.entity;

/**
 * A thumbnail frame saved to a file, and its time in the video in ms.
 */
public class VideoEditInfo {
    private String path;
    private long time;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
