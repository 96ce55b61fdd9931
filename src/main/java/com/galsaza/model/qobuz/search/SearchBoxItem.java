package com.galsaza.model.qobuz.search;

import com.galsaza.model.alarm.ListItem;

/** The search box row at the top of the search results. */
public class SearchBoxItem extends ListItem {
    public int viewType = 0;
}
