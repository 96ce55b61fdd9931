// Stand-in for Cling's ModelUtil: only the time-string conversions the app calls.
package org.teleal.cling.model;

public class ModelUtil {

    /**
     * "h:mm:ss" (hours may have any number of digits) to seconds, e.g. "1:02:03" gives 3723.
     *
     * @throws IllegalArgumentException when the text is not three colon-separated numbers
     */
    public static long fromTimeString(String s) {
        String[] parts = s.trim().split(":");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Can't parse time string: " + s);
        }
        return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
    }

    /**
     * Seconds to "h:mm:ss", e.g. 3723 gives "1:02:03".
     */
    public static String toTimeString(long seconds) {
        return seconds / 3600 + ":" + String.format("%02d:%02d", seconds / 60 % 60, seconds % 60);
    }
}
