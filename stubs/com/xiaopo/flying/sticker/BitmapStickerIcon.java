/*
 * Stand-in for com.xiaopo.flying.sticker.BitmapStickerIcon (wuapnjie StickerView library, not served):
 * a drawable placed by StickerView on one corner of the current sticker, handing touches that start on
 * it to its StickerIconEvent.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public class BitmapStickerIcon extends DrawableSticker implements StickerIconEvent {
    private final float iconRadius = 30f;
    private final int position;
    private float x;
    private float y;
    private StickerIconEvent iconEvent;

    /**
     * @param position the corner: 0 left top, 1 right top, 2 left bottom, 3 right bottom
     */
    public BitmapStickerIcon(Drawable drawable, int position) {
        super(drawable);
        this.position = position;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public int getPosition() {
        return position;
    }

    public float getIconRadius() {
        return iconRadius;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Centers the icon on (x, y), turned by rotation degrees.
     */
    void place(float x, float y, float rotation) {
        this.x = x;
        this.y = y;
        getMatrix().reset();
        getMatrix().postRotate(rotation, getWidth() / 2f, getHeight() / 2f);
        getMatrix().postTranslate(x - getWidth() / 2f, y - getHeight() / 2f);
    }

    public void draw(Canvas canvas, Paint paint) {
        canvas.drawCircle(x, y, iconRadius, paint);
        draw(canvas);
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionDown(stickerView, event);
        }
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionMove(stickerView, event);
        }
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionUp(stickerView, event);
        }
    }
}
