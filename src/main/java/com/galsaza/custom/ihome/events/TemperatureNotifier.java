package com.galsaza.custom.ihome.events;

import java.util.Observable;

/**
 * Tells observers that a speaker reported its temperature unit (MCU+PAS+TMP+UNT); the unit itself
 * is in the device's temperatureUnit.
 */
public class TemperatureNotifier extends Observable {
    private static TemperatureNotifier instance = new TemperatureNotifier();

    public static TemperatureNotifier getInstance() {
        return instance;
    }

    public void sendTemperatureUnit() {
        setChanged();
        notifyObservers();
    }
}
