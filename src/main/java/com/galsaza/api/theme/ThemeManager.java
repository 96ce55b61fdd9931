package com.galsaza.api.theme;

import java.util.Observable;

/**
 * Announces that the app's skin changed, so screens that show skinned colours redraw.
 */
public class ThemeManager extends Observable {
    private static final ThemeManager instance = new ThemeManager();

    /**
     * What observers receive when the skin changed.
     */
    public static class ThemeChangedEvent {
    }

    public static ThemeManager getInstance() {
        return instance;
    }

    public void apply() {
        setChanged();
        notifyObservers(new ThemeChangedEvent());
    }
}
