/*
 * Reads the Douban account signed in on a speaker: it finds the speaker's controller by uuid, asks
 * it for the "Douban" user info, and copies the reply's Result JSON into an account object handed
 * to the callback.
 */
package com.galsaza.api.douban;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.ControllerRegistry;
import com.galsaza.service.DeviceController;
import com.galsaza.service.PlaylistCallbacks.DlnaCallback;

import org.json.JSONObject;
import org.teleal.cling.support.b.a.b.g.b_2;

import java.util.Map;

/**
 * The Douban account on a speaker, read with the speaker's user-info action (its reply's "Result"
 * is a JSON object; one without a user name means no one is signed in).
 */
public class DoubanClient {

    public void fetchAccount(DeviceItem device, final DeviceController.AccountCallback callback) {
        DeviceController controller = device == null ? null : ControllerRegistry.getInstance().getController(device.uuid);
        // A null device and a speaker without a registered controller end the same way, in
        // onError, with no request sent.
        if (controller == null) {
            callback.onError(new Exception("dlna service is null"));
            return;
        }
        controller.getUserInfo("Douban", new DlnaCallback() {
            @Override
            public void onSuccess(Map data) {
                b_2 account = new b_2();
                try {
                    // A missing Result turns into the text "null", which is not a JSON object, so
                    // it ends in onError like any other unreadable reply; missing keys become
                    // empty strings.
                    JSONObject obj = new JSONObject(String.valueOf(data.get("Result")));
                    account.a = obj.optString("username", "");
                    account.b = obj.optString("password", "");
                    account.e = obj.optString("mark", "");
                    account.j = obj.optString("name", "");
                    account.E = obj.optString("icon", "");
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                // Called outside the try, so an exception thrown by the callback itself is not
                // reported back through onError.
                callback.onResult(account);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onError(error);
            }
        });
    }
}
