/*
 * Holds one playlist row of the search results, and through convert turns it into the
 * QobuzPlaylist that the playlist's page opens.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.alarm.QobuzPlaylist;

/** A Qobuz playlist found by a search; viewType as for AlbumItem. */
public class PlaylistItem extends ListItem {
    public int viewType = -1;
    public String playlistId = "";
    public String owner = "";
    public String description = "";
    public String trackCount = "";
    public String[] covers = new String[0];
    public boolean isPublic;
    public boolean isCollaborative;

    /** The playlist as its page takes it. */
    @Override
    public QobuzPlaylist convert(ListItem item) {
        // The argument is cast and the receiver's own fields are never read, so convert must be
        // given a PlaylistItem or it throws ClassCastException.
        PlaylistItem found = (PlaylistItem) item;
        QobuzPlaylist playlist = new QobuzPlaylist();
        playlist.id = found.playlistId;
        playlist.name = found.title;
        playlist.title = found.title;
        playlist.ownerName = found.owner;
        playlist.description = found.description;
        playlist.trackCount = found.trackCount;
        // The array reference is shared, not copied, so a change to either playlist's covers shows
        // in the other.
        playlist.covers = found.covers;
        playlist.isPublic = found.isPublic;
        playlist.isCollaborative = found.isCollaborative;
        return playlist;
    }
}
