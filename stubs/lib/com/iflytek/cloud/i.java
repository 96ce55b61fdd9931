// Stand-in for the iFlytek speech SDK's SpeechUnderstanderListener under its obfuscated name; only what the app implements.
package com.iflytek.cloud;

import android.os.Bundle;

public interface i {
    /** onBeginOfSpeech */
    void b();

    /** onEndOfSpeech */
    void a();

    /** onError */
    void a(d_2 error);

    /** onVolumeChanged */
    void a(int volume);

    /** onResult */
    void a(UnderstanderResult result);

    /** onEvent */
    void a(int eventType, int arg1, int arg2, Bundle obj);
}
