package com.galsaza.model;

/**
 * One search as the search history keeps it: what was searched, when, and where.
 */
public class ResultInfo {
    public String searchText = "";
    public long timestamp = 0;
    /** Where the search ran, e.g. "ttpod_search". */
    public String source = "";
}
