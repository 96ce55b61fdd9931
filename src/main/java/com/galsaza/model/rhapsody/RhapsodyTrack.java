package com.galsaza.model.rhapsody;

import com.galsaza.model.AlbumInfo;

/**
 * A Napster (Rhapsody) track as the speaker reports it: the DIDL item id and the catalogue's
 * song id (the song:id tag).
 */
public class RhapsodyTrack extends AlbumInfo {

    public String itemId = "";

    public String songIdTag = "";
}
