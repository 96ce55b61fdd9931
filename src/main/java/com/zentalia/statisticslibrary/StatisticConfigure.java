/*
 * Talks to the statistics service for the app. init keeps the Application, makes the
 * StatisticModel and registers the install at once. reGetAwsMsg repeats that registration and
 * stores the returned event-stream settings with ToolUtils. beginUpload asks for an upload place
 * for a log and puts the file there. Both calls need init first, since they check model and read
 * application, and both build their requests from the stored install id and the project name.
 */
package com.zentalia.statisticslibrary;

import android.app.Application;
import android.os.Build;

import com.galsaza.feedback.upload.log.AppLogger;
import com.google.gson.Gson;
import com.zentalia.statisticslibrary.bean.DeviceBackData;
import com.zentalia.statisticslibrary.bean.InitDeviceBean;
import com.zentalia.statisticslibrary.bean.UpLoadMessage;
import com.zentalia.statisticslibrary.model.OnGetUpLoadMessageListener;
import com.zentalia.statisticslibrary.model.OnUpDeviceListener;
import com.zentalia.statisticslibrary.model.OnUpLoadLogListener;
import com.zentalia.statisticslibrary.model.StatisticModel;
import com.zentalia.statisticslibrary.utils.Constants;
import com.zentalia.statisticslibrary.utils.ToolUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Entry point of the statistics library: registers the app install with the statistics service
 * (which answers with the event-stream settings) and uploads feedback logs to it.
 */
public class StatisticConfigure {
    /**
     * Sent as the library's version in every registration.
     */
    private static final String SDK_VERSION = "1";

    private static Application application;
    private static StatisticModel model;

    public static void init(Application app) {
        application = app;
        model = new StatisticModel(app);
        reGetAwsMsg(null);
    }

    /**
     * Registers the install again and stores the event-stream settings it gets back; the listener
     * may be null.
     */
    public static void reGetAwsMsg(final OnUpDeviceListener listener) {
        // Before init there is nothing to call, and the listener is not told.
        if (model == null) {
            return;
        }
        String uuid = ToolUtils.getUuid(application);
        InitDeviceBean bean = new InitDeviceBean(Constants.OSTYPE, appVersion(), project(), Build.VERSION.RELEASE,
                Build.MODEL, uuid, Constants.FORMATVERSION, SDK_VERSION);
        model.initDevice(project(), new Gson().toJson(bean), uuid, new OnUpDeviceListener() {
            @Override
            public void onSuccess(DeviceBackData data) {
                // Settings are saved only when the whole api.data path is present; otherwise the
                // stored settings stay as they were.
                if (data != null && data.getApi() != null && data.getApi().getData() != null) {
                    ToolUtils.saveAwsMsg(application, data.getApi().getData());
                }
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onError(String message) {
                AppLogger.debug("STATISTIC", "device registration failed: " + message);
                if (listener != null) {
                    listener.onError(message);
                }
            }
        });
    }

    /**
     * Asks the service for an upload place with the given report fields, puts the file named by
     * the FILE_PATH entry there, and reports the confirmation ID.
     */
    public static void beginUpload(Map<String, String> params, final OnUpLoadLogListener listener) {
        // Before init, the failure goes straight to the listener.
        if (model == null) {
            listener.onFaile(new Exception("statistics not initialised"));
            return;
        }
        final String filePath = params.get(Constants.FILE_PATH);
        JSONObject body = new JSONObject();
        try {
            // Every entry but the file path goes into the JSON body: with FILE_PATH "/logs/a.zip"
            // and "desc" "crash", the body is {"desc":"crash"}.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!Constants.FILE_PATH.equals(entry.getKey())) {
                    body.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            listener.onFaile(e);
            return;
        }
        // A caller's "uuid" or "project" entry wins over the stored install id and the
        // package-derived project, and it also stays in the body.
        String uuid = params.get("uuid") != null ? params.get("uuid") : ToolUtils.getUuid(application);
        String project = params.get("project") != null ? params.get("project") : project();
        model.getUpMessage(project, body.toString(), uuid, new OnGetUpLoadMessageListener() {
            @Override
            public void onSuccess(UpLoadMessage message) {
                try {
                    // A missing path or file skips the put, yet the confirmation ID is still
                    // reported.
                    if (filePath != null && new File(filePath).exists()) {
                        putFile(message.getUrl(), new File(filePath));
                    }
                    // Reached only after putFile returns, so a refused upload goes to onFaile
                    // instead.
                    listener.onSuccess(message.getConfirmationID());
                } catch (Exception e) {
                    listener.onFaile(e);
                }
            }

            @Override
            public void onFaile(Exception exception) {
                listener.onFaile(exception);
            }
        });
    }

    // Runs on the HTTP client's callback thread, so a blocking call is fine here.
    private static void putFile(String url, File file) throws Exception {
        Request request = new Request.Builder().url(url)
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
        Response response = new OkHttpClient().newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new Exception("log upload failed: " + response.code());
            }
        } finally {
            // Closed in finally so the response is released whether or not the status check
            // throws.
            response.close();
        }
    }

    private static String project() {
        // Takes the last segment of the package name: "com.example.player" gives "player". A name
        // with no dot gives itself, since lastIndexOf returns -1 and the substring starts at 0.
        String name = application.getPackageName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static String appVersion() {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // An unreadable package info gives an empty version.
            return "";
        }
    }
}
