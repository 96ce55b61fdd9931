/*
 * Starts the phone's media server on a folder of default songs and finds a song through
 * MediaScanner. It then fetches part of that song over HTTP from the loopback address and compares
 * the bytes with the file on disk. Finally it checks that an item id the server does not offer
 * answers 404.
 */
package org.ixletra.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galsaza.model.AlbumInfo;
import com.galsaza.start.AppDriver;
import com.galsaza.start.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import standin.PhoneMusic;

/** The phone's media server (MediaServer): a range of a song it offers, and 404 for one it doesn't. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void servesTheRangeAskedForAndNothingForAnUnknownItem() throws Exception {
        // Wi-Fi is turned on before the server is started.
        new AppDriver().setWifi(true);
        File folder = temp.newFolder();
        PhoneMusic.writeDefaultSongs(folder);
        // Points the app's phone music at the temporary folder.
        StandIns.phoneMusic(folder);
        MediaServer.a(null);
        MediaServer.a();
        AlbumInfo song = MediaScanner.browseTracks(new TrackQuery(true, 10, 1, 0, "Guns N' Roses", true)).iterator().next();
        byte[] file = Files.readAllBytes(new File(folder, "Download/gamma-ray.mp3").toPath());

        // The play URI holds "##" where the host goes, and the test replaces it with the loopback
        // address.
        HttpURLConnection part = (HttpURLConnection) new URL(song.playUri.replace("##", "127.0.0.1")).openConnection();
        // The range is inclusive, so bytes 3 to 9 are seven bytes, which copyOfRange(file, 3, 10)
        // gives, since its end index is excluded.
        part.setRequestProperty("Range", "bytes=3-9");
        assertEquals(206, part.getResponseCode());
        // The total after the slash is the whole file's length.
        assertEquals("bytes 3-9/" + file.length, part.getHeaderField("Content-Range"));
        assertEquals("audio/mpeg", part.getContentType());
        try (InputStream in = part.getInputStream()) {
            assertArrayEquals(Arrays.copyOfRange(file, 3, 10), in.readAllBytes());
        }

        HttpURLConnection unknown = (HttpURLConnection) new URL("http://127.0.0.1:" + ServerConfig.port + "/audio-item-999").openConnection();
        assertEquals(404, unknown.getResponseCode());
    }
}
