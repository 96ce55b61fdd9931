/*
 * One Observable instance is shared app-wide. Its post method hands each VolumeChangeEvent to all
 * registered observers, synchronously on the calling thread.
 */
package com.galsaza.model.volume;

import java.util.Observable;

/**
 * Hands VolumeChangeEvents to the screens observing volume.
 */
public class VolumeChangeNotifier extends Observable {
    private static final VolumeChangeNotifier instance = new VolumeChangeNotifier();

    public static VolumeChangeNotifier getInstance() {
        return instance;
    }

    public void post(VolumeChangeEvent event) {
        // Without setChanged, java.util.Observable's notifyObservers would deliver nothing.
        setChanged();
        notifyObservers(event);
    }
}
