/*
 * Shows a modal progress dialog that is created on the first show and reused afterwards, updating
 * only its message, and forwards a user cancel to an optional CancelListener.
 */
package com.torrebex.videoeditor.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torrebex.videoeditor.R;

public class LoadingDialog {
    private ProgressDialog dialog;

    private CancelListener cancelListener;

    public void show(Context context) {
        show(context, context.getString(R.string.dialog_loading));
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void show(Context context, String message) {
        // The dialog keeps the Context of the first show; contexts passed later are ignored while
        // it exists.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(message);
        } else {
            dialog.setMessage(message);
        }

        dialog.setCanceledOnTouchOutside(false);
        // cancelListener is read when the cancel happens, so it can be set after show.
        dialog.setOnCancelListener(dialog1 -> onCancelled(dialog1));

        dialog.show();
    }

    private void onCancelled(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface CancelListener {
        void onCancel();
    }
}
