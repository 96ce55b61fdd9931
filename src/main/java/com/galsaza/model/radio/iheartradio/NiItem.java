package com.galsaza.model.radio.iheartradio;

/**
 * An entry of the radio search results; thumb is its image URL.
 */
public class NiItem {
    public String title = "";
    public String subtitle = "";
    public String artist = "";
    public String album = "";
    public String thumb = "";
}
