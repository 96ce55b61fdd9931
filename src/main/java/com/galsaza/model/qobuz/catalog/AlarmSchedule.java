package com.galsaza.model.qobuz.catalog;

import com.galsaza.model.alarm.ListItem;

/** An album, artist or track a Qobuz page hands another page (title, ids, cover). */
public class AlarmSchedule extends ListItem {
    public String id = "";
    public String artistId = "";
    public String artistName = "";
    public String playlistId = "";
    public String coverUrl = "";
    public String description = "";
    public String info = "";
    public boolean isHiRes;
    public boolean isFavorite;
}
