package com.galsaza.model.status;

/**
 * Which page of the phone's music folders to read.
 */
public class FolderQuery {
    /** Whether tracks already shown are left out. */
    public boolean filtered;
    /** Page number, from 0. */
    public int page;
    public int pageSize;

    public FolderQuery(boolean filtered, int page, int pageSize) {
        this.filtered = filtered;
        this.page = page;
        this.pageSize = pageSize;
    }
}
