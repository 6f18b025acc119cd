package com.torrebex.videoeditor.entity;

import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.util.FileUtils;
import com.torrebex.videoeditor.util.Preferences;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * The output counters (the "*_badge_count" preferences) as JSON in AppPaths.badgeCountFile:
 * saveSpToFile writes them, fromJson and updateJsonToSp read them back.
 */
public class Badge {
    /**
     * Every counter a tool screen keeps.
     */
    private static final String[] KEYS = {
            "cut_badge_count",
            "crop_badge_count",
            "compose_badge_count",
            "rotate_badge_count",
            "sticker_badge_count",
            "add_sound_badge_count",
            "speed_badge_count",
            "picture_badge_count",
            "mixing_badge_count",
            "delogo_badge_count",
            "gif_badge_count"
    };

    private Map<String, Integer> counts = new HashMap<>();

    /**
     * Null for empty text.
     */
    public static Badge fromJson(String json) {
        return new Gson().fromJson(json, Badge.class);
    }

    public void updateJsonToSp() {
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            Preferences.getInstance().putInt(count.getKey(), count.getValue());
        }
    }

    public void saveSpToFile() {
        for (String key : KEYS) {
            counts.put(key, Preferences.getInstance().getInt(key));
        }
        FileUtils.writeFile(AppPaths.badgeCountFile, new Gson().toJson(this));
    }
}
