package com.galsaza.model.qobuz.search;

import com.galsaza.model.alarm.ListItem;

import java.util.ArrayList;
import java.util.List;

/** A page of tracks found: the items and how many there are in all. */
public class TrackList extends ListItem {
    public List<TrackItem> items = new ArrayList<TrackItem>();
    public int total;
}
