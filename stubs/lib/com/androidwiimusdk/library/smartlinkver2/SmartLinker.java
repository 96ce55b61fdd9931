// Stand-in for the speaker SDK's SmartLinker; the vendor encoding that sends the Wi-Fi password to a new speaker is not available, so start() reports LINK_FAILED.
package com.androidwiimusdk.library.smartlinkver2;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import com.androidwiimusdk.library.smartlinkver2.core.type.LinkMode;

public class SmartLinker {

    private SmartLinkListener listener;

    public SmartLinker(Context context) {
    }

    /** The mode picks the vendor encoding, which this stand-in does not have. */
    public void setMode(LinkMode mode) {
    }

    public void setListener(SmartLinkListener listener) {
        this.listener = listener;
    }

    public void start(String password) {
        if (listener != null) {
            Map<String, String> result = new HashMap<String, String>();
            result.put("STATUS", LinkStatus.LINK_FAILED.name());
            listener.onResult(result);
        }
    }

    /** Nothing is sent or listened for, so there is nothing to stop. */
    public void stop() {
    }

    public void stopSender() {
    }

    public void stopReceiver() {
    }

    public void release() {
        listener = null;
    }
}
