/*
 * Callbacks through which FirmwareUpdater reports an update's start, progress, stalls, timeout,
 * failure and completion.
 */
package com.galsaza.firmware;

public interface FirmwareListener {
    void onStarted();

    void onStatusChanged(UpdateStatus us, String text);

    void onFailed();

    void onStalled(UpdateStatus us, String text);

    void onTimeout();

    void onUnknownStatus();

    void onCompleted();
}
