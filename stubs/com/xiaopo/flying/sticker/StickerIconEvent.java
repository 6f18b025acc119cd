/*
 * Stand-in for com.xiaopo.flying.sticker.StickerIconEvent (wuapnjie StickerView library, not served):
 * what a BitmapStickerIcon does with the touch that started on it.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
