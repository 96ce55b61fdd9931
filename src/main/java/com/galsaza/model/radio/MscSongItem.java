package com.galsaza.model.radio;

/**
 * A song of the online search results. duration is in seconds.
 */
public class MscSongItem extends MediaItem {
    public String singer = "";
    public String albumName = "";
    public long duration;
}
