package com.galsaza.custom.ihome.data;

/**
 * A speaker model offered in setup: its type (0 Maverick, 1 Air), picture and name.
 */
public class SpeakerItem {
    private int type;
    private int icon;
    private String name;

    public SpeakerItem(int type, int icon, String name) {
        this.type = type;
        this.icon = icon;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
