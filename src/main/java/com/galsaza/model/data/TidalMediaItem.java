/*
 * TidalConverter subtype adding subtitle, artwork, description and a video flag, all empty or
 * false by default.
 */
package com.galsaza.model.data;

public class TidalMediaItem extends TidalConverter {

    public String subtitle = "";
    public String artwork = "";
    public String description = "";
    public boolean hasVideo = false;

    public TidalMediaItem() {
        super();
    }
}
