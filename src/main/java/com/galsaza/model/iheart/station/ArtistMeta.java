package com.galsaza.model.iheart.station;

/**
 * An artist found by search, as the seed of a custom station.
 */
public class ArtistMeta {

    public String artistId = "";

    public String title = "";

    public String imageUrl = "";
}
