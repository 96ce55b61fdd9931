/*
 * Checks that a list of phone songs passed to PlaylistQueueHelper.addItemsToQueue makes the
 * current speaker stream the chosen song from the phone. The songs come from MediaScanner after
 * phoneWithSongs has loaded the default library and opened the main screen. The speaker's reported
 * play state and track are then polled through the driver.
 */
package com.galsaza.custom.ihome.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.app.WAApplication;
import com.galsaza.custom.ihome.localmusic.LocalMusicSearchFragmentTest;
import com.galsaza.model.AlbumInfo;
import com.galsaza.start.AppDriver;
import com.galsaza.start.StandIns;

import org.ixletra.media.MediaScanner;
import org.ixletra.media.TrackQuery;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Speaker;

@RunWith(RobolectricTestRunner.class)
public class PlaylistQueueHelperTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void theSpeakerFetchesTheTappedSongFromThePhoneAndPlaysIt() throws Exception {
        AppDriver driver = LocalMusicSearchFragmentTest.phoneWithSongs(temp);
        // The speaker is looked up by the app's current device address, so this has to run after
        // the main screen has picked a device.
        final Speaker speaker = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
        List<AlbumInfo> songs = new ArrayList<>(MediaScanner.browseTracks(new TrackQuery(true, 10, 1, 0, "Bee Band", true)));
        // Sorting by title fixes the order as Alpha Song then Beta Tune, so the last argument 1
        // below selects Beta Tune, which the assertions expect.
        songs.sort((a, b) -> a.title.compareTo(b.title));
        try {
            PlaylistQueueHelper.addItemsToQueue(songs, org.teleal.cling.support.b.a.e.a_2.b, org.teleal.cling.support.b.a.e.a_2.b, 1);

            assertTrue(driver.waitUntil(() -> speaker.getPlayState().equals("play"), 10));
            assertEquals("Beta Tune - Bee Band", speaker.getCurrentTrack().toString());
            assertEquals("Cold Album", speaker.getCurrentTrack().album);
            // The track address points at an HTTP server on the phone itself, which shows the
            // speaker fetches the file from the phone.
            assertTrue(speaker.getCurrentTrack().url.startsWith("http://127.0.0.1:9090/audio-item-"));

            // a second list goes under the same queue name: the speaker plays it, not the first
            List<AlbumInfo> other = new ArrayList<>(MediaScanner.browseTracks(new TrackQuery(true, 10, 1, 0, "Guns N' Roses", true)));
            // This list holds only Gamma Ray, so index 0 picks it.
            PlaylistQueueHelper.addItemsToQueue(other, org.teleal.cling.support.b.a.e.a_2.b, org.teleal.cling.support.b.a.e.a_2.b, 0);
            assertTrue(driver.waitUntil(() -> speaker.getCurrentTrack().title.equals("Gamma Ray"), 10));
        } finally {
            // Resetting in finally means a failed assertion cannot leave this queue and play state
            // to later tests.
            speaker.command("restoreToDefault");
        }
    }
}
