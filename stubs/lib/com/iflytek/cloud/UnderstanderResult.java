// Stand-in for the iFlytek speech SDK's UnderstanderResult: the result text the engine hands back; only what the app calls.
package com.iflytek.cloud;

public class UnderstanderResult {
    private final String text;

    public UnderstanderResult(String text) {
        this.text = text;
    }

    /** getResultString */
    public String a() {
        return text;
    }
}
