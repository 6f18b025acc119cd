/*
 * Builds and shows a confirmation dialog from an inflated layout that also hosts a native ad slot.
 * Confirming dismisses the dialog and finishes the given activity. The back icon and the cancel
 * button only close the dialog.
 */
package com.torrebex.videoeditor.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrebex.videoeditor.R;
import com.demo.kuky.thirdadpart.AdEventCallback;
import com.demo.kuky.thirdadpart.AdLoader;

public class ExitDialogHelper {

    /**
     * The dialog is created before the ad load and the click listeners, so each lambda can capture
     * it. Views are found on the inflated layout rather than on the activity, because the dialog's
     * view holds them.
     */
    public static void show(Activity activity) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.set_ok_exit, null, false);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(dialogView)
                .create();

        // The ad is loaded into the layout's container with two placement strings. The callback
        // overrides nothing.
        AdLoader.loadNativeExpress(activity, (ViewGroup) dialogView.findViewById(R.id.flt_container), "quit_native", "quit_native2.0", new AdEventCallback() {

        });

        dialogView.findViewById(R.id.iv_back).setOnClickListener(view -> onBackClick(dialog, view));
        dialogView.findViewById(R.id.set_ok_btn).setOnClickListener(view -> onOkClick(dialog, activity, view));
        dialogView.findViewById(R.id.set_cancel_btn).setOnClickListener(view -> onCancelClick(dialog, view));
        dialog.setOnDismissListener(ExitDialogHelper::onDismiss);
        dialog.show();
    }

    private static void onBackClick(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The dialog is dismissed before the activity finishes, so it is not left attached to a
     * finishing activity's window.
     */
    private static void onOkClick(AlertDialog dialog, Activity activity, View v) {
        dialog.dismiss();
        activity.finish();
    }

    private static void onCancelClick(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * This runs for every way the dialog closes, including all three buttons, and does nothing.
     */
    private static void onDismiss(DialogInterface dialog) {}
}
