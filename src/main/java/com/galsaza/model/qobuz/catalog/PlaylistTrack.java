package com.galsaza.model.qobuz.catalog;

import com.galsaza.model.alarm.ListItem;

/** A track handed to the add-to-playlist page: its trackId and title. */
public class PlaylistTrack extends ListItem {
}
