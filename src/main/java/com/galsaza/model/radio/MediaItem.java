package com.galsaza.model.radio;

import java.util.HashMap;
import java.util.Map;

/**
 * An entry of an online radio or search list: what a row shows and what is matched against the
 * playing track. thumbs holds the image URLs by size ("small_thumb", ...).
 */
public class MediaItem {
    public String title = "";
    public String artist = "";
    public String album = "";
    public Map<String, String> thumbs = new HashMap<String, String>();
}
