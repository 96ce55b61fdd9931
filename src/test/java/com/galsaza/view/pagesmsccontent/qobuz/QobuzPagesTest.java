/*
 * Exercises the Qobuz pages end to end against StandIns.qobuz: sign-in, streaming quality, search,
 * track menus, playlists, purchases and paged results. openQobuz signs into the app and taps
 * through to the Qobuz item. Most tests then sign in to Qobuz only if the login form appears
 * within 3 seconds, since a login saved in QobuzStore can skip it. rows, tapResult and trackMenu
 * build each result row from the list's adapter rather than reading the screen, so rows below the
 * fold are included and titles shown elsewhere are ignored. Shared settings that a test changes,
 * such as the streaming quality, the page-size system property and
 * PurchasesFragment.selectedItems, are put back in finally blocks, and @After resets qobuz and the
 * speakers.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.galsaza.app.WAApplication;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.cloud.PrefsStore;
import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.model.alarm.AccountInfo;
import com.galsaza.start.AppDriver;
import com.galsaza.start.StandIns;
import com.galsaza.storage.QobuzStore;
import com.galsaza.view.pagesmsccontent.MusicServicesActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.Speaker;

@RunWith(RobolectricTestRunner.class)
public class QobuzPagesTest {
    private AppDriver driver;
    /**
     * Holds every screen dump read by toasted; a new test instance per test means it starts empty
     * each time.
     */
    private final StringBuilder screens = new StringBuilder();

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @After
    public void end() {
        if (driver != null) driver.end();
        StandIns.qobuz.restore();
        StandIns.restoreSpeakers();
    }

    /** Signed in to the app, from the main screen's logo to the music-services page and its "Qobuz" item. */
    private void openQobuz() {
        Credentials saved = new Credentials();
        saved.setApiKey("key-1");
        PrefsStore.saveUserInfo(WAApplication.instance, saved);
        driver = new AppDriver().launch();
        assertTrue(driver.waitUntil(() -> driver.current() instanceof IHOMEMainActivity && driver.find("img_logo") != null, 20));
        driver.tap("img_logo");
        driver.tap("Music services");
        // The wait covers both the page switch and the Qobuz item being listed, since the tap on
        // Qobuz comes next.
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MusicServicesActivity && driver.find("Qobuz") != null, 10));
        driver.tap("Qobuz");
    }

    private boolean toasted(String text) {
        // A toast counts only as a whole "~~ text" line in any screen dump seen during the test,
        // so a toast that has gone still matches.
        return driver.waitUntil(() -> screens.append(driver.screen()).indexOf("~~ " + text + "\n") >= 0, 10);
    }

    private void signIn() {
        driver.type("veditname", "qobuzfan");
        driver.type("veditpwd", "hires123");
        driver.tap("vconfirm");
        // vstreaming appears only once the sign-in succeeds, so it serves as the signed-in marker.
        assertTrue(driver.waitUntil(() -> driver.find("vstreaming") != null, 10));
    }

    @Test
    public void signInChecksTheFieldsAndTheReplacementsAnswer() {
        openQobuz();
        assertTrue(driver.waitUntil(() -> driver.find("veditname") != null, 10));
        // With both fields empty only the user name is reported; the password is reported once the
        // name is filled, and a wrong password reaches the service and fails.
        driver.tap("vconfirm");
        assertTrue(toasted("Please enter your user name."));
        driver.type("veditname", "qobuzfan");
        driver.tap("vconfirm");
        assertTrue(toasted("Please enter your password."));
        driver.type("veditpwd", "wrong");
        driver.tap("vconfirm");
        assertTrue(toasted("Sign-in failed"));
        signIn();
        AccountInfo account = QobuzStore.getInstance().loadLogin();
        // A successful sign-in leaves a non-empty authToken in QobuzStore's saved login.
        assertTrue(account.authToken.length() > 0);
        // signed out of the service (token dropped), the page asks again with the fields filled
        account.authToken = "";
        QobuzStore.getInstance().saveLogin(account);
        // Relaunching makes the app read the edited login again. With an empty token the Qobuz
        // page shows the form, filled from the saved name and password.
        driver.relaunch();
        assertTrue(driver.waitUntil(() -> driver.current() instanceof IHOMEMainActivity && driver.find("img_logo") != null, 20));
        driver.tap("img_logo");
        driver.tap("Music services");
        driver.tap("Qobuz");
        assertTrue(driver.waitUntil(() -> driver.find("veditname") != null, 10));
        assertEquals("qobuzfan", ((EditText) driver.find("veditname")).getText().toString());
        assertEquals("hires123", ((EditText) driver.find("veditpwd")).getText().toString());
    }

    @Test
    public void streamingQualityTakesTheLowerRowsOnly() {
        // Quality 2 is set before launch so the page opens on it; finally sets it back for later
        // tests.
        QobuzStore.getInstance().setStreamingQuality(2);
        try {
            openQobuz();
            if (driver.waitUntil(() -> driver.find("veditname") != null, 3)) signIn();
            driver.tap("vstreaming");
            assertTrue(driver.waitUntil(() -> driver.find("MP3 320 kbps") != null, 10));
            // Stored quality 2 shows as the CD row checked. Tapping the MP3 row stores 1, while
            // tapping Hi-Res changes neither the check mark nor the stored value.
            assertTrue(checked("CD 16 bits / 44.1 kHz"));
            driver.tap("MP3 320 kbps");
            assertTrue(driver.waitUntil(() -> checked("MP3 320 kbps") && !checked("CD 16 bits / 44.1 kHz"), 10));
            assertEquals(1, QobuzStore.getInstance().getStreamingQuality());
            driver.tap("Hi-Res 24 bits / up to 192 kHz");
            driver.waitFor(0.5);
            assertTrue(checked("MP3 320 kbps"));
            assertEquals(1, QobuzStore.getInstance().getStreamingQuality());
            // the next play asks the speaker for MP3 320 (format 5)
            driver.back();
            driver.tap("vsearch");
            assertTrue(driver.waitUntil(() -> driver.find("vsearch_box") != null, 10));
            driver.tap("vsearch_box");
            driver.type("dlg_search_input", "light");
            driver.tap("dlg_search_go");
            assertTrue(driver.waitUntil(() -> rows().contains("Playlists|"), 10));
            Speaker speaker = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
            tapResult("Blue Hour");
            // The URL's format_id=5 is the request that stored quality 1 produces, and Blue Hour
            // is served as file 1002.
            assertTrue(driver.waitUntil(() -> speaker.getCurrentTrack() != null
                    && speaker.getCurrentTrack().url.endsWith("/file/1002?format_id=5"), 10));
        } finally {
            QobuzStore.getInstance().setStreamingQuality(2);
        }
    }

    /** Signed in to Qobuz, the search page with the results for this keyword. */
    private void search(String keyword) {
        openQobuz();
        if (driver.waitUntil(() -> driver.find("veditname") != null, 3)) signIn();
        driver.tap("vsearch");
        assertTrue(driver.waitUntil(() -> driver.find("vsearch_box") != null, 10));
        driver.tap("vsearch_box");
        driver.type("dlg_search_input", keyword);
        driver.tap("dlg_search_go");
    }

    /** The texts of the search results' rows (vtxt1 of each), in order. */
    private String rows() {
        // PTRListView wraps a ListView, which getRefreshableView returns. Each row is built anew
        // with getView(i, null, list), so rows off screen are read too. Rows without vtxt1 are
        // skipped, and each text is followed by '|', giving for example "albums|Morning
        // Light|...|See all albums|".
        android.widget.ListView list = ((com.pulltorefresh.library.view.PTRListView) driver.find("vlist")).getRefreshableView();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View text = row.findViewById(com.galsaza.cavalier.R.id.vtxt1);
            if (text != null) out.append(((android.widget.TextView) text).getText()).append('|');
        }
        return out.toString();
    }

    @Test
    public void searchListsThreeOfEachKindAndSaysWhenNothingIsFound() {
        search("light");
        assertTrue(driver.waitUntil(() -> rows().contains("Playlists|"), 10));
        // Each kind shows a header row, three results and a "See all" row; the last kind,
        // Playlists, has no "See all" row here.
        assertEquals("albums|Morning Light|Light Years|Northern Lights|See all albums|"
                + "tracks|First Light|Blue Hour|Light Years|See all tracks|"
                + "Artists|Nora Light|Lightfoot Trio|Light Orchestra|See all artists|"
                + "Playlists|Light Jazz|Daylight Mix|Lights Out|", rows());
        driver.tap("vsearch_box");
        driver.type("dlg_search_input", "zzzz");
        driver.tap("dlg_search_go");
        assertTrue(driver.waitUntil(() -> driver.find("No results for \"zzzz\"") != null, 10));
    }

    @Test
    public void aFoundTrackPlaysOnTheSpeakerThenTheNextResult() {
        search("light");
        assertTrue(driver.waitUntil(() -> rows().contains("Playlists|"), 10));
        Speaker speaker = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
        tapResult("First Light");
        assertTrue(driver.waitUntil(() -> speaker.getCurrentTrack() != null && speaker.getCurrentTrack().url.contains("/file/1001?")
                && "play".equals(speaker.getPlayState()), 10));
        assertTrue(driver.waitUntil(() -> driver.find("First Light - Nora Light") != null, 10));
        // The next command goes straight to the speaker, and the app must follow it to Blue Hour,
        // file 1002.
        speaker.command("setPlayerCmd:next");
        assertTrue(driver.waitUntil(() -> speaker.getCurrentTrack().url.contains("/file/1002?"), 10));
        assertEquals("Blue Hour", speaker.getCurrentTrack().title);

        // Play next: not the playing song again; another one follows it
        assertTrue(driver.waitUntil(() -> driver.find("Blue Hour - Nora Light") != null, 10));
        trackMenu("Blue Hour");
        driver.tap("Play next");
        // Play next on the track that is already playing is refused with a toast; on another track
        // it is queued.
        assertTrue(toasted("This song is already playing."));
        trackMenu("First Light");
        driver.tap("Play next");
        assertTrue(toasted("Added to the queue."));
        // it leaves its place and joins at the end
        assertTrue(driver.waitUntil(() -> speaker.getQueue().get(0).title.equals("Blue Hour")
                && speaker.getQueue().get(speaker.getQueue().size() - 1).title.equals("First Light"), 10));
    }

    /** Taps the result row with this title inside the results list (the full player may show the same title). */
    private void tapResult(String title) {
        android.widget.ListView list = ((com.pulltorefresh.library.view.PTRListView) driver.find("vlist")).getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View text = row.findViewById(com.galsaza.cavalier.R.id.vtxt1);
            // contentEquals compares with the row's CharSequence. The first match is clicked,
            // followed by a half-second pause, and no match fails the test.
            if (text != null && title.contentEquals(((android.widget.TextView) text).getText())) {
                row.performClick();
                driver.waitFor(0.5);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Whether the quality row with this text shows its check mark. */
    private boolean checked(String text) {
        // The check mark, vicon, sits in the same parent view as the row's text.
        View row = (View) driver.find(text).getParent();
        return row.findViewById(com.galsaza.cavalier.R.id.vicon).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aPlaylistPageShowsItsOwnerTracksLengthAndPrivacyAndPlays() {
        openQobuz();
        if (driver.waitUntil(() -> driver.find("veditname") != null, 3)) signIn();
        assertTrue(driver.waitUntil(() -> driver.find("Light Jazz") != null, 10));
        driver.tap("Light Jazz");
        assertTrue(driver.waitUntil(() -> driver.find("vplay") != null && driver.find("Light Years") != null, 10));
        // Each expected text is also the failure message, so a missing one is named; "7:37" is the
        // playlist's total length over its 2 tracks.
        for (String text : new String[]{"By qobuzfan", "2 tracks", "7:37", "Public", "First Light"}) {
            assertTrue(text, driver.find(text) != null);
        }
        Speaker speaker = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
        driver.tap("vplay");
        // vplay puts both playlist tracks on the speaker and starts from the first, file 1001.
        assertTrue(driver.waitUntil(() -> speaker.getCurrentTrack() != null && speaker.getCurrentTrack().url.contains("/file/1001?")
                && speaker.getQueue().size() == 2, 10));
        // the page's menu reads the playlist's first cover
        driver.tap("vimgmore");
        assertTrue(driver.waitUntil(() -> driver.find("Rename") != null, 10));
        // a privacy change keeps the new name, and a second rename keeps the new privacy
        driver.tap("Rename");
        driver.type("dlg_playlist_input", "Jazz Evening");
        driver.tap("dlg_playlist_ok");
        assertTrue(driver.waitUntil(() -> driver.find("Jazz Evening") != null, 10));
        driver.tap("vimgmore");
        driver.tap("Change privacy");
        driver.tap("Private");
        assertTrue(driver.waitUntil(() -> driver.find("Private") != null && driver.find("Jazz Evening") != null, 10));
        // Besides the page, the service itself must list the renamed playlist after the privacy
        // change.
        assertTrue(StandIns.qobuz.playlistNames("qobuzfan").contains("Jazz Evening"));
        driver.tap("vimgmore");
        driver.tap("Rename");
        driver.type("dlg_playlist_input", "Jazz Night");
        driver.tap("dlg_playlist_ok");
        assertTrue(driver.waitUntil(() -> driver.find("Jazz Night") != null, 10));
        // After the second rename the page still shows Private, so a rename keeps the privacy set
        // before it.
        assertTrue(driver.find("Private") != null);
    }

    /** Opens the menu of the found track (a row with a more button) with this title, inside the results list. */
    private void trackMenu(String title) {
        android.widget.ListView list = ((com.pulltorefresh.library.view.PTRListView) driver.find("vlist")).getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View text = row.findViewById(com.galsaza.cavalier.R.id.vtxt1);
            View more = row.findViewById(com.galsaza.cavalier.R.id.vmore);
            // Rows without a vmore button are passed over, so among rows with the same title the
            // first one that has vmore is opened.
            if (more != null && title.contentEquals(((android.widget.TextView) text).getText())) {
                more.performClick();
                // The menu counts as open once its "See album" item appears.
                assertTrue(driver.waitUntil(() -> driver.find("See album") != null, 10));
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void theTrackMenuAddsToFavoritesAndOpensTheArtistsPage() {
        search("light");
        assertTrue(driver.waitUntil(() -> rows().contains("Playlists|"), 10));
        trackMenu("Light Years");
        driver.tap("Add to favorites");
        assertTrue(toasted("Light Years added to favorites"));
        trackMenu("Light Years");
        // Reopening the menu shows "Delete from favorites", so the menu reflects the favorite just
        // added.
        assertTrue(driver.find("Delete from favorites") != null);
        driver.tap("See artist");
        // The artist page must show vtitle and the artist, with no search box, so the results page
        // is really gone; back must return to it.
        assertTrue(driver.waitUntil(() -> driver.find("vtitle") != null && driver.find("Lightfoot Trio") != null
                && driver.find("vsearch_box") == null, 10));
        driver.back();
        assertTrue(driver.waitUntil(() -> driver.find("vsearch_box") != null, 10));
        trackMenu("Light Years");
        // Removes the favorite added above, through the same menu.
        driver.tap("Delete from favorites");
    }

    @Test
    public void addToPlaylistAddsTheTrackToThePickedPlaylist() {
        search("light");
        assertTrue(driver.waitUntil(() -> rows().contains("Playlists|"), 10));
        trackMenu("Light Years");
        driver.tap("Add to playlist");
        // Add to playlist opens TabQobuzMgtActivity with the user's playlists, and tapping one
        // adds the track and shows a toast.
        assertTrue(driver.waitUntil(() -> driver.current() instanceof TabQobuzMgtActivity && driver.find("Late Light") != null, 10));
        driver.tap("Late Light");
        assertTrue(toasted("Light Years added to Late Light"));
    }

    @Test
    public void purchasesFilterByGenreAndPlay() {
        try {
            openQobuz();
            if (driver.waitUntil(() -> driver.find("veditname") != null, 3)) signIn();
            driver.tap("vpurchases");
            assertTrue(driver.waitUntil(() -> driver.find("Morning Light") != null, 10));
            // radio_two widens the list to show both Aurora and Candlelight Waltz.
            driver.tap("radio_two");
            assertTrue(driver.waitUntil(() -> driver.find("Aurora") != null && driver.find("Candlelight Waltz") != null, 10));
            driver.tap("vimgmore");
            assertTrue(driver.waitUntil(() -> driver.current() instanceof QobuzGenresActivity && driver.find("Jazz") != null, 10));
            driver.tap("Jazz");
            driver.back();
            assertTrue(driver.waitUntil(() -> driver.find("No tracks available in your library") != null, 10));
            // Picking Jazz leaves no matching tracks and the empty message, while vgenre_count
            // reads 1 for the one chosen genre.
            assertEquals("1", ((android.widget.TextView) driver.find("vgenre_count")).getText().toString());
            driver.tap("vimgmore");
            assertTrue(driver.waitUntil(() -> driver.current() instanceof QobuzGenresActivity && driver.find("Pop") != null, 10));
            driver.tap("Pop");
            driver.back();
            assertTrue(driver.waitUntil(() -> driver.find("Candlelight Waltz") != null && driver.find("Aurora") == null, 10));
            assertTrue(driver.find("No tracks available in your library") == null);
            // the first row shown is the second purchase: the speaker plays that one
            Speaker speaker = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
            // vmore plays the first row shown, which after the Pop filter is the second purchase,
            // file 1005.
            driver.tap("vmore");
            assertTrue(driver.waitUntil(() -> speaker.getCurrentTrack() != null && speaker.getCurrentTrack().url.contains("/file/1005?"), 10));
        } finally {
            // selectedItems is static, so the genres picked here are cleared even when an
            // assertion fails.
            com.galsaza.view.pagesmsccontent.qobuz.purchases.PurchasesFragment.selectedItems.clear();
        }
    }

    @Test
    public void seeAllTracksListsEveryFoundTrackAndPlaysFromTheFirst() {
        search("light");
        assertTrue(driver.waitUntil(() -> rows().contains("Playlists|"), 10));
        // the service answers pages of 4: a pull at the end loads the next
        System.setProperty("standin.qobuz.pagesize", "4");
        try {
            tapResult("See all tracks");
            assertTrue(driver.waitUntil(() -> driver.find("LIGHT") != null && rows().contains("Aurora|"), 10));
            // With a page size of 4 the first load shows four tracks, and pulling the list loads
            // the remaining two.
            assertEquals("First Light|Blue Hour|Light Years|Aurora|", rows());
            driver.pull("vlist");
            assertTrue(driver.waitUntil(() -> rows().contains("Lights Out|"), 10));
        } finally {
            // The property is cleared in finally, so later tests get the service's normal page
            // size even if a wait fails.
            System.clearProperty("standin.qobuz.pagesize");
        }
        assertEquals("First Light|Blue Hour|Light Years|Aurora|Candlelight Waltz|Lights Out|", rows());
        Speaker speaker = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
        tapResult("Lights Out");
        // Tapping the sixth row plays file 1006 with all six found tracks in the speaker's queue.
        assertTrue(driver.waitUntil(() -> speaker.getCurrentTrack() != null && speaker.getCurrentTrack().url.contains("/file/1006?")
                && speaker.getQueue().size() == 6, 10));
    }
}
