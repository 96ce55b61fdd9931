/*
 * Fetches the list of things from the cloud through ThingCloudSync and hands the parsed list to a
 * PropertyCallback. Each call to start triggers one request, counted against a limit of three.
 * Responses are parsed by ThingJsonParser inside responseCallback and reported with onSuccess or
 * onFailure. Set the callback with setCallback before a response arrives, because it is read only
 * when the result is delivered.
 */
package com.galsaza.custom.ihome.command;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.galsaza.custom.ihome.cloud.ThingCloudSync;
import com.galsaza.custom.ihome.cloud.ThingJsonParser;
import com.galsaza.custom.ihome.data.Thing;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;

import java.util.List;

public class PropertyFetcher {

    private Activity activity;
    private DeviceItem device;
    private PropertyCallback callback;
    private int retryCount = 0;
    private List<Thing> devices;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    /**
     * Every request this fetcher makes shares this one handler, so each response overwrites the
     * devices field.
     */
    private NoOpCallback responseCallback = new NoOpCallback() {

        @Override
        public void onError(Exception exception) {
            if (callback != null) {
                callback.onFailure(exception);
            }
        }

        @Override
        public void onSuccess(HttpResponse2 response) {
            if (response == null) {
                onError(new Exception("requestDeviceProperty response null"));
                return;
            }
            devices = ThingJsonParser.parseThings(response.text.toString());
            // A missing parse result and an empty one are both reported as onSuccess(null), so
            // callers never receive an empty list.
            if (devices == null || devices.isEmpty()) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(devices);
                }
            }
        }

    };

    public PropertyFetcher(Activity activity, DeviceItem deviceItem) {
        this.activity = activity;
        this.device = deviceItem;
    }

    public void start() {
        requestProperties();
    }

    private void requestProperties() {
        // After three attempts report an empty result
        if (retryCount > 2) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        retryCount++;
        ThingCloudSync.fetchThings(responseCallback);
    }

    public void setCallback(PropertyCallback callback) {
        this.callback = callback;
    }

    public interface PropertyCallback {
        void onFailure(Exception exception);
        void onSuccess(List<Thing> devices);
    }

}
