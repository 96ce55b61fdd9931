// Stand-in for the speaker SDK's link status (speaker Wi-Fi setup by smart link): only what the app uses.
package com.androidwiimusdk.library.smartlinkver2;

public enum LinkStatus {
    /** The speaker joined the network and answered; UUID and IP come with it. */
    DEVICE_ON_LINE,
    /** Linking could not be done. */
    LINK_FAILED
}
