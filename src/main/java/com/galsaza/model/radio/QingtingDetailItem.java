package com.galsaza.model.radio;

/**
 * A programme of a station's detail list.
 */
public class QingtingDetailItem extends MediaItem {
    public String description = "";
}
