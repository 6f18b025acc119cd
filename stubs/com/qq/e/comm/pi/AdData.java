/*
 * Stand-in for com.qq.e.comm.pi.AdData (Tencent GDT ads SDK, not served): what a native express view
 * is bound to.
 */
package com.qq.e.comm.pi;

public interface AdData {
    String getTitle();

    String getDesc();

    /** 2 is a video ad. */
    int getAdPatternType();

    <T> T getProperty(Class<T> type);

    interface VideoPlayer {
        int getVideoState();

        int getDuration();

        int getCurrentPosition();
    }
}
