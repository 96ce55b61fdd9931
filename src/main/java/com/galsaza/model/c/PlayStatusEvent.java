package com.galsaza.model.c;

/**
 * What PlayerUpdateNotifier hands its observers: an UpdateType and its payload.
 */
public class PlayStatusEvent {
    private final UpdateType type;
    private final Object data;

    public PlayStatusEvent(UpdateType type, Object data) {
        this.type = type;
        this.data = data;
    }

    public UpdateType getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
