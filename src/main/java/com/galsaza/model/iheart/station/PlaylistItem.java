package com.galsaza.model.iheart.station;

/**
 * A playlist entry that plays a live station.
 */
public class PlaylistItem {

    public String liveId = "";

    public String title = "";

    public String artistName = "";

    public String imageUrl = "";
}
