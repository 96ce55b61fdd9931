package com.galsaza.model.menu;

import com.galsaza.model.SavedSource;

import java.util.List;

/**
 * What MusicSourceManager hands to its observers: the kind of change, the menu items for the
 * menu events and a payload for the others.
 */
public class EventMessage {

    private EventType type;

    private List<SavedSource> items;

    private Object payload;

    public EventMessage(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }

    public List<SavedSource> getItems() {
        return items;
    }

    public void setItems(List<SavedSource> items) {
        this.items = items;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
