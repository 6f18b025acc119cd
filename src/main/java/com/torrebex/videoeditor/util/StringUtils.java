package com.torrebex.videoeditor.util;

import java.util.Locale;
import java.util.Random;

/**
 * Text helpers for durations and file names.
 */
public class StringUtils {
    private static final Random random = new Random();

    /**
     * Milliseconds as "mm:ss", e.g. 83500 gives "01:23"; minutes are not capped at 59.
     */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * count random decimal digits, e.g. "4821" for 4.
     */
    public static String randomDigits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }
}
