package com.galsaza.service.volume;

/**
 * What a volume bar reports while the user drags it (see SeekBarListenerAdapter).
 */
public interface VolumeListener {
    /** The user moved the bar to this volume. */
    void onVolumeChanged(int volume);

    void onTrackingStopped();

    void onTrackingStarted();

    /** Comes before each onVolumeChanged: the volume is about to change. */
    void onVolumeChanging();
}
