package com.galsaza.model.observable.shared;

import java.util.Observable;

/**
 * The app-wide notifier the list pages observe (BaseListFragment): events posted here reach every
 * page that is showing.
 */
public class SharedObservable extends Observable {
    private static final SharedObservable instance = new SharedObservable();

    public static SharedObservable getInstance() {
        return instance;
    }

    public void post(Object event) {
        setChanged();
        notifyObservers(event);
    }
}
