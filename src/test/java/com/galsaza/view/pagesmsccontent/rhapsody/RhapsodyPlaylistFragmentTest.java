/*
 * Tests that drive the app's Napster playlist screens through an AppDriver and check both what the
 * screen shows and what StandIns records for the speaker and for napster. openNapster goes from
 * the main screen through the account page and Music services to the member's playlists, and each
 * test starts from there. StandIns.start runs once for the class. After each test the driver is
 * ended, the speakers are restored and "Road Trip" is added back with its three tracks, because
 * the second test removes one of them and then deletes that playlist.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.custom.ihome.account.PlayViewFragmentTest;
import com.galsaza.start.AppDriver;
import com.galsaza.start.StandIns;
import com.galsaza.view.pagesmsccontent.MusicServicesActivity;
import com.pulltorefresh.library.view.PTRListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.Speaker;

@RunWith(RobolectricTestRunner.class)
public class RhapsodyPlaylistFragmentTest {
    /**
     * Set by openNapster, so it stays null when a test fails before that call, which is why
     * restore checks it.
     */
    private AppDriver driver;
    private Speaker speaker;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @After
    public void restore() {
        if (driver != null) driver.end();
        StandIns.restoreSpeakers();
        // Puts "Road Trip" back as Tra.1, Tra.2 and Tra.3, so whichever test runs next finds three
        // tracks whatever the order.
        StandIns.napster.addPlaylist("mp.1", "Road Trip", "Tra.1", "Tra.2", "Tra.3");
    }

    /** Signed in, the main screen, the account page, Music services, Napster: the member's playlists. */
    private void openNapster() {
        driver = PlayViewFragmentTest.mainScreen();
        // The speaker the app is connected to, found by the current device's IP, so tests can read
        // its play state, track index and queue.
        speaker = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
        driver.tap("img_logo");
        driver.tap("Music services");
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MusicServicesActivity && driver.find("Napster") != null, 10));
        driver.tap("Napster");
        assertTrue(driver.waitUntil(() -> shows("Road Trip") && shows("Empty Mix"), 10));
    }

    /** Whether the screen (with the rows of its lists) shows this text. */
    private boolean shows(String text) {
        // The text is sought between double quotes, so a longer text that merely contains it does
        // not count as shown.
        return driver.screen().contains("\"" + text + "\"");
    }

    private String text(String id) {
        // Assumes the view with this id exists and is a TextView.
        return ((TextView) driver.find(id)).getText().toString();
    }

    @Test
    public void aPlaylistsTrackPlaysOnTheSpeakerAndItsPlayButtonPausesAndResumes() {
        openNapster();
        // The empty playlist shows its notice; back returns to the playlists.
        driver.tap("Empty Mix");
        assertTrue(driver.waitUntil(() -> shows("No tracks in this playlist"), 10));
        driver.back();
        driver.tap("Road Trip");
        assertTrue(driver.waitUntil(() -> shows("Slow River") && shows("Play"), 10));
        // The playlist's title also appears in capitals.
        assertTrue(shows("ROAD TRIP"));

        driver.tap("City Lights");
        // Tapping the second of three rows queues all three and starts at index 1 (counted from
        // zero).
        assertTrue(driver.waitUntil(() -> speaker.getPlayState().equals("play") && speaker.getTrackIndex() == 1
                && speaker.getQueue().size() == 3, 10));
        assertTrue(driver.waitUntil(() -> text("vsong_singer").equals("City Lights - The Standins"), 10));
        // The same button pauses the speaker and, when tapped again, resumes it.
        driver.tap("vplay");
        assertTrue(driver.waitUntil(() -> speaker.getPlayState().equals("pause"), 10));
        driver.tap("vplay");
        assertTrue(driver.waitUntil(() -> speaker.getPlayState().equals("play"), 10));
    }

    @Test
    public void aTrackIsRemovedFromThePlaylistAndTheDeletedPlaylistLeavesTheList() {
        openNapster();
        driver.tap("Road Trip");
        assertTrue(driver.waitUntil(() -> shows("Slow River"), 10));
        // the row's "more" button (the third track's)
        ListView list = ((PTRListView) driver.find("vlist")).getRefreshableView();
        // Position 2 of the wrapped adapter is the third track. The pull-to-refresh list adds
        // header views, so it is not counted in the list's own adapter, and the row is built fresh
        // rather than taken from the views on screen.
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(2, null, list);
        row.findViewById(com.galsaza.cavalier.R.id.vtrack_more).performClick();
        driver.tap("Remove from this playlist");
        assertTrue(driver.waitUntil(() -> driver.screen().contains("~~ Slow River removed from playlists"), 10));
        assertTrue(driver.waitUntil(() -> !shows("Slow River"), 10));
        // The removed row was the third, so Tra.3 is gone from the stored playlist and Tra.1 and
        // Tra.2 remain.
        assertEquals(Arrays.asList("Tra.1", "Tra.2"), StandIns.napster.playlists().get("Road Trip"));

        driver.tap("voption");
        driver.tap("Delete playlist");
        assertTrue(driver.waitUntil(() -> shows("Are you sure you want to delete this playlist?"), 10));
        driver.tap("dlg_confirm_ok");
        // After confirming, the screen returns to the playlists, where only Empty Mix is left.
        assertTrue(driver.waitUntil(() -> shows("Empty Mix") && !shows("Road Trip"), 10));
        assertTrue(!StandIns.napster.playlists().containsKey("Road Trip"));
    }
}
