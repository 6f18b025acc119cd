/*
 * Click listener that holds a text sticker dialog, its text field, its color adapter and its red,
 * green and blue seek bars, and on each click passes them with the clicked view to
 * TextStickerDialog.handleConfirmClick.
 */
package com.torrebex.videoeditor.util;

import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.SeekBar;

import com.torrebex.videoeditor.adapter.ColorSelectAdapter;

public final class ConfirmClickListener implements View.OnClickListener {
    private final TextStickerDialog dialog;

    private final AppCompatEditText text;

    private final ColorSelectAdapter adapter;

    private final SeekBar red;

    private final SeekBar green;

    private final SeekBar blue;

    public ConfirmClickListener(TextStickerDialog dialog, AppCompatEditText text, ColorSelectAdapter adapter, SeekBar red, SeekBar green, SeekBar blue) {
        this.dialog = dialog;
        this.text = text;
        this.adapter = adapter;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public final void onClick(View view) {
        // The views themselves are passed, not their values, so whatever is read from them
        // reflects their state at click time.
        TextStickerDialog.handleConfirmClick(this.dialog, this.text, this.adapter, this.red, this.green, this.blue, view);
    }
}
