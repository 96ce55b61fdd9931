/*
 * Pushes a new name for the currently selected device over HTTP, retrying failed requests, then
 * saves the name locally and copies it to the device's slaves. pushToDevice picks the route from
 * slaveType: a direct request, or one relayed through the master found by the device's router.
 * Both senders share the static retryCount, so a second push started meanwhile resets the first
 * one's count; each error callback calls its sender again until the count passes 5. fetchThings is
 * separate and hands a cloud GET response to its caller.
 */
package com.galsaza.custom.ihome.cloud;

import com.galsaza.api.DeviceDao;
import com.galsaza.api.DeviceHttpRequest;
import com.galsaza.app.WAApplication;
import com.galsaza.custom.ihome.callback.StatusCallback;
import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceCache;
import com.galsaza.service.DeviceManager;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.http.PlainHttpClient;

import java.util.ArrayList;
import java.util.List;

public class ThingCloudSync {
    // Failure counter for the current push; reset when a push starts, it gives up once above 5
    private static int retryCount = 0;

    /**
     * A blank name or no selected device ends at once with onDone. A slave without Wi-Fi is
     * addressed directly, like a master. With Wi-Fi, the relay is sent only when the device is in
     * DeviceCache and its router resolves to a known master; otherwise the method returns without
     * calling the callback. Any other slaveType sends nothing.
     */
    public static void pushToDevice(final String deviceName, final StatusCallback callback) {
        if (deviceName == null || deviceName.length() == 0) {
            callback.onDone();
            return;
        }

        final DeviceItem device = WAApplication.instance.selectedDevice;
        if (device == null) {
            callback.onDone();
            return;
        }

        // Resets the shared counter so this push gets its own six attempts.
        retryCount = 0;
        if (device.slaveType.equals("slave")) {

            if (!WAApplication.instance.wifiAvailable) {
                sendWithRetry(device, deviceName, callback);
            } else {
                if (DeviceCache.getInstance().get(device.uuid) != null) {

                    DeviceItem masterDevice = DeviceManager.getInstance()
                            .findDevice(device.router);
                    if (masterDevice != null) {
                        sendViaMasterWithRetry(masterDevice, device, deviceName,
                                callback);
                    }
                }
            }
        } else if (device.slaveType.equals("master")) {
            sendWithRetry(device, deviceName, callback);
        }
    }

    /**
     * Sends the name straight to device. Attempts run with retryCount 0 to 5, so a device that
     * keeps failing is tried six times before onDone is called; each retry starts inside the error
     * callback rather than in a loop.
     */
    private static void sendWithRetry(final DeviceItem device,
                                      final String deviceName, final StatusCallback callback) {
        if (retryCount > 5) {
            callback.onDone();
            return;
        }
        DeviceHttpRequest.sendCommand(device, deviceName,
                new NoOpCallback() {

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        retryCount++;
                        sendWithRetry(device, deviceName, callback);
                    }

                    @Override
                    public void onSuccess(HttpResponse2 result) {
                        super.onSuccess(result);
                        if (result != null) {
                            callback.onFail(result.text);
                        }

                        updateDeviceName(deviceName, device);
                    }
                });
    }

    /**
     * Same retry rule as sendWithRetry, but the request goes to masterDevice on behalf of device2,
     * and device2 is the one renamed on success.
     */
    private static void sendViaMasterWithRetry(final DeviceItem masterDevice,
                                               final DeviceItem device2, final String deviceName,
                                               final StatusCallback callback) {

        if (retryCount > 5) {
            callback.onDone();
            return;
        }
        DeviceHttpRequest.sendCommandViaMaster(masterDevice,
                device2, deviceName, new NoOpCallback() {

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        retryCount++;
                        sendViaMasterWithRetry(masterDevice, device2,
                                deviceName, callback);
                    }

                    @Override
                    public void onSuccess(HttpResponse2 result) {
                        super.onSuccess(result);
                        if (result != null) {
                            callback.onFail(result.text);
                        }

                        updateDeviceName(deviceName, device2);
                    }
                });
    }

    /**
     * Runs only after a successful send. An empty name or a null device changes nothing; otherwise
     * the in-memory item is renamed first so the DAO update keyed by uuid writes the new name.
     */
    private static void updateDeviceName(String deviceName, DeviceItem device) {
        if (!deviceName.equals("") && device != null) {
            device.name = deviceName;
            DeviceDao dao = new DeviceDao();
            dao.update(device.uuid, device);

            // device is the selected device captured at push time. Its slaves carry its name as
            // their group name.
            List<DeviceItem> devices = DeviceCache.getInstance().getSlaves(device.uuid);
            for (int i = 0; i < devices.size(); i++) {
                devices.get(i).groupName = deviceName;
            }
        }
    }

    /**
     * Sends a JSON GET with a Basic Authorization header built from the stored session id, if
     * there is one, and forwards the response or error to callback, which may be null.
     */
    public static void fetchThings(final NoOpCallback callback) {

        List<HttpClient2.HttpHeader> headers = new ArrayList<>();

        String accessToken = "";
        Credentials user = WAApplication.ihomeDevice;

        if (user != null) {
            accessToken = user.getSessionId();
        }

        headers.add(new HttpClient2.HttpHeader("Content-Type", "application/json"));
        // Without a session id the request goes out with no Authorization header.
        if (!StringUtils.isBlank(accessToken)) {
            // Removes newlines, which may not appear inside an HTTP header value.
            accessToken = accessToken.replaceAll("\n", "");
            headers.add(new HttpClient2.HttpHeader("Authorization", "Basic " + accessToken));
        }
        PlainHttpClient.getInstance().getWithHeadersAsync(headers, "https://api.evrythng.com/thngs", new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 result) {
                AppLogger.info("MUZO-UI", "response: " + result.text);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Exception e) {
                AppLogger.error("MUZO-UI", "response: " + e);
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });

    }
}
