package com.galsaza.feedback.upload;

import android.os.Build;

import com.galsaza.app.WAApplication;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.module.upload.device.LogFile;
import com.galsaza.module.upload.file.LocalLogFiles;
import com.galsaza.service.DeviceCache;
import com.galsaza.service.DeviceManager;

import okio.Okio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gathers what a feedback report sends along: one log entry per known speaker (masters, then the
 * slaves of each) and the text of the report.
 */
public class LogFileCollector {

    /**
     * The copy of the app log taken at the last collection, which the report uploads (the live
     * log may be cleared meanwhile); null when there was no log to copy.
     */
    public static String filePath = null;

    public static List<LogFile> collectLogFiles() {
        filePath = copyAppLog();
        List<LogFile> files = new ArrayList<>();
        List<DeviceItem> masters = DeviceManager.getInstance().getDevices();
        for (DeviceItem master : masters) {
            // A group's slave is found too, but is listed once, under its master.
            if ("slave".equals(master.slaveType)) continue;
            files.add(new LogFile(master, true, null, null));
            for (DeviceItem slave : DeviceCache.getInstance().getSlaves(master.uuid)) {
                files.add(new LogFile(slave, false, master.uuid, master.ip));
            }
        }
        return files;
    }

    /**
     * The report as plain text: what the user wrote, then the app, phone and speaker details.
     */
    public static String buildEmailMessage(FeedbackTicket ticket) {
        StringBuilder sb = new StringBuilder();
        append(sb, "Category", ticket.category != null ? ticket.category : ticket.feedbackType);
        append(sb, "Subject", ticket.subject);
        append(sb, "Summary", ticket.summary);
        append(sb, "Issue type", ticket.issueType);
        append(sb, "Name", ticket.name);
        append(sb, "Email", ticket.email);
        append(sb, "Description", ticket.description);
        append(sb, "Details", ticket.details);
        append(sb, "App", ticket.appName);
        append(sb, "App version", WAApplication.instance.getAppVersionName());
        append(sb, "Android", Build.VERSION.RELEASE + " (" + Build.MANUFACTURER + " " + Build.MODEL + ")");
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device != null) {
            append(sb, "Speaker", device.getAliasOrName() + " " + device.uuid + " " + device.ip);
        }
        append(sb, "Speaker id", ticket.deviceId);
        return sb.toString();
    }

    private static String copyAppLog() {
        String logPath = AppLogger.getLogPath();
        if (logPath == null || !new File(logPath).exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(logPath);
            try {
                byte[] log = Okio.buffer(Okio.source(in)).readByteArray();
                return LocalLogFiles.save("app-" + System.currentTimeMillis() + ".log", log).getAbsolutePath();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static void append(StringBuilder sb, String label, String value) {
        if (value != null && value.length() > 0) {
            sb.append(label).append(": ").append(value).append("\n");
        }
    }
}
