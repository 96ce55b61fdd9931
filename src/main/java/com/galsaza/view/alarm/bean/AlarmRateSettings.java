/*
 * Holds a repeat mode as a once flag plus a sorted set of days; adding or removing days does not
 * touch the flag. copy and copyFrom build a separate set, so a page can edit a copy without
 * changing the source.
 */
package com.galsaza.view.alarm.bean;

import java.util.TreeSet;

/**
 * When an alarm repeats: the days it fires on (0 to 6), or once when no day is chosen.
 */
public class AlarmRateSettings {
    private boolean once = true;
    /**
     * TreeSet keeps the days ascending and drops duplicates: adding 3 twice stores it once.
     */
    private TreeSet<Integer> days = new TreeSet<Integer>();

    public boolean isOnce() {
        return once;
    }

    public void setOnce(boolean once) {
        this.once = once;
    }

    public boolean containsDay(int day) {
        return days.contains(day);
    }

    public void addDay(int day) {
        days.add(day);
    }

    public void removeDay(int day) {
        days.remove(day);
    }

    public boolean hasSelectedDays() {
        return !days.isEmpty();
    }

    public AlarmRateSettings copy() {
        AlarmRateSettings settings = new AlarmRateSettings();
        settings.copyFrom(this);
        return settings;
    }

    public void copyFrom(AlarmRateSettings settings) {
        once = settings.once;
        // A new set rather than a shared reference, so later edits on either side stay apart.
        days = new TreeSet<Integer>(settings.days);
    }
}
