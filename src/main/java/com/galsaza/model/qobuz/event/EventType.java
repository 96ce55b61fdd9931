package com.galsaza.model.qobuz.event;

/** Kinds of Qobuz event. */
public enum EventType {
    Type_Login_Status,
    Type_Purchases_Filter_Genres,
    Type_Playlist
}
