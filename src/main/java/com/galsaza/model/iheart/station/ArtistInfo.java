package com.galsaza.model.iheart.station;

/**
 * An artist, as the seed of a custom station.
 */
public class ArtistInfo {

    public String artistId = "";

    public String title = "";

    public String artistName = "";

    public String imageUrl = "";
}
