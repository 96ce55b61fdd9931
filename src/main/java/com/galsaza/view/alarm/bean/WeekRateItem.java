package com.galsaza.view.alarm.bean;

/**
 * One day row of the alarm's repeat page: the day's name and whether it is checked (1) or not (0).
 */
public class WeekRateItem {
    public String weekName = "";
    public int checked = 0;
}
