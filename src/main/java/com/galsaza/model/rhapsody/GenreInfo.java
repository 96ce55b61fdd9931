package com.galsaza.model.rhapsody;

/** A Napster (Rhapsody) genre. */
public class GenreInfo {
    public String id = "";
    public String name = "";
    public String description = "";
}
