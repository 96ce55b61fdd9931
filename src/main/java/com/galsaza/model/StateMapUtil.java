package com.galsaza.model;

import java.util.HashMap;

/**
 * Reads a speaker's source on/off list, "key:1,key:0,...", into key to on.
 */
public class StateMapUtil {

    /** Unreadable entries are skipped; null or empty text gives an empty map. */
    public static HashMap<Integer, Boolean> toStateMap(String text) {
        HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();
        if (text == null) return states;
        for (String entry : text.split(",")) {
            String[] pair = entry.trim().split(":");
            if (pair.length != 2) continue;
            try {
                states.put(Integer.parseInt(pair[0].trim()), "1".equals(pair[1].trim()));
            } catch (NumberFormatException e) {
                // skipped
            }
        }
        return states;
    }
}
