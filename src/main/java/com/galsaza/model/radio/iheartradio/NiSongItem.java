package com.galsaza.model.radio.iheartradio;

/**
 * A song entry of the radio search results.
 */
public class NiSongItem extends NiItem {
    public String singer = "";
}
