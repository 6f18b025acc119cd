package com.torrebex.videoeditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.torrebex.videoeditor.util.ViewUtils;

/**
 * Two-thumb bar over the thumbnail strip. Values (ms) map linearly onto the full width: the
 * minimum at x 0, the maximum at the right edge. The min thumb is drawn right of its value, the max
 * thumb left of it; the range outside the selection is dimmed.
 */
public class RangeSeekBar extends View {

    public enum Thumb {
        MIN, MAX
    }

    public interface OnRangeSeekBarChangeListener {
        /**
         * action is MotionEvent.ACTION_DOWN, ACTION_MOVE (only with notifyWhileDragging) or
         * ACTION_UP (also sent on cancel).
         */
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action,
                                         boolean isMin, Thumb pressedThumb);
    }

    private final long absoluteMin;
    private final long absoluteMax;
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    /**
     * Smallest distance between the thumbs, as a fraction of the bar.
     */
    private double minGap = 0d;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener listener;

    private Thumb pressedThumb;
    private float touchOffset;

    private final int thumbWidth;
    private final int lineWidth;
    private final Paint thumbPaint = new Paint();
    private final Paint maskPaint = new Paint();

    public RangeSeekBar(Context context, long absoluteMin, long absoluteMax) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        thumbWidth = ViewUtils.dpToPx(context, 10);
        lineWidth = ViewUtils.dpToPx(context, 2);
        thumbPaint.setColor(Color.WHITE);
        maskPaint.setColor(0x99000000);
    }

    public void setSelectedMinValue(long value) {
        normalizedMin = Math.max(0d, Math.min(toNormalized(value), normalizedMax - minGap));
        invalidate();
    }

    public void setSelectedMaxValue(long value) {
        normalizedMax = Math.min(1d, Math.max(toNormalized(value), normalizedMin + minGap));
        invalidate();
    }

    public long getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public long getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    /**
     * The selected range cannot be made shorter than this many ms (nor longer than the bar).
     */
    public void setMinCutTime(long minCutTime) {
        minGap = Math.min(1d, toNormalized(absoluteMin + minCutTime));
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private double toNormalized(long value) {
        return (value - absoluteMin) * 1d / (absoluteMax - absoluteMin);
    }

    private long toValue(double normalized) {
        return Math.round(absoluteMin + normalized * (absoluteMax - absoluteMin));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes all the width offered; the height defaults to the 55dp thumbnail strip.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(ViewUtils.dpToPx(getContext(), 55), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float minX = (float) (normalizedMin * getWidth());
        float maxX = (float) (normalizedMax * getWidth());
        int height = getHeight();
        canvas.drawRect(0, 0, minX, height, maskPaint);
        canvas.drawRect(maxX, 0, getWidth(), height, maskPaint);
        canvas.drawRect(minX, 0, minX + thumbWidth, height, thumbPaint);
        canvas.drawRect(maxX - thumbWidth, 0, maxX, height, thumbPaint);
        canvas.drawRect(minX, 0, maxX, lineWidth, thumbPaint);
        canvas.drawRect(minX, height - lineWidth, maxX, height, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = findThumb(x);
                if (pressedThumb == null) {
                    return false;
                }
                touchOffset = x - thumbX(pressedThumb);
                // Keeps the thumbnail strip underneath from scrolling while a thumb is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                notifyChange(MotionEvent.ACTION_DOWN);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    double normalized = (x - touchOffset) / getWidth();
                    if (pressedThumb == Thumb.MIN) {
                        normalizedMin = Math.max(0d, Math.min(normalized, normalizedMax - minGap));
                    } else {
                        normalizedMax = Math.min(1d, Math.max(normalized, normalizedMin + minGap));
                    }
                    invalidate();
                    if (notifyWhileDragging) {
                        notifyChange(MotionEvent.ACTION_MOVE);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != null) {
                    setPressed(false);
                    notifyChange(MotionEvent.ACTION_UP);
                    pressedThumb = null;
                }
                return true;
        }
        return false;
    }

    private float thumbX(Thumb thumb) {
        return (float) ((thumb == Thumb.MIN ? normalizedMin : normalizedMax) * getWidth());
    }

    /**
     * The thumb whose drawn centre is nearest, if the touch is within two thumb widths of it.
     */
    private Thumb findThumb(float x) {
        float minDistance = Math.abs(x - (thumbX(Thumb.MIN) + thumbWidth / 2f));
        float maxDistance = Math.abs(x - (thumbX(Thumb.MAX) - thumbWidth / 2f));
        Thumb nearest = minDistance <= maxDistance ? Thumb.MIN : Thumb.MAX;
        return Math.min(minDistance, maxDistance) <= thumbWidth * 2 ? nearest : null;
    }

    private void notifyChange(int action) {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), action,
                    pressedThumb == Thumb.MIN, pressedThumb);
        }
    }
}
