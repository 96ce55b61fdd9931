/*
 * Checks that toSchedule turns the draft's hour and minute strings "7" and "45" into the
 * schedule's numbers 7 and 45, with snoozeMinutes left at 0.
 */
package com.galsaza.model.alarm.draft;

import static org.junit.Assert.assertEquals;

import com.galsaza.model.alarm.schedule.AlarmSchedule;

import org.junit.Test;

public class SimpleAlarmDraftTest {

    @Test
    public void theDraftsTimeIsTheSchedulesTime() {
        SimpleAlarmDraft draft = new SimpleAlarmDraft();
        draft.hour = "7";
        draft.minute = "45";
        AlarmSchedule schedule = draft.toSchedule(draft);
        assertEquals(7, schedule.hour);
        assertEquals(45, schedule.minute);
        assertEquals(0, schedule.snoozeMinutes);
    }
}
