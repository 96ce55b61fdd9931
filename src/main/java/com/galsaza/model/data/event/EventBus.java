/*
 * Process-wide Observable relaying ResultEvent objects; the nested holder class creates the single
 * instance on the first getInstance call, once even across threads. postEvent and postResult
 * behave identically.
 */
package com.galsaza.model.data.event;

import java.util.Observable;

public class EventBus extends Observable {

    private EventBus() { }
    public static EventBus getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        public static EventBus instance = new EventBus();
    }

    public void postEvent(final ResultEvent event) {
        setChanged();
        notifyObservers(event);
    }

    public void postResult(ResultEvent event) {
        setChanged();
        notifyObservers(event);
    }
}
