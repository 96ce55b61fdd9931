package com.galsaza.model;

/**
 * One row of the speaker information list: key says which property (-1 a section header), label
 * and value are shown; style 1 marks a row that opens something, 2 one that has news.
 */
public class PropertyItem {
    public int key;
    public String label;
    public String value;
    public boolean clickable;
    public boolean visible;
    public int style;
    public String extra;
    public String userName;
    /** "1" when the row's switch is on. */
    public String onOff;
}
