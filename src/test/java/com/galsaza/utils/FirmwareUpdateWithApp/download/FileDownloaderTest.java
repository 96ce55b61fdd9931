/*
 * Checks that the firmware downloader's constructor throws a RuntimeException, rather than
 * returning, when a download cannot begin or the server answers with an error.
 */
package com.galsaza.utils.FirmwareUpdateWithApp.download;

import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    @Test
    public void aDownloadThatCannotStartFailsAfterItsRetries() {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(context.getCacheDir(), "firmware");
        // The address carries no scheme, so no connection attempt can succeed.
        assertThrows(RuntimeException.class, () -> new FileDownloader(context, "no-such-address/firmware.bin", folder, 1));
    }

    @Test
    public void aServerErrorFailsTheDownloadInsteadOfDownloadingNothing() throws Exception {
        // Port 0 binds a free loopback port, and every path gets 404 with no body (length -1), so
        // a downloader that ignored the status would end up with an empty file.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            File folder = new File(context.getCacheDir(), "firmware");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/firmware.bin";
            assertThrows(RuntimeException.class, () -> new FileDownloader(context, url, folder, 1));
        } finally {
            server.stop(0);
        }
    }
}
