/*
 * Persists small app settings and the signed-in user's fields in private SharedPreferences files,
 * one file per concern. Each setter writes with commit, which writes synchronously and whose
 * success result is ignored. Getters fall back to defaults when a key was never written, so a
 * fresh install reads as first run with the usage hint on.
 */
package com.galsaza.custom.ihome.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.custom.ihome.data.Credentials;

public class PrefsStore {
    public static boolean isMainPageFirstRun(Context context) {
        return context.getSharedPreferences("AppFirstRunPreference", 0).getBoolean("main_page_first_run", true);
    }

    public static void setMainPageFirstRun(Context context, boolean isFirstRun) {
        SharedPreferences.Editor localEditor = context.getSharedPreferences("AppFirstRunPreference", 0).edit();
        localEditor.putBoolean("main_page_first_run", isFirstRun);
        localEditor.commit();
    }

    /**
     * Each preference key goes through one Credentials accessor pair, and saveUserInfo uses the
     * same pairing, so saving what this returns and loading again gives the same values. A key
     * never saved comes back null.
     */
    public static Credentials loadUserInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("UserSharedPreferences", 0);
        String userName = prefs.getString("username", null);
        String email = prefs.getString("email", null);
        String firstName = prefs.getString("first_name", null);
        String lastName = prefs.getString("last_name", null);
        String evrythngUserId = prefs.getString("evrythng_user_id", null);
        String evrythngApiKey = prefs.getString("evrythng_api_key", null);
        String zipCode = prefs.getString("zip_code", null);
        String jwtToken = prefs.getString("jwt_token", null);
        String ihomeToken = prefs.getString("token", null);
        Credentials cre = new Credentials();
        cre.setCreatedAt(userName);
        cre.setRefreshToken(email);
        cre.setSecret(firstName);
        cre.setClientId(lastName);
        cre.setRegion(evrythngUserId);
        cre.setSessionId(evrythngApiKey);
        cre.setToken(zipCode);
        cre.setUserId(jwtToken);
        cre.setApiKey(ihomeToken);
        return cre;
    }

    /**
     * Changing which accessor a key uses here must be mirrored in loadUserInfo, or stored values
     * land in different fields after a reload.
     */
    public static void saveUserInfo(Context context, Credentials credentials) {
        SharedPreferences.Editor edit = context.getSharedPreferences("UserSharedPreferences", 0).edit();
        edit.putString("username", credentials.getCreatedAt());
        edit.putString("email", credentials.getRefreshToken());
        edit.putString("first_name", credentials.getSecret());
        edit.putString("last_name", credentials.getClientId());
        edit.putString("evrythng_user_id", credentials.getRegion());
        edit.putString("evrythng_api_key", credentials.getSessionId());
        edit.putString("zip_code", credentials.getToken());
        edit.putString("jwt_token", credentials.getUserId());
        edit.putString("token", credentials.getApiKey());
        edit.commit();
    }

    public static boolean isAlexaUsageHintOn(Context context) {
        return context.getSharedPreferences("ALEXA_USAGE_HINT", 0).getBoolean("isOn", true);
    }

    public static void setAlexaUsageHintOn(Context context, boolean isOn) {
        SharedPreferences.Editor localEditor = context.getSharedPreferences("ALEXA_USAGE_HINT", 0).edit();
        localEditor.putBoolean("isOn", isOn);
        localEditor.commit();
    }

    /**
     * The show flag is kept under separate keys for the two device kinds, so setting one leaves
     * the other unchanged. The null checks end the call without writing anything.
     */
    public static void setSpotifyTutorialShown(Context mContext, boolean isShow, boolean isIHomeDevice) {
        SharedPreferences shared = mContext.getSharedPreferences("spotify_tutorial_status", 0);
        if (shared == null) {
            return;
        }
        SharedPreferences.Editor editor = shared.edit();
        if (editor == null) {
            return;
        }
        if (isIHomeDevice) {
            editor.putBoolean("ihome_spotify_tutorial_show_flag", isShow);
        } else {
            editor.putBoolean("other_spotify_tutorial_show_flag", isShow);
        }
        editor.commit();
    }
}
