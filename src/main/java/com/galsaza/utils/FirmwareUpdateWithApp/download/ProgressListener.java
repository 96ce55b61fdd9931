package com.galsaza.utils.FirmwareUpdateWithApp.download;

/**
 * Follows a FileDownloader: the bytes downloaded so far, then the end of the download (with the
 * download type and the speaker's address the caller passed in).
 */
public interface ProgressListener {
    void onProgress(int downloaded);

    void onComplete(String downloadType, String deviceIp);
}
