package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.EventBackData;

/**
 * Result of sending one event; onExpire gets the event back when the stream token has expired.
 */
public interface OnUpEventListener {
    void onSuccess(EventBackData data);

    void onError(String message);

    void onExpire(String json);
}
