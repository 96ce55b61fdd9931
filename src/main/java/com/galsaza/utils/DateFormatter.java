package com.galsaza.utils;

import android.content.res.Resources;

import java.text.DateFormat;
import java.util.Date;

/**
 * Durations and dates as list screens show them.
 */
public class DateFormatter {

    /**
     * A length in seconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long seconds) {
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format("%d:%02d:%02d", h, m, s);
        }
        return String.format("%d:%02d", m, s);
    }

    /**
     * A time in seconds since 1970 as a date in the resources' language.
     */
    public static String formatDate(long timestampSeconds, Resources resources) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, resources.getConfiguration().locale);
        return format.format(new Date(timestampSeconds * 1000));
    }
}
