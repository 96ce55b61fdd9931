/*
 * Schedules repeating wake-up broadcasts and cancels them by action string. schedule records the
 * action's request code, then registers the alarm. cancel takes that code out of the map and
 * rebuilds an equal PendingIntent, so it can cancel both the alarm and the intent. Both methods
 * are synchronized on the class, which also guards the map. Cancelling an action that was never
 * scheduled, or was already cancelled, does nothing.
 */
package com.galsaza.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Repeating broadcasts through AlarmManager, one per action string.
 */
public class AlarmScheduler {
    // The request code each action was scheduled with, so cancel finds the same PendingIntent.
    private static final Map<String, Integer> requestCodes = new HashMap<>();

    public static synchronized void schedule(Context context, long firstAtMillis, long periodMillis, String action, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        // A second schedule for the same action overwrites the stored code, so cancel only reaches
        // the alarm made with the latest code.
        requestCodes.put(action, requestCode);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstAtMillis, periodMillis, buildIntent(context, action, requestCode));
    }

    public static synchronized void cancel(Context context, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The entry is removed before the null check, so it is dropped even when no AlarmManager
        // is available.
        Integer requestCode = requestCodes.remove(action);
        if (alarmManager == null || requestCode == null) {
            return;
        }
        PendingIntent pendingIntent = buildIntent(context, action, requestCode);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent as well invalidates it, not just the alarm that fires it.
        pendingIntent.cancel();
    }

    private static PendingIntent buildIntent(Context context, String action, int requestCode) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        // The action, package and request code are what make two PendingIntents match, which lets
        // cancel find the one schedule created.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
