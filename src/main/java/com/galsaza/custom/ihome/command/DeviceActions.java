/*
 * Wraps two AlexaApi calls for a device and forwards their outcome to a DeviceCallback.
 * enableAlexa stores the fetched access token on the device before reporting, while fetchStatus
 * only reports success or failure.
 */
package com.galsaza.custom.ihome.command;

import com.galsaza.api.alexa.AlexaApi;
import com.galsaza.custom.ihome.callback.DeviceCallback;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaAuthInfo;
import com.galsaza.model.alexa.AmazonToken;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;

public class DeviceActions {

    public static void enableAlexa(final DeviceItem deviceItem, final DeviceCallback callback) {
        // A null device returns at once, without notifying the callback.
        if (deviceItem == null) return;

        AlexaApi.fetchToken(deviceItem, "ALEXA", new AlexaApi.AmazonTokenCallback() {
            @Override
            public void onSuccess(AmazonToken token) {
                // The auth holder is created on first use, so later tokens overwrite the token
                // field of the same object.
                if (deviceItem.alexaAuth == null) {
                    deviceItem.alexaAuth = new AlexaAuthInfo();
                }
                deviceItem.alexaAuth.token = token.accessToken;
                if (callback != null) {
                    callback.onResult(token);
                }
            }

            @Override
            public void onError(int error, Exception exception) {
                if (callback != null) {
                    callback.onError(error, exception);
                }
            }
        });
    }

    public static void fetchStatus(DeviceItem deviceItem, final DeviceCallback callback) {
        if (deviceItem == null) return;

        AlexaApi.fetchStatus(deviceItem, new NoOpCallback(){
            @Override
            public void onSuccess(HttpResponse2 response) {
                super.onSuccess(response);
                if (callback != null) {
                    callback.onResult(null);
                }
            }

            @Override
            public void onError(Exception error) {
                super.onError(error);
                if (callback != null) {
                    callback.onError(-1, null);
                }
            }
        });
    }
}
