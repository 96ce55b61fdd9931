package com.galsaza.service;

import org.teleal.cling.support.b.a.c.b_2;

import java.util.List;
import java.util.Map;

/**
 * Callbacks of the speaker requests. Both are called on the device-service thread.
 */
public class PlaylistCallbacks {

    /** Result of one UPnP action: its output arguments by name. */
    public interface DlnaCallback {
        void onSuccess(Map result);

        void onFailure(Throwable error);
    }

    /** Result of reading the speaker's preset list. */
    public interface PlaylistCallback {
        void onSuccess(List<b_2> items);

        void onFailure(Throwable error);
    }
}
