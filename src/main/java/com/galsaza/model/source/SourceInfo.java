package com.galsaza.model.source;

/**
 * One music service of the source list (all_source.xml / user_source.xml) and of the channel
 * table: id is the source key, open whether the user has it in the menu, pinned the region's
 * default, visible whether the service is offered at all.
 */
public class SourceInfo {

    public int id;

    public boolean open;

    public boolean pinned;

    public boolean visible;

    /** Shown name and icon, where a screen sets them. */
    public String name;

    public int iconRes;
}
