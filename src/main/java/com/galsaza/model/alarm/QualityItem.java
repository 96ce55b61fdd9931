package com.galsaza.model.alarm;

/** A row of the streaming-quality page. */
public class QualityItem extends ListItem {
    public String text;
    public int iconRes;
    public boolean selected;
    public boolean clickable;
}
