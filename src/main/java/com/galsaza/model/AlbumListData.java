/*
 * Pairs a source object with its list of album items; the no-argument constructor leaves both
 * null.
 */
package com.galsaza.model;

import java.util.List;

public class AlbumListData {
    public org.teleal.cling.support.b.a.b.g.a_2 source;
    public List<AlbumInfo> items;

    public AlbumListData() {
    }

    public AlbumListData(org.teleal.cling.support.b.a.b.g.a_2 source, List<AlbumInfo> items) {
        this.source = source;
        this.items = items;
    }
}
