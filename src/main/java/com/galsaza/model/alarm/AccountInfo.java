package com.galsaza.model.alarm;

/** A Qobuz account as signed in on a speaker: the user's name and password, and the token the service gave. */
public class AccountInfo {
    public String username = "";
    public String password = "";
    public String authToken = "";
    public String guid = "";
    public String deviceId = "";
}
