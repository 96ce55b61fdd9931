package com.galsaza.model.rhapsody;

/** A Napster (Rhapsody) catalogue track: its id, name, artist, album and length in seconds. */
public class TrackInfo {
    public String id = "";
    public String name = "";
    public String artistId = "";
    public String artistName = "";
    public String albumId = "";
    public String albumName = "";
    public int duration;
}
