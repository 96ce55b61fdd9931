package com.galsaza.model.rhapsody;

/** A Napster (Rhapsody) album with its artist. */
public class AlbumInfo {
    public String id = "";
    public String name = "";
    public String artistId = "";
    public String artistName = "";
}
