/*
 * Starts a firmware update on a device over HTTP, then polls the device's download status one
 * second after each reply until a reply ends the run. startUpdate fires onStarted and sends the
 * start request. Any reply creates a FirmwarePoller, which reposts itself on the shared static
 * Handler after every non-final reply. Each poller keeps its own failure count, timeout clock and
 * the two newest parsed statuses. Every outcome reaches the caller through FirmwareListener.
 */
package com.galsaza.firmware;

import android.os.Handler;
import android.util.Log;

import com.galsaza.command.DeviceCommands;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;

public class FirmwareUpdater {

    public static boolean updateEnabled = true;
    private static volatile boolean updating = false;
    /**
     * Created when the class is initialised, so it is bound to that thread's Looper, and every
     * poll runs on that thread.
     */
    private static Handler handler = new Handler();

    /**
     * Sends the start command asynchronously and passes the reply to the caller's callback. It is
     * used both to begin the update and, from the poller, to restart it.
     */
    private static void startFirmwareDownload(final DeviceItem item, final NoOpCallback callback) {
        HttpClient2 client = HttpClient2.getClientForDevice(item);
        String url = DeviceCommands.getMvRemoteUpdateStart(item);

        AppLogger.log("FIRMWARE-UPDATE", "onUpdteStart  entry url==>" + url);
        client.getAsync(url, callback);
    }

    private static void queryUpdateStatus(final DeviceItem item, final NoOpCallback callback) {
        HttpClient2 client = HttpClient2.getClientForDevice(item);
        String url = DeviceCommands.getMvRomDownloadStatus(item);

        AppLogger.log("FIRMWARE-UPDATE", "getMvRomDownloadStatus url==>" + url);
        client.getAsync(url, callback);
    }

    /**
     * onStarted fires before any request is sent. A null response or a request error ends in
     * onFailed with no polling, while any response text starts polling.
     */
    public static void startUpdate(final DeviceItem item, final FirmwareListener listener) {
        // initialize state
        updating = false;
        if (listener != null) {
            listener.onStarted();
        }

        startFirmwareDownload(item, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                if (response == null) {
                    onError(new Exception("err"));
                    return;
                }
                String text = response.text;
                Log.i("ACMEAUDIO-UI", "onUpdteStart sucess==>" + text);
                new FirmwarePoller(item, listener).schedule();
            }

            @Override
            public void onError(Exception e) {
                Log.i("ACMEAUDIO-UI", "onUpdteStart failed");
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }

    private static class FirmwarePoller {

        private DeviceItem device;
        private FirmwareListener listener;

        /**
         * Counts consecutive failed status queries and is reset by every non-null response. Ten
         * failures in a row end polling with onStalled(null, null).
         */
        private int failureCount = 0;

        /**
         * Start of the timeout window. It is set when the poller is built, and again when the
         * download is restarted or a timeout fires.
         */
        private long lastCheckTime = 0;
        private long lastPollTime = 0;
        /**
         * A reply with a count of zero, arriving 120 seconds or more after lastCheckTime, ends
         * polling with onTimeout. For example, a poller built at t=0 that gets count 0 at t=121000
         * times out, while nonzero counts are never timed.
         */
        private long timeoutMs = 120000;
        /**
         * previousStatus holds the newest parsed status and lastStatus the one before it. When a
         * reply is checked, lastStatus is therefore the status from two replies back.
         */
        UpdateStatus previousStatus;
        UpdateStatus lastStatus;

        public FirmwarePoller(DeviceItem device, FirmwareListener listener) {
            super();

            this.device = device;
            this.listener = listener;
            this.lastCheckTime = System.currentTimeMillis();
        }

        /**
         * Queues one poll a second later on the static Handler; the reply handler below calls this
         * again whenever polling should go on.
         */
        public synchronized void schedule() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    poll();
                }
            }, 1000);
        }


        private synchronized void poll() {

            queryUpdateStatus(device, new NoOpCallback() {
                @Override
                public void onError(Exception e) {
                    Log.i("ACMEAUDIO-UI", "onUpdteStart doGetUpdateStatus onFailure" + e);
                    failureCount++;

                    if (failureCount >= 10 && listener != null) {
                        listener.onStalled(null, null);
                        return;
                    }
                    schedule();
                }

                @Override
                public void onSuccess(HttpResponse2 response) {
                    if (response == null) {
                        onError(new Exception("err"));
                        return;
                    }
                    String text = response.text;
                    Log.i("ACMEAUDIO-UI", "onUpdteStart doGetUpdateStatus onSuccess" + text);
                    failureCount = 0;

                    UpdateStatus us = UpdateStatus.parse(text);
                    // A body that does not parse as JSON, or the literal reply tested here,
                    // reports onUnknownStatus and stops polling.
                    if (us == null || (text != null && text.trim().toLowerCase().equals("unknown command"))) {
                        if (listener != null) {
                            listener.onUnknownStatus();
                        }
                        return;
                    }

                    // Completion check against the status from two replies back: it had a positive
                    // count equal to its download count, and the new count is zero. Example:
                    // lastStatus count=3, dcount=3 with us.count=0 gives onCompleted. With
                    // count=2, dcount=2 the download is restarted instead and polling carries on.
                    if (lastStatus != null && lastStatus.count > 0 &&
                            lastStatus.count == lastStatus.downloadCount
                            && us.count == 0) {
                        Log.i("ACMEAUDIO-UI", "onUpdteStart lastStatus.count: " + lastStatus.count + " lastStatus.dcount: " + lastStatus.downloadCount + " statusListener.onCompleted()");
                        boolean noUpdate = (lastStatus.count == 2);
                        if (noUpdate) {
                            Log.i("ACMEAUDIO-UI", "onUpdateStart WOCAO lastStatus.count == 2 ");
                            // Resetting the window here gives the restarted download a full 120
                            // seconds before a zero count can time out.
                            lastCheckTime = System.currentTimeMillis();
                            // The restart's reply is only logged, and this same poll continues
                            // with the timeout and status checks below.
                            startFirmwareDownload(device, new NoOpCallback() {
                                @Override
                                public void onSuccess(HttpResponse2 response) {
                                    if (response == null) {
                                        onError(new Exception("err"));
                                        return;
                                    }
                                    String text = response.text;
                                    Log.i("ACMEAUDIO-UI", "onUpdateStart: " + text);
                                }

                                @Override
                                public void onError(Exception e) {
                                    super.onError(e);
                                }
                            });
                        } else {
                            if (listener != null) {
                                listener.onCompleted();
                            }
                            return;
                        }
                    }
                    if (us.count == 0) {
                        long currentTime = System.currentTimeMillis();
                        lastPollTime = currentTime;
                        if (lastPollTime - lastCheckTime >= timeoutMs) {
                            lastCheckTime = System.currentTimeMillis();
                            if (listener != null) {
                                listener.onTimeout();
                            }
                            return;
                        }
                    }

                    // The history shifts only after the checks above, so those checks compared
                    // against the older statuses.
                    lastStatus = previousStatus;
                    previousStatus = us;

                    // Status 6 ends with onCompleted. Statuses 2 and 5 end with onStalled,
                    // carrying the parsed status and the raw text. Any other value goes to
                    // onStatusChanged, and only that branch queues another poll.
                    if (previousStatus.status == 6) {
                        if (listener != null) {
                            listener.onCompleted();
                        }
                    } else if (previousStatus.status == 2) {
                        if (listener != null) {
                            listener.onStalled(us, text);
                        }
                    } else if (previousStatus.status == 5) {
                        if (listener != null) {
                            listener.onStalled(us, text);
                        }
                    } else {

                        if (listener != null) {
                            listener.onStatusChanged(us, text);
                        }
                        schedule();
                    }
                }
            });
        }
    }
}
