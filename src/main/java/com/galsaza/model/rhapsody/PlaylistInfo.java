package com.galsaza.model.rhapsody;

/** A Napster (Rhapsody) playlist: a member's own or one of the catalogue's. */
public class PlaylistInfo {
    public String id = "";
    public String name = "";
    public int trackCount;
}
