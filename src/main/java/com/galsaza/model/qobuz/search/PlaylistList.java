package com.galsaza.model.qobuz.search;

import com.galsaza.model.alarm.ListItem;

import java.util.ArrayList;
import java.util.List;

/** A page of playlists found: the items and how many there are in all. */
public class PlaylistList extends ListItem {
    public List<PlaylistItem> items = new ArrayList<PlaylistItem>();
    public int total;
}
