package com.galsaza.view.pagesmsccontent.rhapsody;

import com.galsaza.model.rhapsody.PlaylistInfo;

/** Hears of a playlist that RhapsodyPlaylistFragment deleted, so the list it came from drops it. */
public interface RhapsodyPlaylistFragmentListener {
    void onPlaylistDeleted(PlaylistInfo playlist);
}
