package com.galsaza.model.qobuz.event;

/** What happened to a playlist. */
public enum PlaylistEventType {
    Type_Edit_Playlist_Name,
    Type_Delete_Playlist
}
