/*
 * Plain holder of a live station's id, title, artist and image URL, all empty by default.
 */
package com.galsaza.model.iheart.station;

/**
 * An iHeartRadio live station.
 */
public class LiveItem {

    public String liveId = "";

    public String title = "";

    public String artist = "";

    public String imageUrl = "";
}
