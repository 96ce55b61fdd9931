package com.galsaza.model.config;

/**
 * The app's run-time configuration, one instance per process.
 */
public class ConfigManager {

    /** The settings the screens read. */
    public static class Config {

        /** Whether the phone's volume keys set the current speaker's volume. */
        private boolean enabled = true;

        public boolean isEnabled() {
            return enabled;
        }
    }

    private static final ConfigManager instance = new ConfigManager();

    private final Config config = new Config();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    public Config getConfig() {
        return config;
    }
}
