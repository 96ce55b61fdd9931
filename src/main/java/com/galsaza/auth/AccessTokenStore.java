/*
 * Persists a single access token string in a private preferences file and reads it back, behind a
 * lazily created singleton. Saving and loading pass straight through to a nested helper that owns
 * the preferences handle.
 */
package com.galsaza.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.qingting.AccessToken;

public class AccessTokenStore {

    private AccessTokenStore(){}

    private static AccessTokenStore instance;

    public static AccessTokenStore getInstance() {
        if (instance == null) {
            instance = new AccessTokenStore();
        }

        return instance;
    }

    public void saveToken(AccessToken token) {
        TokenPrefs.writeToken(token);
    }

    public AccessToken getToken() {
        return TokenPrefs.readToken();
    }

    private static class TokenPrefs {

        /**
         * Resolved once, when the helper class is first used, so the application instance must
         * already be set by the first save or load.
         */
        static final SharedPreferences prefs =
                WAApplication.instance.getSharedPreferences("qingting_shared", Context.MODE_PRIVATE);

        public static void writeToken(AccessToken token) {
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("EXT_Access_Token", token.token);

            editor.commit();
        }

        public static AccessToken readToken() {
            AccessToken token = new AccessToken();

            // With nothing stored, the token field comes back as an empty string rather than null.
            token.token = prefs.getString("EXT_Access_Token", "");

            return token;
        }
    }
}
