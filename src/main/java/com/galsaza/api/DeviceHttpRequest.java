package com.galsaza.api;

import com.galsaza.command.DeviceCommands;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.NoOpCallback;

/**
 * Speaker commands that go through the httpapi of a group's master to one of its slaves, and the
 * speaker rename.
 */
public class DeviceHttpRequest {

    /** Sets a slave's volume through its master ("multiroom:SlaveVolume"). */
    public static void setSlaveVolume(DeviceItem master, DeviceItem slave, int volume) {
        String url = DeviceCommands.setMultiroomSlaveVolume(master, slave.ip, volume);
        HttpClient2.getClientForDevice(master).getAsync(url, new NoOpCallback());
    }

    /** Sets a slave's channel (left, right or stereo) through its master ("multiroom:SlaveChannel"). */
    public static void setSlaveChannel(DeviceItem master, DeviceItem slave, int channel) {
        String url = DeviceCommands.setMultiroomSlaveChannel(master, slave.ip, channel);
        HttpClient2.getClientForDevice(master).getAsync(url, new NoOpCallback());
    }

    /** Renames the speaker itself. */
    public static void sendCommand(DeviceItem device, String deviceName, NoOpCallback callback) {
        String url = DeviceCommands.setDeviceName(device, deviceName);
        HttpClient2.getClientForDevice(device).getAsync(url, callback);
    }

    /** Renames a slave through its master ("multiroom:SlaveDeviceName"). */
    public static void sendCommandViaMaster(DeviceItem master, DeviceItem slave, String deviceName, NoOpCallback callback) {
        String url = DeviceCommands.setMultiroomSlaveDeviceName(master, slave.ip, deviceName);
        HttpClient2.getClientForDevice(master).getAsync(url, callback);
    }
}
