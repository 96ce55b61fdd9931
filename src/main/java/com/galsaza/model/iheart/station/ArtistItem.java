package com.galsaza.model.iheart.station;

/**
 * A recently played station; type ARTIST, MOOD, TRACK, LIVE or TALK_SHOW, or LR for a live station whose name may still be blank.
 */
public class ArtistItem {

    public String id = "";

    public String type = "";

    public String liveId = "";

    public String name = "";

    public String artistName = "";
}
