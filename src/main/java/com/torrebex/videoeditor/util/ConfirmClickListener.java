package com.torrebex.videoeditor.util;

import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.SeekBar;

import com.torrebex.videoeditor.adapter.ColorSelectAdapter;

/**
 * Click handler for the text sticker dialog's confirm button; it holds the views whose state is
 * read at click time and hands them, with the clicked view, to
 * TextStickerDialog.handleConfirmClick.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    private final TextStickerDialog dialog;

    private final AppCompatEditText text;

    private final ColorSelectAdapter adapter;

    private final SeekBar seekBar1;

    private final SeekBar seekBar2;

    private final SeekBar seekBar3;

    public ConfirmClickListener(TextStickerDialog dialog, AppCompatEditText text, ColorSelectAdapter adapter, SeekBar seekBar1, SeekBar seekBar2, SeekBar seekBar3) {
        this.dialog = dialog;
        this.text = text;
        this.adapter = adapter;
        this.seekBar1 = seekBar1;
        this.seekBar2 = seekBar2;
        this.seekBar3 = seekBar3;
    }

    @Override
    public final void onClick(View view) {
        // The editor, color adapter and seek bars are passed as they are, so their current values
        // are read at the moment of the click.
        TextStickerDialog.handleConfirmClick(this.dialog, this.text, this.adapter, this.seekBar1, this.seekBar2, this.seekBar3, view);
    }
}
