/*
 * Holds a reduced alarm draft as text and maps it onto an AlarmSchedule; the constructor starts
 * every field at "" or false.
 */
package com.galsaza.model.alarm.draft;

import static com.galsaza.custom.ihome.cloud.StringUtils.isEmpty;

import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.alarm.schedule.AlarmSchedule;

public class SimpleAlarmDraft extends ListItem {
	public String sourceId;
	public String label;
	public String sourceUrl3;
	public String hour;
	public String minute;
	public String repeatMode;
	public String ringtone;
	public String timeZone;
	public String alarmName; // repeatDays
	public String volume;
	public String note;
	public boolean activeFlag;

	public SimpleAlarmDraft() {
		sourceId = "";
		label = "";
		sourceUrl3 = "";
		hour = "";
		minute = "";
		repeatMode = "";
		ringtone = "";
		timeZone = "";
		alarmName = "";
		volume = "";
		note = "";
		activeFlag = false;
	}

	/**
	 * Reads only draft, never this. label fills both alarmName and weekdayFlag. sourceId fills
	 * interval (parsed), sourceId and enabledFlag, and sourceUrl3 fills vibrateFlag and
	 * sourceType. repeatMode, ringtone, timeZone, volume and note are dropped. A sourceId such as
	 * "abc" throws NumberFormatException at the interval parse.
	 */
	public AlarmSchedule toSchedule(SimpleAlarmDraft draft) {
		AlarmSchedule item = new AlarmSchedule();
		item.alarmName = draft.label;
		item.weekdayFlag = draft.label;
		item.repeatDays = draft.alarmName;
		item.hour = Integer.parseInt(isEmpty(draft.hour) ? "0" : draft.hour);
		item.minute = Integer
				.parseInt(isEmpty(draft.minute) ? "0" : draft.minute);
		item.interval = Integer.parseInt(isEmpty(draft.sourceId) ? "0"
				: draft.sourceId);
		item.sourceId = draft.sourceId;
		item.enabledFlag = draft.sourceId;
		item.vibrateFlag = draft.sourceUrl3;
		item.sourceType = draft.sourceUrl3;
		item.activeFlag = draft.activeFlag;
		return item;
	}
}
