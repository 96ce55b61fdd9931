/*
 * Holds a key and an arbitrary value, fixed at construction with no setters for them, plus an
 * optional title, subtitle and integer level that callers may set afterwards.
 */
package com.galsaza.model.b;

public class ConfigEntry {

    String title;
    String subtitle;
    /**
     * The empty-string defaults are replaced by the constructor arguments, so a null key or value
     * passed in stays null.
     */
    String key = "";
    Object value = "";
    /**
     * Zero until setLevel is called.
     */
    int level;

    public ConfigEntry(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @return the value
     */
    public Object getValue() {
        return value;
    }

    public void setLevel(int lv) {
        level = lv;
    }

    public int getLevel() {
        return level;
    }
}
