package com.galsaza.model.iheart.station;

/**
 * A featured station or live station.
 */
public class FeaturedItem {

    public String featuredId = "";

    public String type = "";

    public String title = "";

    public String artist = "";

    public String imageUrl = "";
}
