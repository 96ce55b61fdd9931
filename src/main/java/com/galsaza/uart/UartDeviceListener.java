/*
 * Routes text received from one device's UART connection into the app. Each message goes to
 * CommandDispatcher for the device found by deviceId, and status messages are also parsed and
 * posted on the EventBus. Connection, warning and error events are ignored.
 */
package com.galsaza.uart;

import com.galsaza.app.WAApplication;
import com.galsaza.custom.ihome.command.CommandDispatcher;
import com.galsaza.custom.ihome.data.DeviceStatus;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;

import org.greenrobot.eventbus.EventBus;

public class UartDeviceListener implements UartListener {
    private String deviceId = "";

    public UartDeviceListener(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDataReceived(String data) {
        // Nothing is dispatched while the app has no current device, even though the lookup below
        // uses this listener's own deviceId.
        if (WAApplication.instance.currentDevice == null) {
            return;
        }

        DeviceItem device = DeviceManager.getInstance().findDevice(this.deviceId);
        if (device == null) {
            return;
        }

        CommandDispatcher.getInstance().dispatch(device, data);

        // Only messages containing this marker are parsed as DeviceStatus, and a null parse posts
        // nothing.
        if (data.contains("MCU+PAS+ALM+TIM")) {
            DeviceStatus status = DeviceStatus.parse(data, deviceId);
            if (status != null)
                EventBus.getDefault().post(status);
        }
    }

    @Override
    public void onWarning(String info) {

    }

    @Override
    public void onError(Exception e) {

    }
}
