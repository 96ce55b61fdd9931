package com.galsaza.model.alarm.purchase;

import com.galsaza.model.alarm.ListItem;

import java.util.ArrayList;
import java.util.List;

/** The user's purchases: the tracks (TrackItem) and the albums (AlbumItem). */
public class PurchaseResponse extends ListItem {
    public List<ListItem> items = new ArrayList<ListItem>();
    public List<ListItem> albums = new ArrayList<ListItem>();
}
