/*
 * Sends a stop command to a device's HTTP API on a background thread and throws the reply away.
 * sendStop creates and starts the thread, and run issues a single GET to /httpapi.asp with the
 * command EasyLinkResponseStop. If anything in that attempt throws, it waits three seconds and
 * tries exactly once more. No result or error ever reaches the caller: the first failure only
 * prints a stack trace, and the retry's failure is silent.
 */
package com.galsaza.easylink;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class EasyLinkStopThread extends Thread {
    String host;

    /**
     * Returns as soon as the thread starts; the caller never learns whether the device answered.
     */
    public static void sendStop(String host) {
        new EasyLinkStopThread(host).start();
    }

    public EasyLinkStopThread(String host) {
        this.host = host;
    }

    public void run() {
        // Does nothing here, because Thread.run only calls a Runnable target and this thread was
        // created without one.
        super.run();
        sendStopRequest(this.host);
    }

    private void sendStopRequest(String host) {
        // A null host sends nothing.
        if (host != null) {
            HttpURLConnection conn = null;
            String query = "EasyLinkResponseStop";
            String urlStr = "http://" + host + "/httpapi.asp?command=" + query;
            try {// 第一次尝试
                URL url = new URL(urlStr);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // The 3000 ms limit applies to establishing the connection only.
                conn.setConnectTimeout(3000);
                conn.connect();
                InputStream in = conn.getInputStream();
                byte[] data = new byte[100];
                // Reads at most 100 bytes in one call so the request is carried through to a
                // reply; the bytes are not used.
                in.read(data);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (conn != null)
                    try {
                        conn.disconnect();
                    } catch (Exception e2) {
                    }
                try {
                    // Pauses three seconds before the single retry; an interrupt only prints and
                    // the retry still runs.
                    Thread.sleep(3000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                // 第二次尝试
                HttpURLConnection retryConn = null;
                // The retry repeats the same GET, and its exceptions are swallowed; there is no
                // third attempt.
                try {
                    URL url = new URL(urlStr);
                    retryConn = (HttpURLConnection) url.openConnection();
                    retryConn.setRequestMethod("GET");
                    retryConn.setConnectTimeout(3000);
                    retryConn.connect();
                    InputStream in = retryConn.getInputStream();
                    byte[] data = new byte[100];
                    in.read(data);
                    in.close();
                } catch (Exception e2) {

                }
                if (retryConn != null)
                    try {
                        retryConn.disconnect();
                    } catch (Exception e1) {

                    }
            } finally {
                // Runs after a successful first attempt and after the retry path, releasing the
                // first connection in both cases.
                if (conn != null)
                    try {
                        conn.disconnect();
                    } catch (Exception e2) {
                    }
            }
        }
    }
}
