/*
 * Serializable per-track display and state record whose fields all default to empty, zero or
 * false.
 */
package com.galsaza.model.data;

import java.io.Serializable;

public class TrackInfo implements Serializable {

    public String title = "";
    public long duration = 0;
    public int rating = 0;
    public String url = "";
    public boolean favorite = false;
    public boolean playing = false;
    public boolean selected = false;
    public boolean hidden = false;
    public boolean downloaded = false;
    public String artist = "";
    public String album = "";
    public boolean explicit = false;

    /**
     * Builds a new TrackInfo and assigns all twelve fields one by one; since each is a primitive
     * or an immutable String, later changes to either object never affect the other. A null
     * argument throws NullPointerException.
     */
    public static TrackInfo copyOf(TrackInfo trackInfo) {
        TrackInfo info = new TrackInfo();
        info.title = trackInfo.title;
        info.duration = trackInfo.duration;
        info.rating = trackInfo.rating;
        info.url = trackInfo.url;
        info.favorite = trackInfo.favorite;
        info.playing = trackInfo.playing;
        info.selected = trackInfo.selected;
        info.hidden = trackInfo.hidden;
        info.downloaded = trackInfo.downloaded;
        info.artist = trackInfo.artist;
        info.album = trackInfo.album;
        info.explicit = trackInfo.explicit;
        return info;
    }
}
