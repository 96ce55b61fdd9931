package com.galsaza.model.rhapsody;

/** A Napster (Rhapsody) artist. */
public class ArtistInfo {
    public String id = "";
    public String name = "";
}
