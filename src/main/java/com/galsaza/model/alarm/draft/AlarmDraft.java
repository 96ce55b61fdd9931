/*
 * Holds an alarm being edited as text fields and converts it into an AlarmSchedule. The
 * constructor starts every field declared here at "" (strings), false (flags) or an empty list
 * (dayList), so none of them is null on a new draft. copyFrom reads only its argument, never this,
 * and builds a new AlarmSchedule in which text fields are copied as they are and numeric ones are
 * parsed from text.
 */
package com.galsaza.model.alarm.draft;

import static com.galsaza.custom.ihome.cloud.StringUtils.isEmpty;

import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.alarm.schedule.AlarmSchedule;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟的临时对象
 * 
 */
public class AlarmDraft extends ListItem {
	/** 音源ID */
	public String sourceId;
	/** 音源名称 */
	public String sourceName;
	/** 音源类型 */
	public String sourceType2;
	/** 音源资源URL */
	public String sourceUrl2;
	/** 音源封面 */
	public String sourceArt;
	/** 日历 */
	public List<Integer> dayList;

	/**
	 * hour, minute and the other numeric settings are kept as text here and become ints only
	 * inside copyFrom.
	 */
	public String hour;
	public String alarmName;
	public String repeatMode;
	public String minute;
	public String repeatDays;
	public String snoozeMinutes;
	public String ringtone;
	public String volume;
	public String fadeInTime;
	public String label;
	public String alarmType;
	public String duration2;
	public String shuffleFlag;
	public String enabledFlag;
	public String presetIndex;
	public String repeatCount;
	public String vibrateFlag;
	public String sleepTime;
	public String weekdayFlag;
	public String interval;
	public String extraData;
	public boolean sourceEnabled;
	public boolean muteFlag;
	public boolean repeatFlag;
	public boolean snoozeFlag;
	public boolean holidayFlag;
	public boolean randomFlag;
	public String startDate;
	public String endDate;
	public String note;
	public boolean activeFlag;
	public String owner;

	public AlarmDraft() {
		sourceId = "";
		sourceName = "";
		sourceType2 = "";
		sourceUrl2 = "";
		sourceArt = "";
		dayList = new ArrayList<Integer>();
		hour = "";
		alarmName = "";
		repeatMode = "";
		minute = "";
		repeatDays = "";
		snoozeMinutes = "";
		ringtone = "";
		volume = "";
		fadeInTime = "";
		label = "";
		alarmType = "";
		duration2 = "";
		shuffleFlag = "";
		enabledFlag = "";
		presetIndex = "";
		repeatCount = "";
		vibrateFlag = "";
		sleepTime = "";
		weekdayFlag = "";
		interval = "";
		extraData = "";
		sourceEnabled = false;
		muteFlag = false;
		repeatFlag = false;
		snoozeFlag = false;
		holidayFlag = false;
		randomFlag = false;
		startDate = "";
		endDate = "";
		note = "";
		owner = "";
		activeFlag = false;
	}

	/**
	 * hour, minute, snoozeMinutes, interval, sleepTime, fadeInTime, duration2, alarmType and
	 * sourceName go through Integer.parseInt, with "0" used when isEmpty reports them empty. So
	 * hour "07" gives 7, and hour "7:30" throws NumberFormatException and aborts the copy.
	 * dayList, ringtone, volume, presetIndex, repeatCount, startDate and the sourceEnabled,
	 * muteFlag, repeatFlag, snoozeFlag, holidayFlag and randomFlag flags are not carried over.
	 */
	public AlarmSchedule copyFrom(AlarmDraft draft) {
		AlarmSchedule item = new AlarmSchedule();
		item.alarmName = draft.alarmName;
		item.hour = Integer
				.parseInt(isEmpty(draft.hour) ? "0" : draft.hour);
		item.repeatDays = draft.repeatDays;
		item.snoozeMinutes = Integer.parseInt(isEmpty(draft.snoozeMinutes) ? "0"
				: draft.snoozeMinutes);
		item.minute = Integer.parseInt(isEmpty(draft.minute) ? "0"
				: draft.minute);
		item.interval = Integer.parseInt(isEmpty(draft.interval) ? "0"
				: draft.interval);
		item.note = draft.note;
		item.owner = draft.owner;
		item.weekdayFlag = draft.weekdayFlag;
		// extraData is the only text field passed through isEmpty, so an empty value reaches the
		// schedule as "".
		item.extraData = isEmpty(draft.extraData) ? "" : draft.extraData;
		item.endDate = draft.endDate;
		item.sourceId = draft.sourceId;
		item.enabledFlag = draft.enabledFlag;
		item.sleepTime = Integer.parseInt(isEmpty(draft.sleepTime) ? "0"
				: draft.sleepTime);
		item.vibrateFlag = draft.vibrateFlag;
		item.shuffleFlag = draft.shuffleFlag;
		item.fadeInTime = Integer.parseInt(isEmpty(draft.fadeInTime) ? "0"
				: draft.fadeInTime);
		item.duration = Integer.parseInt(isEmpty(draft.duration2) ? "0"
				: draft.duration2);
		item.alarmType = Integer.parseInt(isEmpty(draft.alarmType) ? "0"
				: draft.alarmType);
		item.label = draft.label;
		item.repeatMode = draft.repeatMode;
		item.sourceArt = draft.sourceArt;
		// sourceName is parsed as a number, so a non-numeric name throws NumberFormatException
		// here.
		item.sourceName = Integer.parseInt(isEmpty(draft.sourceName) ? "0"
				: draft.sourceName);
		// The draft's sourceUrl2 and sourceType2 land in the schedule's sourceUrl and sourceType,
		// just as duration2 became duration above.
		item.sourceUrl = draft.sourceUrl2;
		item.sourceType = draft.sourceType2;
		item.activeFlag = draft.activeFlag;
		return item;
	}
}
