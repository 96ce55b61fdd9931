/*
 * Uploads device logs and feedback through a singleton. uploadLogs downloads the log of each
 * firmware (master) entry, and uploadSyslog uploads it after a six-second delay on the main
 * thread. When that upload succeeds and entries remain, the master's slave logs are prepared and
 * uploaded one by one on a background thread. The completed and total counters, shared by every
 * path, decide when the caller hears back: a path reports only when its finish call leaves
 * completed at or above total. submitFeedback separately sends a ticket on a new thread, either
 * through the statistics library or through LogCleaner.
 */
package com.galsaza.feedback.upload;

import android.os.Handler;
import android.os.Looper;

import com.zentalia.statisticslibrary.StatisticConfigure;
import com.zentalia.statisticslibrary.model.OnUpLoadLogListener;
import com.galsaza.app.WAApplication;
import com.galsaza.module.upload.device.DeviceLogClient;
import com.galsaza.module.upload.device.LogFile;
import com.galsaza.module.upload.file.LocalLogFiles;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.module.upload.report.LogCleaner;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;

import config.AppConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogUploader {

    private static LogUploader instance;

    /**
     * Bound to the main looper, so uploadSyslog's delayed upload runs on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reset to 0 by each uploadLogs call and advanced only through finish.
     */
    private int completed = 0;

    /**
     * Counts every entry in the list, firmware and slave alike, so each slave has to be counted
     * before the batch can end.
     */
    private int total = 0;

    /**
     * Kept after uploadLogs returns so that findSlaveLogs can look up a master's slaves later.
     */
    List<LogFile> logs = null;

    /**
     * Makes AppLogger.clear run only on the first submitFeedback of this instance.
     */
    boolean first = true;

    public interface UploadCallback {
        void onSuccess2(HttpResponse2 res);

        void onFailure(Exception e);

    }

    /**
     * Shared by all uploads and replaced by each uploadLogs call, so a second batch started
     * mid-run takes over the reporting.
     */
    UploadCallback callback;

    private LogUploader() {
    }

    /**
     * Synchronized because the main-thread callbacks and the slave-upload thread both call it.
     * With total 3 (one master, two slaves), the master's upload returns true (1<3), the first
     * slave returns true (2<3), and the second slave returns false (3), so that caller reports.
     */
    private synchronized boolean finish(int n) {
        completed += n;
        return completed < total;
    }

    /**
     * Creates the single instance on first use and returns the same one on every later call.
     */
    public static synchronized LogUploader getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (LogUploader.class) {
            if (instance == null) {
                instance = new LogUploader();
            }
        }
        return instance;
    }


    /**
     * After a firmware log is fetched it is uploaded via uploadSyslog. A failed fetch counts as one
     * finished entry, and its slaves (see countingSlaves) as finished too.
     */
    DeviceLogClient.LogFetchCallback syslogCallback = new DeviceLogClient.LogFetchCallback() {
        @Override
        public void onSuccess(LogFile file) {
            AppLogger.log("FEEDBACK", "getsyslog Success.");
            uploadSyslog(file);
        }

        @Override
        public void onFailure(Throwable throwable) {
            AppLogger.log("FEEDBACK", "getsyslog Failed: " + throwable.getMessage());
            // Counts the master itself; when entries remain, the failure is not reported.
            if (finish(1)) {
                return;
            }
            if (callback != null) {
                callback.onFailure(new Exception(throwable));
            }
        }
    };

    DeviceLogClient.LogFetchCallback firmwareCallback = new DeviceLogClient.LogFetchCallback() {
        @Override
        public void onSuccess(LogFile file) {
            AppLogger.log("FEEDBACK", "download " + file.getName() + " log success.");
            // A successful master upload counts as one. The slaves are fetched only while entries
            // remain; if this was the last entry, success is reported instead.
            if (finish(1)) {
                downloadSlaveLogs(file);
                return;
            }
            if (callback != null) {
                // No single reply stands for the whole batch, so success carries a null response.
                callback.onSuccess2((HttpResponse2) null);
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            AppLogger.log("FEEDBACK", "download firmware log failed: " + throwable.getMessage());
            if (finish(1)) {
                return;
            }
            if (callback != null) {
                callback.onFailure(new Exception(throwable));
            }
        }
    };

    public void uploadLogs(List<LogFile> logs, UploadCallback callback) {
        this.callback = callback;
        this.logs = logs;
        // A null or empty list skips to the immediate onFailure below.
        if (this.logs != null && this.logs.size() > 0) {
            total = this.logs.size();
            completed = 0;
            AppLogger.log("FEEDBACK", "start download " + total + " firmware log.");
            for (int i = 0; i < total; i++) {
                LogFile file = this.logs.get(i);
                // Slave entries are not fetched here; they are reached later through their master
                // in downloadSlaveLogs.
                if (!file.isFirmware()) {
                    continue;
                }
                // Starts each download without waiting, so several masters can be in flight at
                // once.
                DeviceLogClient.download(file, countingSlaves(file, syslogCallback));
            }
            return;
        }
        AppLogger.log("FEEDBACK", "firmware size is 0");
        if (this.callback != null) {
            this.callback.onFailure(new Exception("firmware size is null"));
        }
    }

    /**
     * The slaves of a master whose log failed are never reached: they count as finished before
     * the callback counts the master, so the last entry still fires the upload's callback.
     */
    private DeviceLogClient.LogFetchCallback countingSlaves(final LogFile master, final DeviceLogClient.LogFetchCallback callback) {
        // Success passes through untouched, because slaves are counted one by one later as they
        // upload.
        return new DeviceLogClient.LogFetchCallback() {
            @Override
            public void onSuccess(LogFile file) {
                callback.onSuccess(file);
            }

            @Override
            public void onFailure(Throwable throwable) {
                List<LogFile> slaves = findSlaveLogs(master);
                // With total 3 and a failing master that has two slaves, this finish(2) sets
                // completed to 2, and the wrapped callback's finish(1) brings it to 3, so
                // onFailure reaches the caller.
                finish(slaves == null ? 0 : slaves.size());
                callback.onFailure(throwable);
            }
        };
    }

    /**
     * Returns at once. The callback runs on the worker thread or on whatever thread the upload
     * routes call back on.
     */
    public void submitFeedback(final FeedbackTicket ticket, UploadCallback c) {
        final UploadCallback callback = c;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (first == true) {
                    first = false;
                    AppLogger.clear();
                }
                try {
                    // An exception thrown while uploadFeedback is running, including an interrupt
                    // of this sleep, runs LogCleaner.clean and is then reported through onFailure.
                    Thread.sleep(100);
                    uploadFeedback(ticket, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogCleaner.clean();
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }
        };

        new Thread(runnable).start();
    }

    private void uploadFeedback(final FeedbackTicket ticket, final UploadCallback callback) {
        boolean switch_ = ((AppConfig) null).useStatisticUpload;
        // true sends through StatisticConfigure; false sends through LogCleaner.upload.
        if (switch_) {
            Map<String, String> mapParams = new HashMap<>();
            mapParams.put("osType", "android");
            mapParams.put("logType", ticket.logType);
            // Uses the uuid of the current device, or a fixed fallback value when no device is
            // selected.
            mapParams.put("uuid", WAApplication.instance.currentDevice == null ? org.teleal.cling.support.b.a.e.a_2.a :
                    WAApplication.instance.currentDevice.status.uuid);
            mapParams.put("project", ticket.project);
            mapParams.put("formatVersion", "1");
            mapParams.put("EMAIL_MSG", LogFileCollector.buildEmailMessage(ticket));
            mapParams.put("FILE_PATH", LogFileCollector.filePath);
            StatisticConfigure.beginUpload(mapParams, new OnUpLoadLogListener() {
                @Override
                public void onSuccess(String result) {
                    //upload success
                    LocalLogFiles.delete(LogFileCollector.filePath);
                    // The local file at FILE_PATH is deleted only on success, and the result text
                    // is wrapped in an HttpResponse2 so that both routes report the same type.
                    HttpResponse2 res = new HttpResponse2();
                    res.text = result;
                    if (callback != null) {
                        callback.onSuccess2(res);
                    }
                }

                @Override
                public void onFaile(Exception e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            });

        } else {
            NoOpCallback cb = new NoOpCallback() {
                @Override
                public void onSuccess(HttpResponse2 response) {
                    super.onSuccess(response);
                    if (callback != null) {
                        callback.onSuccess2(response);
                    }
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    // On failure, LogCleaner.clean runs before the error is passed on.
                    LogCleaner.clean();
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            };
            LogCleaner.upload(ticket, cb);
        }
    }

    /**
     * Waits six seconds before the upload. The name follows "master-<name>-<yyyyMMdd_HHmmss>.log"
     * with spaces removed, so "Living Room" becomes "master-LivingRoom-<stamp>.log".
     */
    private void uploadSyslog(final LogFile logFile) {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String name = "master-" + logFile.getName() + "-" + format.format(new Date());
                name = name + ".log";
                name = name.replace(" ", "");
                // Wrapping firmwareCallback this way means a failed master upload also counts that
                // master's slaves.
                DeviceLogClient.upload(name, logFile, countingSlaves(logFile, firmwareCallback));
            }
        }, 6000L);
    }


    /**
     * Returns null when no list is held and an empty list when nothing matches. A slave is any
     * non-firmware entry whose master id equals the master's device id.
     */
    private List<LogFile> findSlaveLogs(LogFile master) {
        if (logs != null && logs.size() > 0) {
            List<LogFile> slaves = new ArrayList<>();
            for (int i = 0; i < logs.size(); i++) {
                LogFile f = logs.get(i);
                if (f.isFirmware()) {
                    continue;
                }
                if (f.getMasterId().equals(master.getDeviceId())) {
                    slaves.add(f);
                }
            }
            return slaves;
        } else {
            return null;
        }
    }

    /**
     * Runs on a new thread because uploadLogList sleeps six seconds per slave.
     */
    private void downloadSlaveLogs(final LogFile master) {
        List<LogFile> list = findSlaveLogs(master);
        final List<LogFile> slaves = list;
        if (slaves == null || slaves.size() <= 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppLogger.log("FEEDBACK", "download " + master.getName() + " slave device log start++++");
                uploadLogList(slaves);
                AppLogger.log("FEEDBACK", "download " + master.getName() + " slave device log end----");
            }
        }).start();
    }

    private void uploadLogList(List<LogFile> logList) {
        if (logList == null || logList.size() <= 0) {
            return;
        }

        int length = logList.size();
        for (int i = 0; i < length; i++) {
            final LogFile slave = logList.get(i);
            // The slave is prepared first, then the thread waits six seconds before the upload.
            DeviceLogClient.prepare(slave);
            try {
                Thread.sleep(6000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
            // The name follows "slave-<name>-<deviceName>-<yyyyMMdd_HHmmss>.log" with spaces
            // removed.
            String name = "slave-" + slave.getName() + "-" + slave.getDeviceName() + "-" + format.format(new Date());
            name += ".log";
            name = name.replace(" ", "");
            DeviceLogClient.uploadSlave(name, slave);
            AppLogger.log("FEEDBACK", "download slave device " + slave.getDeviceName() + " log success.");

            // Each slave is counted once uploadSlave returns. The slave that brings completed up
            // to total reports success with a null response.
            if (finish(1)) {
                continue;
            }
            if (callback != null) {
                callback.onSuccess2((HttpResponse2) null);
            }
        }
    }
}
