/*
 * Asks the user for a new base name for a file and renames it in place, keeping its directory and
 * extension. On confirm it calls FileUtils.renameFile, passes the affected paths to
 * VideoProcessor.scanFile and reports to a RenameListener; every dismiss reports the original path
 * and clears the dialog, so each show after a dismiss builds a fresh one.
 */
package com.torrebex.videoeditor.util;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.ffmpeg.VideoProcessor;

import java.io.File;

public class RenameDialog {
    private AlertDialog dialog;

    private RenameListener listener;

    public void setListener(RenameListener listener) {
        this.listener = listener;
    }

    public void show(Context context, String fileName) {
        show(context, fileName, false);
    }

    /**
     * fileName must contain a dot; without one, lastIndexOf gives -1 and substring throws.
     */
    public void show(Context context, String fileName, boolean showCancel) {
        // 后缀名
        String suffix = fileName.substring(fileName.lastIndexOf("."));

        // 目录和文件名
        File file = new File(fileName);
        String dir = file.getParent();
        // For "/sdcard/v/clip.mp4" this gives suffix ".mp4", dir "/sdcard/v" and preName "clip".
        String preName = file.getName().substring(0, file.getName().lastIndexOf("."));

        // While a dialog is still open, a new show just re-shows it, still bound to the first
        // fileName.
        if (dialog == null) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_rename_file, null, false);
            AppCompatEditText editText = contentView.findViewById(R.id.et_name);
            editText.requestFocus();
            editText.setText(preName);

            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setView(contentView);

            // 取消
            if (showCancel) {
                contentView.findViewById(R.id.btn_cancel)
                        .setOnClickListener(view -> onCancelClicked(view));
            } else {
                // Without the cancel button the dialog closes only by confirm or the back key, as
                // outside touches are disabled below.
                contentView.findViewById(R.id.btn_cancel)
                        .setVisibility(View.GONE);
            }

            // 重命名
            contentView.findViewById(R.id.btn_confirm)
                    .setOnClickListener(view -> onConfirmClicked(editText, preName, dir, suffix, fileName, view));

            // Every dismiss, including after a successful rename, calls onDismissed with the
            // original path and clears the dialog so the next show rebuilds it.
            builder.setOnDismissListener(dialog -> onDialogDismissed(fileName, dialog));

            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
        }

        dialog.show();
    }

    private void onCancelClicked(View view) {
        dialog.dismiss();
    }

    private void onConfirmClicked(AppCompatEditText editText, String preName, String dir, String suffix, String fileName, View v) {
        String newName = editText.getText().toString();
        // An empty name renames nothing; the dismiss still calls onDismissed.
        if (TextUtils.isEmpty(newName)) {
            dialog.dismiss();
        } else {
            // An unchanged name renames nothing but still scans the path and reports it through
            // onRenamed.
            if (preName.equals(newName)) {
                VideoProcessor.getInstance().scanFile(dir + "/" + newName + suffix);

                if (listener != null) {
                    listener.onRenamed(newName, dir + "/" + newName + suffix);
                }

                dialog.dismiss();
            } else {
                fileName = Uri.decode(fileName);

                // Only a rename that took place is scanned and reported. Both the old and the new
                // path are scanned so the media store drops the old entry and adds the new one.
                if (FileUtils.renameFile(fileName, dir + "/" + newName + suffix) == 0) {
                    VideoProcessor.getInstance().scanFile(fileName);
                    VideoProcessor.getInstance().scanFile(dir + "/" + newName + suffix);

                    if (listener != null) {
                        listener.onRenamed(newName, dir + "/" + newName + suffix);
                    }
                }

                // A failed rename still closes the dialog, with no onRenamed call.
                dialog.dismiss();
            }
        }
    }

    private void onDialogDismissed(String fileName, DialogInterface dlg) {
        if (listener != null) {
            listener.onDismissed(fileName);
        }

        // Cleared so the next show inflates a new view for its own file.
        dialog = null;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * onRenamed is called before the dialog is dismissed, so it comes ahead of onDismissed.
     */
    public interface RenameListener {
        void onRenamed(String newName, String newPath);

        void onDismissed(String oldPath);
    }
}
