/*
 * Part of the stand-in for the Tencent GDT ads SDK (not served; this class has no SDK counterpart):
 * the fill rule and the placeholder view every stand-in ad shows in place of a served creative.
 */
package com.qq.e.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTADManager;

public final class AdPlaceholder {
    private AdPlaceholder() {
    }

    /**
     * An ad fills when the SDK has an app id and the unit id is not empty.
     */
    public static boolean fills(String posId) {
        return GDTADManager.getInstance().isInitialized() && !TextUtils.isEmpty(posId);
    }

    public static AdError noFill() {
        return new AdError(5004, "no ad fill");
    }

    /**
     * A solid grey block reading "AD", full width; heightDp 0 or less fills the parent's height.
     */
    public static TextView view(Context context, int heightDp) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.GRAY);
        int height = heightDp > 0
                ? (int) (heightDp * context.getResources().getDisplayMetrics().density)
                : ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
