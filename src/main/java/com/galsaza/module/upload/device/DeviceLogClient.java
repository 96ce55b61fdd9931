package com.galsaza.module.upload.device;

import com.galsaza.command.CommandBuilder;
import com.galsaza.feedback.ticket.ZendeskClient;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.model.KeyValue;
import com.galsaza.module.upload.file.LocalLogFiles;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;

import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Fetches speakers' logs (the speaker writes its log on "getsyslog" and serves it as
 * /data/sys.log) and uploads them as helpdesk attachments. The upload tokens wait here until the
 * report's ticket takes them.
 */
public class DeviceLogClient {

    public interface LogFetchCallback {
        void onSuccess(LogFile file);

        void onFailure(Throwable throwable);
    }

    private static final List<String> uploadTokens = new ArrayList<>();

    /**
     * Asks a master speaker to write its log, then downloads it into the local log folder.
     */
    public static void download(final LogFile file, final LogFetchCallback callback) {
        final KeyValue address = file.getAddress();
        final HttpClient2 client = HttpClient2.getClientForDevice(file.getDevice());
        client.getAsync(CommandBuilder.getSyslog(address), new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 result) {
                fetchLog(client, CommandBuilder.getSysLogUrl(address), file, callback);
            }

            @Override
            public void onError(Exception error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Asks a slave, through its master, to write its log.
     */
    public static void prepare(LogFile slave) {
        String url = HttpClient2.getSlaveBaseUrl(slave.getAddress(), slave.getMasterIp()) + ":getsyslog";
        HttpClient2.getClientForDevice(slave.getDevice()).getAsync(url, new NoOpCallback() {
            @Override
            public void onError(Exception error) {
                AppLogger.log("FEEDBACK", "slave getsyslog failed: " + error.getMessage());
            }
        });
    }

    /**
     * Uploads a downloaded log under the given name.
     */
    public static void upload(String name, final LogFile file, final LogFetchCallback callback) {
        if (file.getLocalFile() == null) {
            callback.onFailure(new Exception("no log downloaded for " + file.getName()));
            return;
        }
        ZendeskClient.uploadAttachment(name, file.getLocalFile(), new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 result) {
                String token = parseToken(result);
                if (token == null) {
                    callback.onFailure(new Exception("no upload token in reply"));
                    return;
                }
                addToken(token);
                callback.onSuccess(file);
            }

            @Override
            public void onError(Exception error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Downloads a slave's log (written after prepare) and uploads it under the given name. The
     * outcome is only logged. Called off the main thread (which delivers the replies), it returns
     * once the upload has ended, at most 30 s later, so the report that follows carries the log.
     */
    public static void uploadSlave(final String name, final LogFile slave) {
        final CountDownLatch done = new CountDownLatch(1);
        HttpClient2 client = HttpClient2.getClientForDevice(slave.getDevice());
        fetchLog(client, CommandBuilder.getSysLogUrl(slave.getAddress()), slave, new LogFetchCallback() {
            @Override
            public void onSuccess(LogFile file) {
                upload(name, file, new LogFetchCallback() {
                    @Override
                    public void onSuccess(LogFile f) {
                        AppLogger.log("FEEDBACK", "slave log uploaded: " + name);
                        done.countDown();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        AppLogger.log("FEEDBACK", "slave log upload failed: " + throwable.getMessage());
                        done.countDown();
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable) {
                AppLogger.log("FEEDBACK", "slave log download failed: " + throwable.getMessage());
                done.countDown();
            }
        });
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                done.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void addToken(String token) {
        synchronized (uploadTokens) {
            uploadTokens.add(token);
        }
    }

    /**
     * Hands over the tokens of everything uploaded so far and forgets them.
     */
    public static List<String> takeTokens() {
        synchronized (uploadTokens) {
            List<String> tokens = new ArrayList<>(uploadTokens);
            uploadTokens.clear();
            return tokens;
        }
    }

    /**
     * The token of a helpdesk upload reply {"upload":{"token":...}}, or null.
     */
    public static String parseToken(HttpResponse2 result) {
        try {
            return new JSONObject(result.text).getJSONObject("upload").getString("token");
        } catch (Exception e) {
            return null;
        }
    }

    private static void fetchLog(HttpClient2 client, String url, final LogFile file, final LogFetchCallback callback) {
        client.getAsync(url, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 result) {
                if (result == null || result.body == null || result.statusCode != 200) {
                    callback.onFailure(new Exception("no log from " + file.getName()));
                    return;
                }
                try {
                    File local = LocalLogFiles.save(file.getDeviceId() + ".log", result.body);
                    file.setLocalFile(local);
                    callback.onSuccess(file);
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onError(Exception error) {
                callback.onFailure(error);
            }
        });
    }
}
