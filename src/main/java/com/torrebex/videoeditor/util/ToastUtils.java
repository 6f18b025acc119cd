/*
 * Shows a toast with the app's custom layout at the bottom of the screen, raised by a dimension
 * resource, using the application context; null or empty text shows nothing.
 */
package com.torrebex.videoeditor.util;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.app.AppApplication;

public class ToastUtils {
    public static void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(String text, int duration) {
        if (!TextUtils.isEmpty(text)) {
            // Each call builds a new Toast, so earlier ones are not replaced. Toasts need a thread
            // with a Looper, such as the main thread.
            Toast toast = new Toast(AppApplication.getAppContext());

            View contentView;
            TextView textView;

            contentView = LayoutInflater.from(AppApplication.getAppContext())
                    .inflate(R.layout.toast_layout, null);
            textView = contentView.findViewById(R.id.tv_message);

            textView.setText(text);

            toast.setView(contentView);
            toast.setDuration(duration);
            toast.setGravity(Gravity.BOTTOM, 0, AppApplication.getAppContext()
                    .getResources().getDimensionPixelSize(R.dimen.mp_margin_toast));
            toast.show();
        }
    }
}
