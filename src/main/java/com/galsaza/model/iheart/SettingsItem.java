package com.galsaza.model.iheart;

/**
 * One row of the iHeartRadio settings list: a section header or an entry; an entry with
 * hasStatus shows the account's explicit-content status beside its title.
 */
public class SettingsItem {

    public static final int TYPE_SECTION = 0;

    public static final int TYPE_ENTRY = 1;

    public int type = TYPE_ENTRY;

    public String title = "";

    public boolean hasStatus = false;
}
