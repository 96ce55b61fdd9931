/*
 * Serializable playlist record; the constructor creates both lists empty so callers can add to
 * them directly, and selectedIndex starts at -1, outside any list index.
 */
package com.galsaza.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Playlist implements Serializable {

    public String title = "";
    public List<TrackInfo> trackInfos;
    public List<TidalConverter> tracks;
    public int selectedIndex = -1;

    public Playlist() {
        tracks = new ArrayList<TidalConverter>();
        trackInfos = new ArrayList<TrackInfo>();
    }

}
