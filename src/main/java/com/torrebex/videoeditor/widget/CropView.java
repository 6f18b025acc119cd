/*
 * Draws a dimmed mask around a frame with four corner handles and lets touch move or resize the
 * frame. All state lives in cropRect. resetRect recalculates it whenever the view size, the bounds
 * or the mode change, which discards any frame the user has drawn. During a drag, onTouchEvent
 * picks a target on ACTION_DOWN through findTarget and then updates the frame with moveBy or
 * resizeTo, each of which clamps to the view width and the vertical bounds. getCroppedRect returns
 * a copy, so callers cannot change the frame.
 */
package com.torrebex.videoeditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torrebex.videoeditor.util.ViewUtils;

/**
 * Crop frame laid over the player: dragged inside to move, by a corner to resize, kept inside the
 * view's width and the top/bottom bounds and to the mode's ratio. All values are view pixels.
 */
public class CropView extends View {

    /**
     * Width to height of the frame; FREE has none.
     */
    public enum CropMode {
        /**
         * FREE's 0:0 is never divided, because every ratio calculation checks for FREE first.
         */
        FREE(0, 0), SQUARE(1, 1), RATIO_3_4(3, 4), RATIO_4_3(4, 3), RATIO_16_9(16, 9), RATIO_9_16(9, 16);

        final int w;
        final int h;

        CropMode(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }

    private final RectF cropRect = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint();
    /**
     * Half the side of the square touch zone around each corner, 16dp; the drawn handles are only
     * a quarter of that zone's width.
     */
    private final int cornerSize;
    /**
     * 48dp; a resize that would make either side smaller than this is dropped.
     */
    private final int minSize;

    private CropMode cropMode = CropMode.FREE;
    /**
     * Topmost row the frame may reach; it is 0 until setCropBounds is called.
     */
    private float boundTop;
    /**
     * 0 until setCropBounds: the view's height is used.
     */
    private float boundBottom;

    /**
     * -1 none, 4 move, else the dragged corner: bit 1 right, bit 2 bottom.
     */
    private int touchTarget = -1;
    private float lastX;
    private float lastY;

    public CropView(@NonNull Context context) {
        this(context, null);
    }

    public CropView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cornerSize = ViewUtils.dpToPx(context, 16);
        minSize = ViewUtils.dpToPx(context, 48);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(ViewUtils.dpToPx(context, 1));
        cornerPaint.setColor(Color.WHITE);
    }

    /**
     * Limits the frame to rows top..bottom (view pixels) and resets it to the largest frame there.
     */
    public void setCropBounds(int top, int bottom) {
        boundTop = top;
        boundBottom = bottom;
        // Resetting here means new bounds always discard the user's frame.
        resetRect();
    }

    /**
     * Resets the frame to the largest one of the mode's ratio, centred in the bounds.
     */
    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetRect();
    }

    /**
     * The frame in this view's pixels.
     */
    public RectF getCroppedRect() {
        return new RectF(cropRect);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change in layout size invalidates the frame's pixel position, so it is rebuilt from
        // the new size.
        resetRect();
    }

    private float bottom() {
        // Lets the view work before any bounds are given, by using its full height.
        return boundBottom > 0 ? boundBottom : getHeight();
    }

    private void resetRect() {
        float width = getWidth();
        float height = bottom() - boundTop;
        if (cropMode != CropMode.FREE) {
            float ratio = cropMode.w * 1f / cropMode.h;
            // Example: a width of 1080 and bounds 0..1920 give 0.5625; for SQUARE this is below 1,
            // so the height becomes 1080, and for RATIO_16_9 it becomes 1080 / 1.78 = 607.5.
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        float left = (getWidth() - width) / 2;
        // This centres the frame inside the bounds, not the view; the SQUARE example above gets
        // top = (0 + 1920 - 1080) / 2 = 420.
        float top = (boundTop + bottom() - height) / 2;
        cropRect.set(left, top, left + width, top + height);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The four strips above, below, left and right of the frame do not overlap, so the
        // translucent mask has the same darkness everywhere outside the frame.
        canvas.drawRect(0, 0, getWidth(), cropRect.top, maskPaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect, framePaint);
        float half = cornerSize / 4f;
        for (int corner = 0; corner < 4; corner++) {
            // The corner index uses bit 1 for right and bit 2 for bottom: 0 is top-left, 1
            // top-right, 2 bottom-left and 3 bottom-right.
            float x = (corner & 1) != 0 ? cropRect.right : cropRect.left;
            float y = (corner & 2) != 0 ? cropRect.bottom : cropRect.top;
            canvas.drawRect(x - half, y - half, x + half, y + half, cornerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchTarget = findTarget(x, y);
                lastX = x;
                lastY = y;
                // Returning false for a touch outside the frame leaves this gesture to other
                // views, and this view gets no further events for it.
                return touchTarget != -1;
            case MotionEvent.ACTION_MOVE:
                // A move uses the delta since the last event, while a resize uses the finger's
                // absolute position, so lastX and lastY only matter for moves.
                if (touchTarget == 4) {
                    moveBy(x - lastX, y - lastY);
                } else if (touchTarget != -1) {
                    resizeTo(touchTarget, x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchTarget = -1;
                return true;
        }
        return false;
    }

    private int findTarget(float x, float y) {
        for (int corner = 0; corner < 4; corner++) {
            float cx = (corner & 1) != 0 ? cropRect.right : cropRect.left;
            float cy = (corner & 2) != 0 ? cropRect.bottom : cropRect.top;
            // Corners are tested before the interior, so a touch near a corner resizes even when
            // it is inside the frame; when the zones overlap on a small frame, the lowest index
            // wins.
            if (Math.abs(x - cx) <= cornerSize && Math.abs(y - cy) <= cornerSize) {
                return corner;
            }
        }
        return cropRect.contains(x, y) ? 4 : -1;
    }

    private void moveBy(float dx, float dy) {
        // Each delta is clamped so that the frame stops at the edges; with left at 10, dx = -30
        // becomes -10 and the frame stops at x = 0.
        dx = Math.max(-cropRect.left, Math.min(dx, getWidth() - cropRect.right));
        dy = Math.max(boundTop - cropRect.top, Math.min(dy, bottom() - cropRect.bottom));
        cropRect.offset(dx, dy);
    }

    /**
     * Moves the corner to (x, y) with the opposite corner fixed; below the minimum size the move is
     * ignored.
     */
    private void resizeTo(int corner, float x, float y) {
        boolean right = (corner & 1) != 0;
        boolean bottom = (corner & 2) != 0;
        float anchorX = right ? cropRect.left : cropRect.right;
        float anchorY = bottom ? cropRect.top : cropRect.bottom;
        // The size is the distance from the fixed corner to the finger, capped at the space left
        // to the edge; a finger dragged past the fixed corner gives a negative size, which the
        // minimum check rejects.
        float width = Math.min(right ? x - anchorX : anchorX - x, right ? getWidth() - anchorX : anchorX);
        float height = Math.min(bottom ? y - anchorY : anchorY - y, bottom ? bottom() - anchorY : anchorY - boundTop);
        if (cropMode != CropMode.FREE) {
            float ratio = cropMode.w * 1f / cropMode.h;
            // The larger side is shrunk to the ratio, so the result stays within both caps.
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        // A rejected move leaves the frame as it was, so the corner stops following the finger
        // instead of collapsing.
        if (width < minSize || height < minSize) {
            return;
        }
        // The position is built from the fixed corner, so only the dragged corner moves.
        float left = right ? anchorX : anchorX - width;
        float top = bottom ? anchorY : anchorY - height;
        cropRect.set(left, top, left + width, top + height);
    }
}
