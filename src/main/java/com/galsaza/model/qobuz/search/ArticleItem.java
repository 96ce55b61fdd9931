package com.galsaza.model.qobuz.search;

import com.galsaza.model.alarm.ListItem;

/** An article row of the search results; viewType as for AlbumItem. */
public class ArticleItem extends ListItem {
    public int viewType = -1;
}
