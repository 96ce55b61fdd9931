package com.galsaza.model.volume;

/**
 * A speaker's volume was set from the app.
 */
public class VolumeChangeEvent {
    public String deviceUuid = "";
}
