package com.galsaza.custom.ihome.data;

/**
 * A time zone offered to the speaker: its shown name and its offset from UTC in hours.
 */
public class TimeZoneItem {
    private String name;
    private int offset;

    public TimeZoneItem(String name, int offset) {
        this.name = name;
        this.offset = offset;
    }

    public String getName() {
        return name;
    }

    public int getOffset() {
        return offset;
    }
}
