/*
 * Downloads a firmware file in a started service. onStartCommand reads the data URI and runs
 * download on its own thread, then stops the service for that start id. download saves the HTTP
 * body under the URL's last path segment in AppConfig.UPGRADE_FILE_DIR and logs the result. If
 * anything fails, it deletes the target file. Several starts can run in parallel, each on its own
 * thread.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.galsaza.feedback.upload.log.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import config.AppConfig;

/**
 * Downloads a firmware file (the start intent's data URL) into the firmware folder in the
 * background, so the phone can hand it to a speaker; stops itself when done.
 */
public class FirmwareDownloadService extends Service {

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // A missing intent or URI ends this start at once.
        final Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // onStartCommand runs on the main thread, so the network work is moved to a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(uri);
                // stopSelf(startId) stops the service only if no later start has arrived, so a
                // second download still running keeps it alive.
                stopSelf(startId);
            }
        }).start();
        // If the process is killed, the service is not restarted and the download is not retried.
        return START_NOT_STICKY;
    }

    private void download(Uri uri) {
        File dir = new File(AppConfig.UPGRADE_FILE_DIR);
        // For example, ".../fw/abc.bin" is saved as "abc.bin". A URI with no path segment falls
        // back to "firmware.bin", and an existing file of that name is overwritten.
        File target = new File(dir, uri.getLastPathSegment() == null ? "firmware.bin" : uri.getLastPathSegment());
        HttpURLConnection connection = null;
        try {
            dir.mkdirs();
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            // Any non-200 status is turned into an exception, so the catch below deletes the
            // target and logs the status.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            AppLogger.log("FIRMWARE-UPDATE", "firmware downloaded: " + target);
        } catch (Exception e) {
            // This runs on every failure, including one before any byte was written. In that case
            // it removes an earlier file of the same name.
            target.delete();
            AppLogger.log("FIRMWARE-UPDATE", "firmware download failed: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service only supports being started, not bound.
        return null;
    }
}
