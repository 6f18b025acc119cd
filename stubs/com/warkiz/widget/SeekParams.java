/*
 * Stand-in for com.warkiz.widget.SeekParams (warkiz IndicatorSeekBar library, not served): the bar's
 * value at one onSeeking call.
 */
package com.warkiz.widget;

public class SeekParams {
    public IndicatorSeekBar seekBar;
    /** progressFloat rounded to a whole number. */
    public int progress;
    public float progressFloat;
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar, boolean fromUser) {
        this.seekBar = seekBar;
        this.progressFloat = seekBar.getProgressFloat();
        this.progress = Math.round(progressFloat);
        this.fromUser = fromUser;
    }
}
