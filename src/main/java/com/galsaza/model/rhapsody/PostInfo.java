package com.galsaza.model.rhapsody;

/** A Napster (Rhapsody) editorial post. */
public class PostInfo {
    public String id = "";
    public String title = "";
    public String body = "";
}
