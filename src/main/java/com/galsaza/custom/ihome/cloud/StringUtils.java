/*
 * Text helpers for the UI: validating email syntax, turning compact dates and stored playlist
 * names into display text, testing for empty or blank strings, and mapping light color modes to
 * localized labels and back. The playlist and color helpers read strings through the global
 * WAApplication.instance, so the application must exist before they are called.
 */
package com.galsaza.custom.ihome.cloud;

import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * The pattern must match the entire string, so surrounding spaces make an address invalid; a
     * null argument throws rather than returning false.
     */
    public static boolean isValidEmail(String emailAddress) {
        return Pattern.compile("^([a-zA-Z0-9_\\-\\.\\+]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$").matcher(emailAddress).matches();
    }

    /**
     * Parses a yyyyMMdd string and renders it as month name, day, comma and year, taking the month
     * from getMonthName. The Calendar field numbers 2, 5 and 1 are month (counted from 0, hence
     * the + 1), day of month and year. A string that does not parse gives an empty result.
     */
    public static String formatDateForDisplay(String date) {
        StringBuffer formattedDate = new StringBuffer();
        SimpleDateFormat sdt = new SimpleDateFormat("yyyyMMdd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdt.parse(date));
            formattedDate.append(getMonthName(c.get(2) + 1) + " ");
            formattedDate.append(String.valueOf(c.get(5)));
            formattedDate.append(", ");
            formattedDate.append(String.valueOf(c.get(1)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate.toString();
    }

    /**
     * Only space, tab, carriage return and newline count as blank; any other character, including
     * other Unicode whitespace, makes the result false.
     */
    public static boolean isBlank(String s) {
        if (s == null || "".equals(s)) {
            return true;
        }
        int strLen = s.length();
        for (int i = 0; i < strLen; i++) {
            char c = s.charAt(i);
            if (!(c == ' ' || c == '\t' || c == '\r' || c == '\n')) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for null and for the empty string; a string of spaces is not empty (see isBlank).
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    // Strips the internal source suffix from a stored playlist name
    public static String getPlaylistDisplayName(String fullName) {
        String shortName = fullName;
        // The checks run in order and the first match wins. The recent and favourite queues map to
        // localized titles, custom lists lose their prefix, and other names are cut at a source
        // marker. Example: "WiimuCustomList_Road_#~x" becomes "Road_#~x" and then "Road". A null
        // name throws.
        if (fullName.contains("RecentlyQueue")) {
            return WAApplication.instance.getString(R.string.my_music_recently_played);
        }
        if (fullName.contains("WiimuCustomList")) {
            shortName = fullName.replace("WiimuCustomList_", "");
            if (shortName.contains("_#~")) {
                return shortName.split("_#~")[0];
            }
            return shortName;
        } else if (fullName.contains("MyFavouriteQueue")) {
            return WAApplication.instance.getString(R.string.title_favourite);
        } else {
            // The specific markers are tried before the bare "_#~". So "Mix_#~a_#~spotify" keeps
            // "Mix_#~a" rather than just "Mix".
            if (fullName.contains("_#~ttpodsearch")) {
                return shortName.split("_#~ttpodsearch")[0];
            }
            if (fullName.contains("_#~ttdt")) {
                return shortName.split("_#~ttdt")[0];
            }
            if (fullName.contains("_#~xmly")) {
                return shortName.split("_#~xmly")[0];
            }
            if (fullName.contains("_#~mytfcard")) {
                return shortName.split("_#~mytfcard")[0];
            }
            if (fullName.contains("_#~download")) {
                return shortName.split("_#~download")[0];
            }
            if (fullName.contains("_#~spotify")) {
                return shortName.split("_#~spotify")[0];
            }
            if (fullName.contains("_#~qingting")) {
                return shortName.split("_#~qingting")[0];
            }
            if (fullName.contains("_#~")) {
                return shortName.split("_#~")[0];
            }
            return shortName;
        }
    }

    /**
     * Codes -1 through 6 each have a label; any code outside that range gets the same fallback
     * label as -1.
     */
    public static String getColorModeName(int colorMode) {
        String subMode = WAApplication.instance.getString(R.string.ihome_device_info_018);
        switch (colorMode) {
            case -1:
                return WAApplication.instance.getString(R.string.ihome_device_info_018);
            case 0:
                return WAApplication.instance.getString(R.string.ihome_color_mode_off);
            case 1:
                return WAApplication.instance.getString(R.string.ihome_color_mode_fade);
            case 2:
                return WAApplication.instance.getString(R.string.ihome_color_mode_fast_change);
            case 3:
                return WAApplication.instance.getString(R.string.ihome_color_mode_one_color);
            case 4:
                return WAApplication.instance.getString(R.string.ihome_color_mode_pulse);
            case 5:
                return WAApplication.instance.getString(R.string.ihome_color_mode_random);
            case 6:
                return WAApplication.instance.getString(R.string.ihome_color_mode_light);
            default:
                return subMode;
        }
    }

    /**
     * Works as the inverse of getColorModeName by comparing against the current locale's labels. A
     * label saved under another language maps to -1, as do null, empty and unknown text.
     */
    public static int getColorModeIndex(String colorMode) {
        if (TextUtils.isEmpty(colorMode) || colorMode.equals(WAApplication.instance.getString(R.string.ihome_device_info_018))) {
            return -1;
        }
        if (colorMode.equals(WAApplication.instance.getString(R.string.ihome_color_mode_off))) {
            return 0;
        }
        if (colorMode.equals(WAApplication.instance.getString(R.string.ihome_color_mode_fade))) {
            return 1;
        }
        if (colorMode.equals(WAApplication.instance.getString(R.string.ihome_color_mode_fast_change))) {
            return 2;
        }
        if (colorMode.equals(WAApplication.instance.getString(R.string.ihome_color_mode_one_color))) {
            return 3;
        }
        if (colorMode.equals(WAApplication.instance.getString(R.string.ihome_color_mode_pulse))) {
            return 4;
        }
        if (colorMode.equals(WAApplication.instance.getString(R.string.ihome_color_mode_random))) {
            return 5;
        }
        if (colorMode.equals(WAApplication.instance.getString(R.string.ihome_color_mode_light))) {
            return 6;
        }
        return -1;
    }

    /**
     * Months are numbered 1 to 12; any other number gives an empty string.
     */
    public static String getMonthName(int monthInInt) {
        String month = "";
        switch (monthInInt) {
            case 1:
                month = "January";
                break;
            case 2:
                month = "February";
                break;
            case 3:
                month = "March";
                break;
            case 4:
                month = "April";
                break;
            case 5:
                month = "May";
                break;
            case 6:
                month = "June";
                break;
            case 7:
                month = "July";
                break;
            case 8:
                month = "August";
                break;
            case 9:
                month = "September";
                break;
            case 10:
                month = "October";
                break;
            case 11:
                month = "November";
                break;
            case 12:
                month = "December";
                break;
        }
        return month;
    }
}
