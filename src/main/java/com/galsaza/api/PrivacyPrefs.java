package com.galsaza.api;

import android.content.Context;

import com.galsaza.app.WAApplication;

/**
 * The saved answer of the privacy-policy page: whether the user accepted the policy.
 */
public class PrivacyPrefs {

    public static void setPolicyAccepted(boolean accepted) {
        WAApplication.instance.getSharedPreferences("privacy", Context.MODE_PRIVATE).edit()
                .putBoolean("policy_accepted", accepted).apply();
    }
}
