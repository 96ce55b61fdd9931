/*
 * Sends the device's remote-update start command through its HTTP client asynchronously and only
 * logs the outcome. Callers get nothing back, so progress has to be followed elsewhere.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import com.galsaza.command.DeviceCommands;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;

/**
 * Tells a speaker to start installing the firmware update it found; the upgrade screens then
 * follow its progress.
 */
public class UpgradeHelper {

    public static void start(final DeviceItem device) {
        // start returns at once; one of the two overridden callbacks runs later with the reply or
        // the error.
        HttpClient2.getClientForDevice(device).getAsync(DeviceCommands.getMvRemoteUpdateStart(device), new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 result) {
                AppLogger.log("FIRMWARE-UPDATE", device.ip + " update started: " + result.text);
            }

            @Override
            public void onError(Exception error) {
                AppLogger.log("FIRMWARE-UPDATE", device.ip + " update start failed: " + error.getMessage());
            }
        });
    }
}
