package com.galsaza.model.qobuz.search;

import com.galsaza.model.alarm.ListItem;

import java.util.ArrayList;
import java.util.List;

/** Other results of a search (articles): the items and how many there are in all. */
public class ExtraList extends ListItem {
    public List<ListItem> items = new ArrayList<ListItem>();
    public int total;
}
