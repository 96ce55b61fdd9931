package com.galsaza.model.alarm;

/** A Qobuz playlist: its id, name (title), owner, tracks and privacy. */
public class QobuzPlaylist extends ListItem {
    public String id = "";
    public String name = "";
    public String ownerName = "";
    public String description = "";
    /** How many tracks, as text. */
    public String trackCount = "";
    /** The playlist's length in seconds, as text. */
    public String duration = "";
    public String[] covers = new String[0];
    public boolean isPublic;
    public boolean isCollaborative;
    public boolean isEditable;
}
