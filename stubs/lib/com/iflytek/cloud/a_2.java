// Stand-in for the iFlytek speech SDK's InitListener under its obfuscated name; only what the app implements.
package com.iflytek.cloud;

public interface a_2 {
    /** onInit */
    void a(int code);
}
