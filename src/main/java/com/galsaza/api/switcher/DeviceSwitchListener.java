package com.galsaza.api.switcher;

/** Told whether the speaker could be reached over the internet (true) or needs a network (false). */
public interface DeviceSwitchListener {
    void onResult(boolean isSwitched);
}
