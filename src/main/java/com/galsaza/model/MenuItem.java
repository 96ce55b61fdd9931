package com.galsaza.model;

/**
 * One entry of a song's options popup: its label and icon, the id its click handler dispatches
 * on, and whether it is shown and can be tapped.
 */
public class MenuItem {
    public String label;
    public int iconRes;
    public int id;
    public boolean enabled;
    public boolean visible;
}
