package com.galsaza.api.like;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;

/**
 * Likes or unlikes the playing track at its music service, through the current speaker, which
 * holds the service sign-in: the speaker command is "<action>:<trackId>" with action like_song or
 * unlike_song, and it answers "OK".
 */
public class SongLikeApi {

    public interface ResultCallback {
        void onSuccess();

        void onError(Throwable e);
    }

    public void submit(String trackId, String action, final ResultCallback callback) {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) {
            callback.onError(new Exception("no current speaker"));
            return;
        }
        String url = HttpClient2.getBaseUrl(device) + action + ":" + trackId;
        HttpClient2.getClientForDevice(device).getAsync(url, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                if (response.text != null && response.text.trim().equals("OK"))
                    callback.onSuccess();
                else
                    callback.onError(new Exception(response.text));
            }

            @Override
            public void onError(Exception error) {
                callback.onError(error);
            }
        });
    }
}
