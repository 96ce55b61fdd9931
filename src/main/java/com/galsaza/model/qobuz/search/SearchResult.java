/*
 * Groups one search's results into one list per kind, each starting empty. The has flags are
 * separate fields and are not derived from the lists.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.alarm.ListItem;

/** What a catalogue search found, by kind. */
public class SearchResult extends ListItem {
    public AlbumList albums = new AlbumList();
    public TrackList tracks = new TrackList();
    public ArtistList artists = new ArtistList();
    public PlaylistList playlists = new PlaylistList();
    public boolean hasAlbums;
    public boolean hasTracks;
    public boolean hasArtists;
    public boolean hasPlaylists;
    public boolean hasExtras;
    public boolean hasResults;
}
