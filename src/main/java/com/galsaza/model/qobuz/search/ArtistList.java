package com.galsaza.model.qobuz.search;

import com.galsaza.model.alarm.ListItem;

import java.util.ArrayList;
import java.util.List;

/** A page of artists found: the items and how many there are in all. */
public class ArtistList extends ListItem {
    public List<ArtistItem> items = new ArrayList<ArtistItem>();
    public int total;
}
