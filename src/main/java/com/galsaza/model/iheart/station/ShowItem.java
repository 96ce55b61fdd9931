/*
 * Plain holder of a talk show's id, title, artist name and image URL, all empty by default.
 */
package com.galsaza.model.iheart.station;

/**
 * An iHeartRadio talk show.
 */
public class ShowItem {

    public String showId = "";

    public String title = "";

    public String artistName = "";

    public String imageUrl = "";
}
