package com.galsaza.model.iheart.station;

/**
 * A station of a genre channel; type says whether it is an artist or a live station.
 */
public class ChannelItem {

    public String channelId = "";

    public String type = "";

    public String title = "";

    public String artist = "";

    public String imageUrl = "";
}
