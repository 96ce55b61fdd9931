package com.galsaza.model.qobuz.album;

/** An outside page about an album. */
public class LinkInfo {
    public String url = "";
}
