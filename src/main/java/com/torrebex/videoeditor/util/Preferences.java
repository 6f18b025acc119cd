/*
 * Singleton wrapper over the app's default SharedPreferences for int and boolean values. init must
 * run before any get or put, since the store is a static field that stays null until then; later
 * init calls keep the first store.
 */
package com.torrebex.videoeditor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

public class Preferences {
    private final String className = Preferences.class.getSimpleName();

    public static String root = "";

    private static SharedPreferences preferences;

    private Preferences() {
    }

    private static class InstanceHolder {
        /**
         * Created when getInstance first loads the holder class.
         */
        private static Preferences INSTANCE = new Preferences();
    }

    public static Preferences getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static void init(Context context) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    public int getInt(String key) {
        // A missing key reads as 0, and in getBoolean(key) as false.
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // apply writes in the background on API 9 and up; older releases fall back to the blocking
        // commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
