package com.galsaza.service;

import com.galsaza.command.DeviceCommands;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.NoOpCallback;

/**
 * Gets the device side ready for a debug-log upload.
 */
public class ServiceController {

    /**
     * Asks every found speaker to write its system log for download ("getsyslog"); a group's
     * slaves are asked through their master.
     */
    public static void prepareLogs() {
        for (DeviceItem master : DeviceManager.getInstance().getDevices()) {
            HttpClient2.getClientForDevice(master).getAsync(DeviceCommands.getSyslog(master), new NoOpCallback());
            for (DeviceItem slave : DeviceCache.getInstance().getSlaves(master.uuid)) {
                HttpClient2.getClientForDevice(master).getAsync(DeviceCommands.getSyslogIp(master, slave.ip), new NoOpCallback());
            }
        }
    }

    /** Writes what the app knows of each speaker and group into the app log. */
    public static void flushLogs() {
        for (DeviceItem device : DeviceManager.getInstance().getAllDevices()) {
            AppLogger.info("DEVICE-SERVICE", device.toString() + " play=" + device.playerState.getPlayStatus()
                    + " volume=" + device.playerState.getVolume() + " master=" + device.router);
        }
    }
}
