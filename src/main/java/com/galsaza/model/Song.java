package com.galsaza.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A song of the online catalogue as its singer's song list gives it, with the audio files it is
 * served as (resources; the last is the one played).
 */
public class Song {
    public long songId;
    public String name;
    public long singerId;
    public String singerName;
    public long albumId;
    public String albumName;
    /** How often the song was picked. */
    public int pickCount;
    public List<MediaResource> resources = new ArrayList<MediaResource>();
}
