/*
 * Stand-in for com.warkiz.widget.IndicatorSeekBar (warkiz IndicatorSeekBar library, not served): a
 * SeekBar over the float range set in the layout by app:isb_min, app:isb_max and app:isb_progress
 * (float attrs the app declares; defaults 0, 100, min), moving in steps of 0.1 and reporting to an
 * OnSeekChangeListener.
 */
package com.warkiz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * This stub extends SeekBar and reads only three float attributes, while the library's bar is a
 * custom View with its own ticks and indicator styling.
 */
public class IndicatorSeekBar extends SeekBar {
    private static final int STEPS_PER_UNIT = 10;

    private final int minSteps;
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float min = readFloat(context, attrs, "isb_min", 0f);
        minSteps = Math.round(min * STEPS_PER_UNIT);
        setMax(Math.round(readFloat(context, attrs, "isb_max", 100f) * STEPS_PER_UNIT) - minSteps);
        setProgress(Math.round(readFloat(context, attrs, "isb_progress", min) * STEPS_PER_UNIT) - minSteps);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onSeeking(new SeekParams(IndicatorSeekBar.this, fromUser));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    private static float readFloat(Context context, AttributeSet attrs, String name, float defaultValue) {
        int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attr == 0 || attrs == null) {
            return defaultValue;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{attr});
        float value = array.getFloat(0, defaultValue);
        array.recycle();
        return value;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The value in the isb_min..isb_max range, to one decimal.
     */
    public float getProgressFloat() {
        return (minSteps + getProgress()) / (float) STEPS_PER_UNIT;
    }
}
