package com.torrebex.videoeditor.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.adapter.ColorSelectAdapter;

/**
 * Asks for a text sticker: its text and a colour, taken from the palette or mixed with the red,
 * green and blue bars (0-255). The text is drawn in the current colour as a preview.
 */
public class TextStickerDialog {
    private AlertDialog dialog;

    private OnTextConfirmListener listener;

    public void setListener(OnTextConfirmListener listener) {
        this.listener = listener;
    }

    public void show(Context context, boolean showCancel) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_text_sticker, null, false);
        AppCompatEditText editText = contentView.findViewById(R.id.et_text);
        SeekBar red = contentView.findViewById(R.id.sb_red);
        SeekBar green = contentView.findViewById(R.id.sb_green);
        SeekBar blue = contentView.findViewById(R.id.sb_blue);
        ColorSelectAdapter adapter = new ColorSelectAdapter(context);
        RecyclerView colorList = contentView.findViewById(R.id.rv_color);
        colorList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(adapter);

        // A palette pick moves the bars to its colour; -1 is a cleared selection and moves nothing.
        adapter.setSelectListener(color -> {
            if (adapter.getSelectedPosition() != -1) {
                red.setProgress(Color.red(color));
                green.setProgress(Color.green(color));
                blue.setProgress(Color.blue(color));
            }
        });
        // Moving a bar by hand leaves the palette.
        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    adapter.setSelectedPosition(-1);
                }
                editText.setTextColor(Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        red.setOnSeekBarChangeListener(barListener);
        green.setOnSeekBarChangeListener(barListener);
        blue.setOnSeekBarChangeListener(barListener);

        if (showCancel) {
            contentView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        } else {
            contentView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.btn_confirm)
                .setOnClickListener(new ConfirmClickListener(this, editText, adapter, red, green, blue));

        dialog = new AlertDialog.Builder(context).setView(contentView).create();
        dialog.show();
    }

    /**
     * Empty text keeps the dialog open with a hint. Otherwise the listener gets the text and the
     * palette colour, or the bars' colour when no palette colour is selected, and the dialog closes.
     */
    static void handleConfirmClick(TextStickerDialog dialog, AppCompatEditText text, ColorSelectAdapter adapter,
                                   SeekBar red, SeekBar green, SeekBar blue, View view) {
        String content = text.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(view.getContext().getString(R.string.text_sticker_hint));
            return;
        }
        int color = adapter.getSelectedPosition() == -1
                ? Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress())
                : adapter.getSelectedColor();
        if (dialog.listener != null) {
            dialog.listener.onConfirm(content, color);
        }
        dialog.dialog.dismiss();
    }

    public interface OnTextConfirmListener {
        void onConfirm(String text, int color);
    }
}
