package com.galsaza.model.rhapsody;

/** A Napster (Rhapsody) artist with its biography. */
public class ArtistDetail extends ArtistInfo {
    public String bio = "";
}
