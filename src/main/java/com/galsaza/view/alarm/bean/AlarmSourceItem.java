package com.galsaza.view.alarm.bean;

/**
 * One row of the alarm's music-source list: its title, the key the list dispatches on, its level
 * (1 the presets entry, 2 a music service) and the service's fixed name.
 */
public class AlarmSourceItem {
    private String title = "";
    private String key = "";
    private int level;
    private String name = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }
}
