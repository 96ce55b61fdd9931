package com.galsaza.model.iheart.station;

/**
 * A track, as the seed of a custom station.
 */
public class TrackItem {

    public String trackId = "";

    public String title = "";

    public String artistName = "";

    public String imageUrl = "";
}
