/*
 * Wraps one Qobuz event for QobuzEventCenter to post. Which fields are filled depends on the
 * constructor, so a reader should check getType before reading status or playlistEvent.
 */
package com.galsaza.model.qobuz.event;

/** A Qobuz event: the sign-in state, the purchases' genre filter or a playlist change. */
public class LoginStatusEvent {
    private final EventType type;
    private LoginStatus status;
    private PlaylistEventType playlistEvent;

    public LoginStatusEvent(EventType type, LoginStatus status) {
        this.type = type;
        this.status = status;
    }

    /**
     * Fixes the type to Type_Playlist and leaves status null.
     */
    public LoginStatusEvent(PlaylistEventType playlistEvent) {
        this.type = EventType.Type_Playlist;
        this.playlistEvent = playlistEvent;
    }

    public EventType getType() {
        return type;
    }

    public EventType getEventType() {
        return type;
    }

    public LoginStatus getStatus() {
        return status;
    }

    public PlaylistEventType getPlaylistEvent() {
        return playlistEvent;
    }
}
