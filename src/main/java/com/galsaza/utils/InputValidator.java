package com.galsaza.utils;

/**
 * Checks typed text before it is sent (a search key, a hotspot password).
 */
public class InputValidator {
    private static final int MAX_LENGTH = 64;

    /**
     * True for text of 1 to 64 characters with no control characters.
     */
    public static boolean isValid(String text) {
        if (text == null || text.length() == 0 || text.length() > MAX_LENGTH) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isISOControl(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
