package com.galsaza.module.upload.report;

import com.galsaza.feedback.ticket.ZendeskClient;
import com.galsaza.feedback.upload.FeedbackTicket;
import com.galsaza.feedback.upload.LogFileCollector;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.module.upload.device.DeviceLogClient;
import com.galsaza.module.upload.file.LocalLogFiles;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * Sends a feedback report as a helpdesk ticket, with the app log and the speaker logs uploaded
 * before as attachments, and removes the local log copies.
 */
public class LogCleaner {

    /**
     * Uploads the copy of the app log taken with the speaker logs, then creates the ticket. The
     * callback's response text is the new ticket's id, which the screens show as the
     * confirmation ID.
     */
    public static void upload(final FeedbackTicket ticket, final NoOpCallback callback) {
        String logPath = LogFileCollector.filePath;
        final File appLog = logPath == null ? null : new File(logPath);
        if (appLog == null || !appLog.exists() || appLog.length() == 0) {
            createTicket(ticket, callback);
            return;
        }
        ZendeskClient.uploadAttachment("app-" + ticket.appName + ".log", appLog, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 result) {
                String token = DeviceLogClient.parseToken(result);
                if (token != null) {
                    DeviceLogClient.addToken(token);
                }
                createTicket(ticket, callback);
            }

            @Override
            public void onError(Exception error) {
                // The report goes out without the app log rather than not at all.
                AppLogger.log("FEEDBACK", "app log upload failed: " + error.getMessage());
                createTicket(ticket, callback);
            }
        });
    }

    /**
     * Deletes the downloaded speaker logs and forgets their uploads.
     */
    public static void clean() {
        LocalLogFiles.clear();
        DeviceLogClient.takeTokens();
    }

    private static void createTicket(FeedbackTicket ticket, final NoOpCallback callback) {
        String body;
        try {
            body = buildTicketJson(ticket, DeviceLogClient.takeTokens());
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        ZendeskClient.createTicket(body, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 result) {
                try {
                    result.text = String.valueOf(new JSONObject(result.text).getJSONObject("ticket").get("id"));
                } catch (Exception e) {
                    callback.onError(new Exception("unexpected helpdesk reply: " + result.text));
                    return;
                }
                LocalLogFiles.clear();
                callback.onSuccess(result);
            }

            @Override
            public void onError(Exception error) {
                callback.onError(error);
            }
        });
    }

    private static String buildTicketJson(FeedbackTicket ticket, List<String> tokens) throws Exception {
        JSONObject comment = new JSONObject();
        comment.put("body", LogFileCollector.buildEmailMessage(ticket));
        JSONArray uploads = new JSONArray();
        for (String token : tokens) {
            uploads.put(token);
        }
        comment.put("uploads", uploads);
        JSONObject requester = new JSONObject();
        requester.put("name", ticket.name == null || ticket.name.length() == 0 ? ticket.email : ticket.name);
        requester.put("email", ticket.email);
        JSONObject t = new JSONObject();
        t.put("subject", ticket.summary != null && ticket.summary.length() > 0 ? ticket.summary : ticket.subject);
        t.put("comment", comment);
        t.put("requester", requester);
        JSONObject json = new JSONObject();
        json.put("ticket", t);
        return json.toString();
    }
}
