// Stand-in for the speaker SDK's smart-link result callback.
package com.androidwiimusdk.library.smartlinkver2;

import java.util.Map;

public interface SmartLinkListener {

    /** "STATUS" holds a LinkStatus name; on DEVICE_ON_LINE "UUID" and "IP" name the speaker. */
    void onResult(Map map);
}
