package com.galsaza.model.qobuz.search;

import com.galsaza.model.alarm.ListItem;

import java.util.ArrayList;
import java.util.List;

/** A page of albums found: the items and how many there are in all. */
public class AlbumList extends ListItem {
    public List<AlbumItem> items = new ArrayList<AlbumItem>();
    public int total;
}
