package com.galsaza.api;

/**
 * Whether the app's audio setting is on. While on (together with AppConfig.enabled) the source
 * list shows every source closed; the app turns it off when it exits.
 */
public class AudioConfig {
    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
