/*
 * Holds an alarm's settings as public fields with no logic of its own; each value keeps Java's
 * default (null, 0 or false) until a caller assigns it.
 */
package com.galsaza.model.alarm.schedule;

/**
 * An alarm as it is scheduled, built from a draft (AlarmDraft.copyFrom, SimpleAlarmDraft.toSchedule).
 */
public class AlarmSchedule {
    public String alarmName;
    /**
     * No range check here: whatever hour and minute a caller sets is kept as given.
     */
    public int hour;
    public int minute;
    public String repeatDays;
    public int snoozeMinutes;
    public int interval;
    public String note;
    public String owner;
    public String weekdayFlag;
    public String extraData;
    public String endDate;
    public String sourceId;
    public String enabledFlag;
    public int sleepTime;
    public String vibrateFlag;
    public String shuffleFlag;
    public int fadeInTime;
    public int duration;
    public int alarmType;
    public String label;
    public String repeatMode;
    public String sourceArt;
    public int sourceName;
    public String sourceUrl;
    public String sourceType;
    public boolean activeFlag;
}
