// Stand-in for the iFlytek speech SDK's SpeechUnderstander under its obfuscated name: no speech engine is
// bundled, so it keeps the parameters it is given and starting answers an error code; only what the app calls.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class h {
    /** The SDK's code for a missing speech component. */
    private static final int ERROR_NO_ENGINE = 21001;

    private final Map<String, String> params = new HashMap<String, String>();

    private h() {
    }

    /** createUnderstander */
    public static h a(Context context, a_2 listener) {
        return new h();
    }

    /** setParameter: "params" with null clears them all. */
    public boolean a(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    /** startUnderstanding: no engine to start. */
    public int a(i listener) {
        return ERROR_NO_ENGINE;
    }

    /** stopUnderstanding */
    public void b() {
    }

    /** cancel */
    public void c() {
    }

    /** destroy */
    public boolean d() {
        params.clear();
        return true;
    }
}
