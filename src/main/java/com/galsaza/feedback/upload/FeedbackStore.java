/*
 * Keeps one feedback draft (subject, email and description) in a private SharedPreferences file,
 * through a singleton whose methods forward to the static Prefs helpers. A boolean flag marks
 * whether a draft is stored: save sets it to true, and clear sets it to false and blanks the
 * strings. load ignores the flag and returns empty strings when nothing was saved, so hasSaved is
 * the only way to tell a missing draft from a blank one.
 */
package com.galsaza.feedback.upload;

import android.app.Activity;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

public class FeedbackStore {
    private static final FeedbackStore INSTANCE = new FeedbackStore();

    private FeedbackStore() {
    }

    public static FeedbackStore getInstance() {
        return INSTANCE;
    }

    public void save(FeedbackTicket ticket) {
        Prefs.save(ticket);
    }

    public boolean hasSaved() {
        return Prefs.hasSaved();
    }

    public void clear() {
        Prefs.clear();
    }

    public FeedbackTicket load() {
        return Prefs.load();
    }

    public static class Prefs {
        /**
         * Fetched again from the application context at the start of every method, so it only
         * caches the last lookup; WAApplication.instance must already be set.
         */
        private static SharedPreferences preferences;

        public static void save(FeedbackTicket ticket) {
            preferences = WAApplication.instance.getSharedPreferences("heap name", Activity.MODE_PRIVATE);

            SharedPreferences.Editor editor = preferences.edit();
            // Removes every key in this file before writing, so only these four remain afterwards.
            editor.clear();

            editor.putBoolean("exist_heep", true);
            editor.putString("subject", ticket.subject);
            editor.putString("email", ticket.email);
            editor.putString("desc", ticket.description);
            // commit writes synchronously, so the calling thread waits for the disk write.
            editor.commit();
        }

        public static boolean hasSaved() {
            preferences = WAApplication.instance.getSharedPreferences("heap name", Activity.MODE_PRIVATE);
            return preferences.getBoolean("exist_heep", false);
        }

        public static void clear() {
            preferences = WAApplication.instance.getSharedPreferences("heap name", Activity.MODE_PRIVATE);

            SharedPreferences.Editor editor = preferences.edit();

            // Keeps the keys but blanks them, which is why load gives empty strings after clear.
            editor.putBoolean("exist_heep", false);
            editor.putString("subject", "");
            editor.putString("email", "");
            editor.putString("desc", "");
            editor.commit();
        }

        public static FeedbackTicket load() {
            preferences = WAApplication.instance.getSharedPreferences("heap name", Activity.MODE_PRIVATE);

            FeedbackTicket ticket = new FeedbackTicket();
            // An absent key reads as "", and a null saved earlier also reads as "", because
            // putString with null removes the key.
            ticket.subject = preferences.getString("subject", "");
            ticket.email = preferences.getString("email", "");
            ticket.description = preferences.getString("desc", "");

            return ticket;
        }
    }
}
