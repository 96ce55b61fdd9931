package com.galsaza.api.feedback.setup;

import android.content.Context;

/**
 * Holds the application context for the feedback and log classes, which run before and outside
 * any activity.
 */
public class FeedbackContext {
    private static final FeedbackContext INSTANCE = new FeedbackContext();

    private Context context;

    private FeedbackContext() {
    }

    public static FeedbackContext getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Null until init has run.
     */
    public Context getContext() {
        return context;
    }
}
