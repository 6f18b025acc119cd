package com.torrebex.videoeditor.util;

import android.content.Context;
import android.view.View;

/**
 * Size conversion and visibility helpers. In the visibility setters true hides the view.
 */
public class ViewUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * true makes the view INVISIBLE, false VISIBLE.
     */
    public static void setInvisible(View view, boolean invisible) {
        view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    public static void setViewInvisible(View view, boolean invisible) {
        setInvisible(view, invisible);
    }

    /**
     * true makes the view GONE, false VISIBLE.
     */
    public static void setGone(View view, boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }
}
