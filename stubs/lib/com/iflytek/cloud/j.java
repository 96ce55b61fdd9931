// Stand-in for the iFlytek speech SDK's SpeechUtility under its obfuscated name: no speech engine is bundled; only what the app calls.
package com.iflytek.cloud;

import android.content.Context;

public class j {
    private static j utility;

    private j() {
    }

    /** createUtility */
    public static synchronized j a(Context context, String params) {
        if (utility == null) {
            utility = new j();
        }
        return utility;
    }
}
