package com.galsaza.model.qobuz.event;

import com.galsaza.model.observable.shared.SharedObservable;

/** Where the Qobuz pages post their events (sign-in state, playlist changes) to the pages showing. */
public class QobuzEventCenter {
    private static final QobuzEventCenter instance = new QobuzEventCenter();

    public static QobuzEventCenter getInstance() {
        return instance;
    }

    public void post(LoginStatusEvent event) {
        SharedObservable.getInstance().post(event);
    }
}
