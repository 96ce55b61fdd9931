package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.UpLoadMessage;

/**
 * Result of asking the statistics service where to upload a log.
 */
public interface OnGetUpLoadMessageListener {
    void onSuccess(UpLoadMessage message);

    void onFaile(Exception exception);
}
