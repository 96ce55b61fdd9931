package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.EventBackData;

import java.util.List;

/**
 * Result of sending several events in one request; onExpire gets them all back when the stream
 * token has expired.
 */
public interface OnUpEventsListener {
    void onSuccess(EventBackData data);

    void onError(String message);

    void onExpire(List<String> jsons);
}
