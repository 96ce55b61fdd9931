package com.galsaza.model.qobuz.event;

/** Whether the Qobuz account is still signed in. */
public class LoginStatus {
    public boolean loggedIn;

    public LoginStatus(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
