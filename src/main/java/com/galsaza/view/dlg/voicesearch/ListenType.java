/*
 * Kinds of voice search the dialog tracks; LISTEN_UNKNOWN means none has been chosen yet.
 */
package com.galsaza.view.dlg.voicesearch;

public enum ListenType {
    LISTEN_BOOK,
    LISTEN_MUSIC,
    LISTEN_UNKNOWN;
}
