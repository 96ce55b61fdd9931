package com.galsaza.model;

/**
 * Tells the menu's observers that a speaker's play queue changed (MusicSourceManager); uuid names
 * the speaker.
 */
public class PlayQueueEvent {
    private final String uuid;

    public PlayQueueEvent(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
}
