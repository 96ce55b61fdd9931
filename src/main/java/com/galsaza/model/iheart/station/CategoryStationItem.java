package com.galsaza.model.iheart.station;

/**
 * A station of a category: category CR (custom: artist, track or mood by type), CT (talk show) or live.
 */
public class CategoryStationItem {

    public String category = "";

    public String type = "";

    public String artistId = "";

    public String trackId = "";

    public String moodId = "";

    public String showId = "";

    public String liveId = "";

    public String title = "";

    public String artistName = "";
}
