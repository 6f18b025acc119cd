/*
 * Stores and reads boolean flags in a private preferences file named "persistence", kept apart
 * from the default preferences; apply writes to disk in the background.
 */
package com.torrebex.videoeditor.util;

import android.content.Context;

public class PersistenceUtils {
    private static final String PREFERENCES_NAME = "persistence";

    public static void putBoolean(Context context, String key, boolean flag) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, flag)
                .apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getBoolean(key, defValue);
    }
}
