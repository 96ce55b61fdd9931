package com.galsaza.model.menu;

/**
 * Kinds of EventMessage that MusicSourceManager posts to its observers.
 */
public enum EventType {
    TYPE_SUPPORT_MENU,
    TYPE_SUPPORT_PLM_CHANGED,
    TYPE_INTERNET_CHANGED,
    TYPE_FRAGMENT_HIDE,
    TYPE_MDS_CHANGED,
    TYPE_LOC_MUSIC_BARS,
    TYPE_LOOGWOOD_MCU,
    TYPE_YOUZHUAN_MCU,
    TYPE_PLAYQUEUE_CHANGED,
    TYPE_CT_TMPTY_CHANGED,
}
