package com.galsaza.service;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The device-service thread: the speaker requests that block (UPnP actions, description reads)
 * run on it, one after another, off the main thread.
 */
public class ServiceLauncher {
    private static ExecutorService executor;

    public static synchronized void start(Context context) {
        if (executor == null) executor = Executors.newSingleThreadExecutor();
    }

    public static synchronized void stop(Context context) {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** Runs the task on the device-service thread, starting the thread if it is not running. */
    public static synchronized void execute(Runnable task) {
        if (executor == null) executor = Executors.newSingleThreadExecutor();
        executor.execute(task);
    }
}
