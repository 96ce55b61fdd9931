package com.galsaza.model.rhapsody;

/** The answer of a speaker's Napster (Rhapsody) login or logout (RhapsodyService). */
public class LoginResult {
    public String code;
    public String message;
    public String logoutMessage;
}
