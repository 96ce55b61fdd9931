package com.galsaza.feedback.upload.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.galsaza.api.feedback.setup.FeedbackContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app log. Every line goes to logcat; once the log file is open it is also appended to
 * <external storage>/<package>/log/app.log, the file that feedback uploads send along. The file
 * needs the storage permission, so init runs again once the splash has it.
 */
public class AppLogger {
    private static final String FILE_NAME = "app.log";
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private static File logFile;
    private static Writer writer;

    /**
     * Opens the log file for the application context that FeedbackContext holds. Without the
     * storage permission the file stays closed and lines go to logcat only.
     */
    public static void init() {
        Context context = FeedbackContext.getInstance().getContext();
        if (context != null) {
            init(context);
        }
    }

    public static synchronized void init(Context context) {
        if (writer != null) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + File.separator + "log");
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            logFile = new File(dir, FILE_NAME);
            writer = new FileWriter(logFile, true);
        } catch (IOException e) {
            Log.w("AppLogger", "log file not opened: " + e.getMessage());
            writer = null;
        }
    }

    /**
     * The log file's path, or null before a file was opened.
     */
    public static synchronized String getLogPath() {
        return logFile == null ? null : logFile.getAbsolutePath();
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    /**
     * Empties the log file and keeps it open for new lines.
     */
    public static synchronized void clear() {
        if (logFile == null) {
            return;
        }
        try {
            if (writer != null) {
                writer.close();
            }
            writer = new FileWriter(logFile, false);
        } catch (IOException e) {
            writer = null;
        }
    }

    public static synchronized void close(Context context) {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (IOException e) {
        }
        writer = null;
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(TIME_FORMAT.format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n");
            writer.flush();
        } catch (IOException e) {
            close(null);
        }
    }
}
