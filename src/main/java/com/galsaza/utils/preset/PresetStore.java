package com.galsaza.utils.preset;

import com.galsaza.model.gesture.GestureConfig;

import org.teleal.cling.support.b.a.c.b_2;

import java.util.ArrayList;
import java.util.List;

/**
 * The current speaker's presets and smart-button settings as last read from it, shared by the
 * button and preset screens.
 */
public class PresetStore {
    private static final PresetStore instance = new PresetStore();

    private List<b_2> presets = new ArrayList<b_2>();
    private List<GestureConfig> buttons = new ArrayList<GestureConfig>();

    public static PresetStore getInstance() {
        return instance;
    }

    public synchronized List<b_2> getPresets() {
        return presets;
    }

    public synchronized void setPresets(List<b_2> presets) {
        this.presets = presets == null ? new ArrayList<b_2>() : presets;
    }

    public synchronized List<GestureConfig> getButtons() {
        return buttons;
    }

    public synchronized void setButtons(List<GestureConfig> buttons) {
        this.buttons = buttons == null ? new ArrayList<GestureConfig>() : buttons;
    }

    /** Replaces the stored button with the same key; false when no button has that key. */
    public synchronized boolean updateButton(GestureConfig button) {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).key.equals(button.key)) {
                buttons.set(i, button);
                return true;
            }
        }
        return false;
    }
}
