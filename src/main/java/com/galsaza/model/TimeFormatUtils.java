package com.galsaza.model;

/**
 * Play times in seconds to and from "m:ss" / "h:mm:ss" text.
 */
public class TimeFormatUtils {

    /** 75 gives "01:15", 3675 gives "1:01:15". */
    public static String formatTime(long seconds) {
        if (seconds < 0) seconds = 0;
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) return String.format("%d:%02d:%02d", h, m, s);
        return String.format("%02d:%02d", m, s);
    }

    public static String formatDuration(long seconds) {
        return formatTime(seconds);
    }

    /** "1:01:15" or "01:15" to seconds; anything unreadable gives 0. */
    public static long parseTime(String text) {
        if (text == null) return 0;
        String[] parts = text.trim().split(":");
        long total = 0;
        try {
            for (String part : parts) {
                // UPnP times may carry fractions of a second ("0:01:15.000").
                total = total * 60 + (long) Double.parseDouble(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return total;
    }
}
