package com.galsaza.utils.FirmwareUpdateWithApp.download;

import com.galsaza.feedback.upload.log.AppLogger;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one block of a file (thread n of a FileDownloader takes bytes (n-1)*blockSize to
 * n*blockSize-1), continuing after the bytes it already had, and reports its progress to the
 * downloader.
 */
public class DownloadThread extends Thread {
    private final FileDownloader downloader;
    private final URL url;
    private final File file;
    private final int blockSize;
    private final int threadId;
    // Bytes of this block done; -1 after a failure.
    private int downloadLength;
    private volatile boolean finished = false;

    public DownloadThread(FileDownloader downloader, URL url, File file, int blockSize, int downloadLength, int threadId) {
        this.downloader = downloader;
        this.url = url;
        this.file = file;
        this.blockSize = blockSize;
        this.downloadLength = downloadLength;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        if (downloadLength >= blockSize) {
            finished = true;
            return;
        }
        int start = blockSize * (threadId - 1) + downloadLength;
        int end = blockSize * threadId - 1;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
            // 416: the range starts at or past the end of the file, so this shorter last block is complete.
            if (conn.getResponseCode() == 416) {
                finished = true;
                return;
            }
            InputStream in = conn.getInputStream();
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            try {
                out.seek(start);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    downloadLength += n;
                    downloader.saveProgress(threadId, downloadLength);
                    downloader.addDownloaded(n);
                }
            } finally {
                out.close();
                in.close();
            }
            finished = true;
        } catch (Exception e) {
            AppLogger.log("FIRMWARE-UPDATE", "thread " + threadId + " download failed: " + e.getMessage());
            downloadLength = -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Bytes of this block done, or -1 when the thread failed and must be started again.
     */
    public int getDownloadLength() {
        return downloadLength;
    }
}
