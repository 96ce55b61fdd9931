package com.galsaza.api.switcher;

import android.app.Activity;

import com.galsaza.api.DeviceApi;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;

/**
 * Before a speaker running its backup firmware is updated: asks it for its status and tells (on
 * the main thread, where the answers come) whether it reaches the internet to fetch its firmware,
 * or must first join a network.
 */
public class DeviceSwitcher {

    public static void switchDevice(Activity activity, DeviceItem device, final DeviceSwitchListener listener) {
        DeviceApi.getDeviceProperty(device, new DeviceApi.PropertyCallback() {
            @Override
            public void onProperty(String raw, DeviceProperty property) {
                listener.onResult(property.internet == 1);
            }

            @Override
            public void onFailure(Throwable t) {
                listener.onResult(false);
            }
        });
    }
}
