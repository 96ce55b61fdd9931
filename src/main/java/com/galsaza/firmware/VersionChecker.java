/*
 * Runs a second update flow: it starts the device's remote update, polls a text status code, and
 * once code 32 arrives switches to polling a burn percentage. startVersionUpdate clears the shared
 * static cancelled flag, sends the start request, and on a reply hands control to StatusPoller.
 * StatusPoller wraps the caller's VersionListener and forwards each event to it. On code 32 it
 * starts a PercentPoller and ends its own loop. Both pollers block the calling thread for 500 ms
 * with Thread.sleep before each request, and both give up after four consecutive failures.
 */
package com.galsaza.firmware;

import android.util.Log;

import com.galsaza.command.DeviceCommands;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.DefaultHeaders;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;

import org.json.JSONObject;

public class VersionChecker {

    /**
     * Shared by every poller. It is read before each sleep, after each send and when a reply
     * arrives, and within this class it is only ever assigned false, by startVersionUpdate.
     */
    private static volatile boolean cancelled = false;

    private static void logVersion(String text) {

        Log.v("VERSION_CHECKER", text);
    }

    /**
     * Sends the same start command that FirmwareUpdater uses, here with the default headers.
     */
    private static void startVersionDownload(final DeviceItem item, final NoOpCallback callback) {
        HttpClient2 client = HttpClient2.getClientForDevice(item);
        String url = DeviceCommands.getMvRemoteUpdateStart(item);
        logVersion("onUpdteStart  entry url==>" + url);
        client.getWithHeadersAsync(DefaultHeaders.getDefaultHeaders(), url, callback);
    }

    private static void queryVersionStatus(final DeviceItem item, final NoOpCallback callback) {
        HttpClient2 client = HttpClient2.getClientForDevice(item);
        String url = DeviceCommands.getMvRemoteUpdateStatus(item);
        client.getWithHeadersAsync(DefaultHeaders.getDefaultHeaders(), url, callback);
    }

    private static void queryPercent(final DeviceItem item, final NoOpCallback callback) {
        HttpClient2 client = HttpClient2.getClientForDevice(item);
        String url = DeviceCommands.getMvRomBurnPercent(item);
        logVersion("onUpdatePercentChecking  entry url==>" + url);
        client.getWithHeadersAsync(DefaultHeaders.getDefaultHeaders(), url, callback);
    }

    /**
     * onSuccess fires before the request is sent, so it marks the start of the attempt rather than
     * its result. A null reply or a request error reports onError, and no polling starts.
     */
    public static void startVersionUpdate(final DeviceItem item, final VersionListener listener) {
        VersionChecker.cancelled = false;
        if (listener != null) {
            listener.onSuccess();
        }

        startVersionDownload(item, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                if (response == null) {
                    onError(new Exception("err"));
                    return;
                }
                String text = response.text;
                logVersion("onUpdteStart sucess==>" + text);
                new StatusPoller(item, listener).schedule();
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                logVersion("onUpdteStart failed");
                if (listener != null) {
                    listener.onError();
                }
            }
        });
    }

    /**
     * Implements VersionListener only to forward each event to the wrapped listener when one is
     * set. The status reply handler calls these forwards, and onWriting also starts the percent
     * phase.
     */
    static class StatusPoller implements VersionListener {

        private DeviceItem device;
        private VersionListener listener;
        private int failureCount = 0;
        /**
         * Counts consecutive "22" replies, and four of them report onFailed. Codes "25", "40" and
         * "32" reset it, while "10" and unknown codes leave it alone. So 22, 10, 22, 22, 22 also
         * fails on the last reply.
         */
        private int stuckCount = 0;

        public StatusPoller(DeviceItem device, VersionListener listener) {
            this.device = device;
            this.listener = listener;
        }

        /**
         * Sleeps 500 ms on whichever thread calls it, then sends one status query. The reply
         * handler calls schedule again, so the loop continues on the thread that delivers each
         * reply. An interrupted sleep is ignored and the query is still sent.
         */
        public synchronized void schedule() {
            if (cancelled) {
                return;
            }
            try {
                Thread.sleep(500);
            } catch (Exception e) {

            }

            queryVersionStatus(device, statusCallback);
            // A cancel that lands during the sleep or the send reports onFinished. The query
            // already sent still gets a reply, and the handler drops it.
            if (cancelled) {
                onFinished();
            }
        }
        /**
         * Each recognised code fires one listener event. "20" and "31" end the loop, "32" hands
         * over to the percent poller and "22" counts toward failure. "10", "25", "40" and any
         * unrecognised reply schedule the next query.
         */
        final NoOpCallback statusCallback = new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                if (response == null) {
                    onError(new Exception("err"));
                    return;
                }
                String text = response.text;
                if (cancelled) {
                    return;
                }
                logVersion("onUpdateStatus continue ==>" + text);
                // Any non-null reply that arrives while not cancelled clears the error streak,
                // whatever its code.
                failureCount = 0;

                if (text.equals("10")) {
                    onPreparing();
                } else if (text.equals("20")) {
                    onVerifying();
                    return;
                } else if (text.equals("25")) {
                    onDownloadStart();
                    stuckCount = 0;
                } else if (text.equals("40")) {
                    onInstalling();
                    stuckCount = 0;
                } else if (text.equals("22")) {
                    stuckCount++;
                    if (stuckCount >= 4) {
                        onFailed();
                        return;
                    }
                } else if (text.equals("31")) {
                    onRebooting();
                    return;
                } else if (text.equals("32")) {
                    onWriting();
                    stuckCount = 0;
                    return;
                }
                schedule();
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // Four consecutive request errors end the loop with onFailed, and fewer errors
                // retry after the usual sleep. Example: error, error, reply, error leaves the
                // count at 1.
                failureCount++;

                if (failureCount >= 4) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                } else {
                    schedule();
                }
            }
        };

        @Override
        public void onPreparing() {
            if (listener != null) {
                listener.onPreparing();
            }
        }

        @Override
        public void onVerifying() {
            if (listener != null) {
                listener.onVerifying();
            }
        }

        @Override
        public void onDownloadStart() {
            if (listener != null) {
                listener.onDownloadStart();
            }
        }

        @Override
        public void onInstalling() {
            if (listener != null) {
                listener.onInstalling();
            }
        }

        @Override
        public void onFailed() {
            if (listener != null) {
                listener.onFailed();
            }
        }

        @Override
        public void onRebooting() {
            if (listener != null) {
                listener.onRebooting();
            }
        }

        /**
         * The percent phase starts only when a listener is set, and the PercentPoller constructor
         * fires onStart before its first sleep.
         */
        @Override
        public void onWriting() {
            if (listener != null) {
                listener.onWriting();
                new PercentPoller(this.device, listener).schedule();
            }
        }

        @Override
        public void onSuccess() {
            if (listener != null) {
                listener.onSuccess();
            }
        }

        @Override
        public void onError() {
            if (listener != null) {
                listener.onError();
            }
        }

        @Override
        public void onStart() {
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        public void onPercent(int percent) {
            if (listener != null) {
                listener.onPercent(percent);
            }
        }

        @Override
        public void onFailedPercent() {
            if (listener != null) {
                listener.onFailedPercent();
            }
        }

        @Override
        public void onFinished() {
            if (listener != null) {
                listener.onFinished();
            }
        }
    }

    /**
     * Polls the burn percentage until a progress of 100 arrives, four failures accumulate, or
     * cancellation stops it.
     */
    private static class PercentPoller {
        private DeviceItem device;
        private VersionListener listener;
        /**
         * lastPercent and currentPercent hold the two latest progress values, with -1 meaning none
         * yet. failureCount counts HTTP errors and unreadable replies together.
         */
        private int lastPercent = -1, currentPercent = -1, failureCount = 0;

        public PercentPoller(DeviceItem device, VersionListener listener) {
            super();

            this.device = device;
            this.listener = listener;
            if (listener != null) {
                listener.onStart();
            }
        }

        /**
         * Runs the same sleep-then-query cycle as StatusPoller.schedule, but sends onFinished
         * straight to the listener when cancelled after the send.
         */
        public synchronized void schedule() {
            if (cancelled) {
                return;
            }
            try {
                Thread.sleep(500);
            } catch (Exception e) {

            }
            queryPercent(this.device, percentCallback);
            if (cancelled) {
                if (listener != null) {
                    listener.onFinished();
                }
            }
        }
        final NoOpCallback percentCallback = new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                if (response == null) {
                    onError(new Exception("err"));
                    return;
                }
                String text = response.text;
                logVersion("onUpdatePercent ok...... " + text);

                if (cancelled) {
                    return;
                }

                // A reply that parses but has no progress key schedules another query with no
                // event. One that fails to parse, or whose progress is not an int, counts as a
                // failure.
                try {

                    JSONObject json = new JSONObject(text);
                    failureCount = 0;
                    if (json.has("progress")) {
                        int percent = json.getInt("progress");
                        lastPercent = currentPercent;
                        currentPercent = percent;

                        // A progress of 100 sends onPercent(100) and stops. For example, replies
                        // of 40, 75 and 100 give onPercent(40), onPercent(75) and onPercent(100),
                        // and no further query.
                        if (lastPercent == 100 || currentPercent == 100) {
                            if (listener != null) {
                                listener.onPercent(100);
                            }
                            return;
                        }

                        if (listener != null) {
                            listener.onPercent(percent);
                        }
                    }
                    schedule();
                } catch (Exception e) {
                    e.printStackTrace();
                    failureCount++;

                    // Four consecutive failures of either kind end the phase with onFailedPercent
                    // rather than onFailed.
                    if (failureCount >= 4) {
                        logVersion("onUpdatePercent failed...... ");
                        if (listener != null) {
                            listener.onFailedPercent();
                        }
                        return;
                    }
                    schedule();
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                failureCount++;

                if (failureCount >= 4) {
                    logVersion("onUpdatePercent failed...... ");
                    if (listener != null) {
                        listener.onFailedPercent();
                    }
                } else {
                    schedule();
                }
            }
        };
    }

    /**
     * Carries events from both phases. onSuccess and onError cover the start request, and the
     * status codes drive onPreparing through onWriting. onStart, onPercent and onFailedPercent
     * belong to the percent phase, and onFinished is sent on cancellation.
     */
    public interface VersionListener {
        void onPercent(int percent);

        void onPreparing();

        void onVerifying();

        void onDownloadStart();

        void onInstalling();

        void onFailed();

        void onRebooting();

        void onWriting();

        void onSuccess();

        void onError();

        void onStart();

        void onFailedPercent();

        void onFinished();
    }
}
