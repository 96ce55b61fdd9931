package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.DeviceBackData;

/**
 * Result of registering the app install with the statistics service.
 */
public interface OnUpDeviceListener {
    void onSuccess(DeviceBackData data);

    void onError(String message);
}
