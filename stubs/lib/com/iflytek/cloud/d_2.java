// Stand-in for the iFlytek speech SDK's SpeechError under its obfuscated name; only what the app calls.
package com.iflytek.cloud;

public class d_2 {
    private final int code;

    public d_2(int code) {
        this.code = code;
    }

    /** getErrorCode */
    public int a() {
        return code;
    }
}
