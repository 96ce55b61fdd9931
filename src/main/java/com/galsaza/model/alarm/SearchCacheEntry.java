package com.galsaza.model.alarm;

/**
 * One row of SearchCache: a search URL and the response kept for it.
 */
public class SearchCacheEntry {

    public String searchUrl = "";

    public byte[] content;
}
