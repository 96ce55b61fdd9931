// Stand-in for the speaker SDK's smart-link mode.
package com.androidwiimusdk.library.smartlinkver2.core.type;

public enum LinkMode {
    MAINMUZO
}
