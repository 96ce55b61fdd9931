/*
 * Asks the speaker's controller, found through ControllerRegistry by the device's uuid, for the
 * signed-in iHeartRadio user or to sign out. The JSON text in the reply's "Result" entry becomes
 * an ExplicitSetting or a LogOutResult. Both methods report only through the caller's callback;
 * with no device or no controller the failure is reported at once, before any request is made.
 */
package com.galsaza.api.iheart;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.iheart.ExplicitSetting;
import com.galsaza.model.iheart.LogOutResult;
import com.galsaza.service.ControllerRegistry;
import com.galsaza.service.DeviceController;
import com.galsaza.service.PlaylistCallbacks.DlnaCallback;

import org.json.JSONObject;

import java.util.Map;

/**
 * The iHeartRadio account on a speaker: which user is signed in (its user-info action) and
 * signing out (its log-out action); each reply's "Result" is a JSON object.
 */
public class IHeartAccountManager {

    /**
     * Built eagerly, and the class has no other fields, so every caller shares this one object
     * without locking.
     */
    private static final IHeartAccountManager instance = new IHeartAccountManager();

    public interface LoginCallback {
        void onSuccess(ExplicitSetting setting);

        void onFailure(Throwable t);
    }

    public interface LogOutCallback {
        void onLogOut(LogOutResult result);

        void onError(Throwable error);
    }

    private IHeartAccountManager() {
    }

    public static IHeartAccountManager getInstance() {
        return instance;
    }

    /**
     * service is passed unchanged to the speaker's user-info action. A null device, or a uuid with
     * no registered controller, fails on the calling thread and sends nothing.
     */
    public void requestLoginInfo(DeviceItem device, String service, final LoginCallback callback) {
        DeviceController controller = device == null ? null : ControllerRegistry.getInstance().getController(device.uuid);
        if (controller == null) {
            callback.onFailure(new Exception("dlna service is null"));
            return;
        }
        controller.getUserInfo(service, new DlnaCallback() {
            @Override
            public void onSuccess(Map data) {
                try {
                    // A missing "Result" becomes the text "null", which JSONObject rejects, so it
                    // arrives as onFailure. An exception thrown by the caller's own onSuccess is
                    // caught here too and is also passed to onFailure.
                    callback.onSuccess(parse(String.valueOf(data.get("Result"))));
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    public void logOut(DeviceItem device, String service, final LogOutCallback callback) {
        DeviceController controller = device == null ? null : ControllerRegistry.getInstance().getController(device.uuid);
        if (controller == null) {
            callback.onError(new Exception("dlna service is null"));
            return;
        }
        controller.logout(service, new DlnaCallback() {
            @Override
            public void onSuccess(Map data) {
                try {
                    LogOutResult result = new LogOutResult();
                    // Only "msg" is read; a reply without it gives an empty message, not an error.
                    result.message = new JSONObject(String.valueOf(data.get("Result"))).optString("msg", "");
                    callback.onLogOut(result);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onError(error);
            }
        });
    }

    // A reply without "msg" carries a signed-in user
    private static ExplicitSetting parse(String text) throws Exception {
        JSONObject obj = new JSONObject(text);
        ExplicitSetting setting = new ExplicitSetting();
        // With no "msg", message reads "Auto_Define", so callers can spot that case by this exact
        // text; every other missing key becomes an empty string.
        setting.message = obj.optString("msg", "Auto_Define");
        setting.name = obj.optString("name", "");
        setting.sessionId = obj.optString("sessionId", "");
        setting.profileId = obj.optString("profileId", "");
        setting.customRadio = obj.optString("customRadio", "");
        setting.value = obj.optString("explicit", "");
        return setting;
    }
}
