/*
 * Sends playback and setting commands to the currently selected speaker,
 * WAApplication.instance.selectedDevice, and reports through SimpleListener: onStart on success,
 * onStop on failure. Each method returns silently, without calling the listener, when no device is
 * selected. Stream and index requests go through the device's DeviceController from
 * ControllerRegistry, while settings, the indexed value and play mode go through DeviceApi.
 */
package com.galsaza.custom.ihome.cloud;

import android.os.Handler;

import com.galsaza.api.DeviceApi;
import com.galsaza.app.WAApplication;
import com.galsaza.custom.ihome.callback.SimpleListener;
import com.galsaza.custom.ihome.data.AudioSettings;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayQueueRequest;
import com.galsaza.service.ControllerRegistry;
import com.galsaza.service.DeviceController;
import com.galsaza.service.PlaylistCallbacks;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.b.a.n;

public class MuzoPlayHelper {
    /**
     * Created when the class is first loaded, so it binds to that thread's Looper. The class must
     * first be touched on a thread that has one, and any work posted here runs on that thread.
     */
    static Handler handler = new Handler();
    public static void sendMuzoStream(final String mode, org.teleal.cling.support.b.a.b.g.a_2 item, final SimpleListener listener) {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device == null)
            return;

        String data = "";
        // Appends a fresh id to the caller's item on every call, so reusing an item keeps
        // lengthening j.
        item.j += PlayQueueRequest.createId();
        // true unless the source is Spotify or iHeartRadio
        boolean isMuzo = true;
        // item.k must not be null. A value other than the three listed leaves data empty and
        // isMuzo true.
        if (item.k.equals("SPOTIFY")) {
            data = n.b(item, mode, device.status.uuid);
            isMuzo = false;
        } else if (item.k.equals("iHeartRadio")) {
            data = n.a(item, mode, device.status.uuid);
            isMuzo = false;
        } else if (item.k.equals("iHomeTone")) {
            AlbumInfo info = new AlbumInfo();
            info.title = item.j;
            info.imageUrl = item.k;
            info.playUri = item.l;
            List<AlbumInfo> list = new ArrayList<>();
            list.add(info);
            data = n.a(item, list, mode);
            isMuzo = true;
        }

        AppLogger.info("MUZO-UI", "xml: " + data);
        // Mode "6" with isMuzo true sends no XML at all and only sets the play mode to item.w.
        // Otherwise data, possibly empty, goes to the controller; with no controller nothing
        // happens and the listener is not called.
        if (mode.equals(String.valueOf(6)) && isMuzo) {
            setPlayMode(item.w, listener);
            return;
        }

        ControllerRegistry registry = ControllerRegistry.getInstance();
        DeviceController controller = registry.getController(device.uuid);
        if (controller != null) {
            controller.sendXml(data, new PlaylistCallbacks.DlnaCallback() {
                @Override
                public void onSuccess(final Map datamap) {
                    AppLogger.info("MUZO-UI", "datamap: " + datamap);
                    if (listener != null)
                        listener.onStart();
                    // Mode "6" can only reach this point for SPOTIFY or iHeartRadio, because mode
                    // 6 with isMuzo returned earlier. Play mode 6 is then set on the handler's
                    // thread after onStart, so the listener can receive onStart twice.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mode.equals(String.valueOf(6)))
                                setPlayMode(6, listener);
                        }
                    });
                }

                @Override
                public void onFailure(Throwable error) {
                    AppLogger.info("MUZO-UI", "onFailure: " + error);
                    if (listener != null)
                        listener.onStop();
                }
            });
        }
    }

    public static void sendPlayIndex(String index, final SimpleListener listener) {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device == null)
            return;

        ControllerRegistry registry = ControllerRegistry.getInstance();
        DeviceController controller = registry.getController(device.uuid);
        if (controller != null) {
            // index must parse as a decimal int, or NumberFormatException is thrown here before
            // any request is sent.
            controller.sendIndex(Integer.parseInt(index), new PlaylistCallbacks.DlnaCallback() {
                @Override
                public void onSuccess(Map datamap) {
                    AppLogger.info("MUZO-UI", "datamap: " + datamap);
                    if (listener != null)
                        listener.onStart();
                }

                @Override
                public void onFailure(Throwable error) {
                    AppLogger.info("MUZO-UI", "onFailure: " + error);
                    if (listener != null)
                        listener.onStop();
                }
            });
        }
    }

    public static void sendDeviceCommand(AudioSettings settings, final SimpleListener listener) {
        DeviceItem item = WAApplication.instance.selectedDevice;
        if (item == null)
            return;

        // The settings reach the device as the string from ThingJsonParser.toJson. The super calls
        // keep NoOpCallback's own handling before the listener is told.
        DeviceApi.setTextValue(item, ThingJsonParser.toJson(settings), new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                super.onSuccess(response);
                if (listener != null)
                    listener.onStart();
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                if (listener != null)
                    listener.onStop();
            }
        });
    }

    public static void sendVolume(int value, final SimpleListener listener) {
        DeviceItem item = WAApplication.instance.selectedDevice;
        if (item == null)
            return;

        // value is passed straight to DeviceApi.setIndexedValue, with no range check here.
        DeviceApi.setIndexedValue(item, value, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                super.onSuccess(response);
                if (listener != null)
                    listener.onStart();
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                if (listener != null)
                    listener.onStop();
            }
        });
    }

    /**
     * Called directly and from sendMuzoStream; mode is passed unchanged to
     * DeviceApi.setLevelValue.
     */
    public static void setPlayMode(int mode, final SimpleListener listener) {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device == null)
            return;

        if (device != null) {
            DeviceApi.setLevelValue(device, mode, new NoOpCallback() {
                @Override
                public void onSuccess(HttpResponse2 response) {
                    super.onSuccess(response);
                    if (listener != null)
                        listener.onStart();
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    if (listener != null)
                        listener.onStop();
                }
            });
        }
    }
}
