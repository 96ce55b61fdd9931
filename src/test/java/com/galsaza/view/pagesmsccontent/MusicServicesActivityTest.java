/*
 * Exercises the music services page, its mini bar, full player and play queue against StandIns'
 * speakers. openMusicServices signs in, walks from the logo to "Music services" and records the
 * Speaker whose IP matches the app's current device. This lets assertions compare the screen with
 * that speaker's queue, track index and play state. The helpers openQueue, title, text and toasted
 * wrap navigation and view lookups, and toasted builds up every screen dump in screens, so a toast
 * that has already gone still counts. After each test the driver is ended and
 * StandIns.restoreSpeakers is called, so queue deletions, clears and reorders are not meant to
 * reach the next test.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.cloud.PrefsStore;
import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.model.AlbumInfo;
import com.galsaza.service.PlaybackService;
import com.galsaza.service.PlaylistCallbacks;
import com.galsaza.start.AppDriver;
import com.galsaza.start.StandIns;
import com.galsaza.view.pagesmsccenter.CurrPlayListDragActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.support.b.a.b.g.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Speaker;
import standin.Track;

@RunWith(RobolectricTestRunner.class)
public class MusicServicesActivityTest {
    private AppDriver driver;
    private Speaker speaker;
    /**
     * Collects every screen dump read by toasted, and JUnit 4 creates a new test instance per
     * test, so it starts empty for each test.
     */
    private final StringBuilder screens = new StringBuilder();

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @After
    public void restoreSpeakers() {
        if (driver != null) driver.end();
        StandIns.restoreSpeakers();
    }

    /** Signed in, from the main screen's logo to the account page and its "Music services" row. */
    private void openMusicServices() {
        Credentials saved = new Credentials();
        saved.setApiKey("key-1");
        PrefsStore.saveUserInfo(WAApplication.instance, saved);
        driver = new AppDriver().launch();
        assertTrue(driver.waitUntil(() -> driver.current() instanceof IHOMEMainActivity && driver.find("img_logo") != null, 20));
        // The speaker is looked up by the IP of the device the app chose, so assertions read the
        // same speaker the app is driving.
        speaker = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
        driver.tap("img_logo");
        driver.tap("Music services");
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MusicServicesActivity && driver.find("My music") != null, 10));
    }

    private void openQueue() {
        // vsong_title opens the full player from the mini bar, and vsong_list is the full player's
        // button that opens the queue page.
        driver.tap("vsong_title");
        driver.tap("vsong_list");
        assertTrue(driver.waitUntil(() -> driver.current() instanceof CurrPlayListDragActivity, 10));
    }

    /** The title of the speaker's track at this index (from 0). */
    private String title(int index) {
        // Reads from the speaker's queue rather than from the list, so index 0 is the speaker's
        // first track even after the list is dragged.
        return speaker.getQueue().get(index).title;
    }

    private String text(String id) {
        return ((TextView) driver.find(id)).getText().toString();
    }

    /** Whether the toast was shown since the test began. */
    private boolean toasted(String text) {
        // Each poll appends the current screen before searching, so any toast seen since the test
        // began is found. A toast matches only as a whole line, so toasted("Song deleted.") needs
        // "~~ Song deleted.\n" and a longer toast with the same start does not match.
        return driver.waitUntil(() -> screens.append(driver.screen()).indexOf("~~ " + text + "\n") >= 0, 10);
    }

    @Test
    public void theHomeListsTheMenuAndItsBarOpensAndClosesTheFullPlayer() {
        openMusicServices();
        assertNotNull(driver.find("Search"));
        assertTrue(driver.screen().contains("\"iHeartRadio\""));
        Track first = speaker.getQueue().get(0);
        // The mini bar shows the speaker's first track as "title - artist".
        assertTrue(driver.waitUntil(() -> text("vsong_singer").equals(first.title + " - " + first.artist), 10));

        driver.tap("vsong_title");
        assertTrue(driver.waitUntil(() -> driver.find("vcollapse") != null && text("vsong_name").equals(first.title), 10));
        assertEquals(speaker.getName(), text("vtitle"));
        // The expected total is built as mm:ss; for 201000 ms this gives 201000 / 60000 = 3 and
        // 201000 / 1000 % 60 = 21, so "03:21".
        assertEquals(String.format("%02d:%02d", first.durationMillis / 60000, first.durationMillis / 1000 % 60), text("vsong_timetotal"));
        assertTrue(driver.find("vsong_play").isEnabled());

        driver.tap("vsong_play");
        assertTrue(driver.waitUntil(() -> speaker.getPlayState().equals("play"), 10));
        driver.tap("vsong_next");
        assertTrue(driver.waitUntil(() -> text("vsong_name").equals(speaker.getQueue().get(1).title), 10));
        // After the next button, the speaker's own track index has moved from 0 to 1, not only the
        // title on screen.
        assertEquals(1, speaker.getTrackIndex());

        driver.tap("vcollapse");
        assertTrue(driver.waitUntil(() -> driver.find("vcollapse") == null, 10));
    }

    @Test
    public void theQueueListsTheSpeakersSongsAndMarksThePlayingOneOrShowsSpotifysHeader() {
        openMusicServices();
        openQueue();
        // The count label comes from the speaker's queue, which holds three tracks at the start of
        // these tests.
        assertTrue(driver.waitUntil(() -> text("tv_num").equals("3 songs"), 10));
        Track third = speaker.getQueue().get(2);
        String rows = driver.screen();
        // Each row shows "artist-album" joined without spaces, and its length as
        // ModelUtil.toTimeString of the duration in whole seconds.
        assertTrue(rows.contains("\"" + third.artist + "-" + third.album + "\""));
        assertTrue(rows.contains("\"" + org.teleal.cling.model.ModelUtil.toTimeString(third.durationMillis / 1000) + "\""));
        int marked = WAApplication.instance.getResources().getColor(R.color.song_title_fg);
        // Only the playing track, index 0, is drawn in song_title_fg; the next row must have a
        // different color.
        assertEquals(marked, ((TextView) driver.find(title(0))).getCurrentTextColor());
        assertFalse(marked == ((TextView) driver.find(title(1))).getCurrentTextColor());
        driver.back();

        // Casting a Spotify track moves the app's player state to Spotify, after which the queue
        // page shows that track and the iv_more button instead of the speaker's three songs.
        speaker.castSpotify(new Track("Blue Hour", "Night Owls", "Late Songs", 201000, "spotify:track:4blueHour"));
        assertTrue(driver.waitUntil(() -> WAApplication.instance.currentDevice.playerState.isSpotify(), 10));
        openQueue();
        assertNotNull(driver.find("Blue Hour"));
        assertNotNull(driver.find("iv_more"));
        // Each return to the list builds it again: still one header.
        driver.current().recreate();
        driver.waitFor(1);
        ListView list = (ListView) driver.find("dslvList");
        // ListView.getCount includes header views, so together with a header count of 1 this shows
        // the header is the list's only item after the rebuild.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(1, list.getCount());
    }

    @Test
    public void myMusicListsThePhonesSongsAndATapPlaysOneOnTheSpeaker() throws Exception {
        // The songs are written to a fresh temporary folder, and StandIns.phoneMusic is pointed at
        // it before launch so the My music page lists them.
        java.io.File folder = java.nio.file.Files.createTempDirectory("phone-music").toFile();
        standin.PhoneMusic.writeDefaultSongs(folder);
        StandIns.phoneMusic(folder);
        openMusicServices();
        driver.tap("My music");
        // the list's rows, on screen or below it
        assertTrue(driver.waitUntil(() -> {
            String screen = driver.screen();
            return screen.contains("\"Beta Tune\"") && screen.contains("\"Gamma Ray\"");
        }, 20));
        driver.tap("Beta Tune");
        // Passing needs the speaker itself to report Beta Tune as current and the play state as
        // "play".
        assertTrue(driver.waitUntil(() -> speaker.getCurrentTrack() != null && speaker.getCurrentTrack().title.equals("Beta Tune")
                && speaker.getPlayState().equals("play"), 10));
    }

    @Test
    public void aTappedRowPlaysThatTrackAndClosesTheList() {
        openMusicServices();
        openQueue();
        String first = title(0), second = title(1), third = title(2);
        assertTrue(driver.waitUntil(() -> text("tv_num").equals("3 songs"), 10));
        driver.tap(second);
        // Tapping the second row must make the speaker play index 1, and the queue page then
        // closes back to MusicServicesActivity.
        assertTrue(driver.waitUntil(() -> speaker.getTrackIndex() == 1 && speaker.getPlayState().equals("play"), 10));
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MusicServicesActivity, 10));

        // The list button takes one press a second.
        driver.waitFor(1);
        driver.tap("vsong_list");
        assertTrue(driver.waitUntil(() -> driver.current() instanceof CurrPlayListDragActivity && text("tv_num").equals("3 songs"), 10));
        driver.tap(third);
        assertTrue(driver.waitUntil(() -> speaker.getTrackIndex() == 2, 10));
    }

    @Test
    public void aSwipedRowLeavesTheSpeakersQueueAndThePlayingOneHandsOnToTheNext() {
        openMusicServices();
        openQueue();
        String first = title(0), second = title(1), third = title(2);
        assertTrue(driver.waitUntil(() -> text("tv_num").equals("3 songs"), 10));
        driver.tap("btn_edit");
        // Rows can be swiped only in edit mode, so btn_edit comes first. Deleting the second row
        // shrinks the speaker's queue to 2 and moves the third track to index 1.
        driver.swipe(second);
        assertTrue(toasted("Song deleted."));
        assertEquals("2 songs", text("tv_num"));
        assertEquals(2, speaker.getQueue().size());
        assertEquals(third, speaker.getQueue().get(1).title);

        // The page hands on only when the phone already knows the deleted song as the playing one.
        assertTrue(driver.waitUntil(() -> WAApplication.instance.currentDevice.playerState.albumInfo != null
                && first.equals(WAApplication.instance.currentDevice.playerState.albumInfo.title), 10));
        // Deleting the playing track makes the speaker play the next remaining one, which is the
        // third title.
        driver.swipe(first);
        assertTrue(driver.waitUntil(() -> speaker.getQueue().size() == 1 && speaker.getPlayState().equals("play"), 10));
        assertEquals(third, speaker.getCurrentTrack().title);

        // The speaker's queue changed under the list: the row it shows is gone there.
        PlaybackService.removeQueueItems(1, 1, new PlaylistCallbacks.DlnaCallback() {
            @Override
            public void onSuccess(Map result) {
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
        assertTrue(driver.waitUntil(() -> speaker.getQueue().isEmpty(), 10));
        driver.swipe(third);
        // Swiping a row the speaker no longer holds must end in the failure toast rather than a
        // success.
        assertTrue(toasted("Could not delete the song."));
    }

    @Test
    public void clearAsksFirstAndThenEmptiesTheSpeakersQueue() {
        openMusicServices();
        openQueue();
        assertTrue(driver.waitUntil(() -> text("tv_num").equals("3 songs"), 10));
        driver.tap("btn_clear");
        // The clear button first shows a confirmation dialog; Cancel must leave both the label and
        // the speaker's queue at three.
        assertNotNull(driver.find("Clear the play queue?"));
        driver.tap("Cancel");
        assertEquals("3 songs", text("tv_num"));
        assertEquals(3, speaker.getQueue().size());

        driver.tap("btn_clear");
        driver.tap("Clear");
        // Confirming with Clear empties the speaker's queue and closes the queue page.
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MusicServicesActivity, 10));
        assertEquals(0, speaker.getQueue().size());

        driver.tap("vsong_list");
        // An empty queue reads "0 song" in the singular, and both the clear and edit buttons are
        // disabled.
        assertTrue(driver.waitUntil(() -> text("tv_num").equals("0 song"), 10));
        assertFalse(driver.find("btn_clear").isEnabled());
        assertFalse(driver.find("btn_edit").isEnabled());
    }

    @Test
    public void afterADragATapPlaysTheTrackTapped() {
        openMusicServices();
        openQueue();
        String first = title(0), second = title(1), third = title(2);
        assertTrue(driver.waitUntil(() -> text("tv_num").equals("3 songs"), 10));
        driver.tap("btn_edit");
        // Dragging the first row onto the third's place leaves the list as second, third, first,
        // which position 2 confirms.
        driver.drag(first, third);
        ListView list = (ListView) driver.find("dslvList");
        assertEquals(first, ((AlbumInfo) list.getItemAtPosition(2)).title);
        driver.tap("OK");
        // Even after the drag, tapping the second title must play speaker index 1, its place in
        // the speaker's queue and not its new row.
        driver.tap(second);
        assertTrue(driver.waitUntil(() -> speaker.getTrackIndex() == 1 && speaker.getPlayState().equals("play"), 10));
    }

    /** The speaker plays three songs of a service as the app hands them over. */
    private void playFrom(String source) {
        // Builds the queue object and three songs, Rain, Birds and Waves, and hands them to
        // PlaybackService.playQueue from index 0. The method then waits until the bar shows Rain
        // and the player state's track URI equals source.
        a_2 queue = new a_2();
        queue.j = "Songs of " + source;
        queue.k = source;
        List<AlbumInfo> songs = new ArrayList<AlbumInfo>();
        for (String title : new String[]{"Rain", "Birds", "Waves"}) {
            AlbumInfo song = new AlbumInfo();
            song.title = title;
            song.playUri = "http://127.0.0.1:1/" + title;
            songs.add(song);
        }
        PlaybackService.playQueue(queue, songs, 0, new Object[0]);
        assertTrue(driver.waitUntil(() -> text("vsong_name").equals("Rain") && WAApplication.instance.currentDevice.playerState.getTrackUri().equals(source), 10));
    }

    @Test
    public void theHeartKeepsAServicesSongAndRefusesThePhonesOwnOrTheUsbDisks() {
        openMusicServices();
        driver.tap("vsong_title");
        assertTrue(driver.waitUntil(() -> driver.find("vsong_name") != null, 10));
        // With the speaker's own queue playing, before any call to playFrom, the heart button is
        // disabled.
        assertFalse(driver.find("vfavorite").isEnabled());

        playFrom("iHomeTone");
        // Once the source is "iHomeTone" the heart becomes enabled.
        assertTrue(driver.find("vfavorite").isEnabled());
        driver.tap("vfavorite");
        assertTrue(toasted("Added to favorites."));
        // A second tap on a song that is already a favorite asks for confirmation, and OK removes
        // it.
        driver.tap("vfavorite");
        driver.tap("OK");
        assertTrue(toasted("Removed from favorites."));

        // With the source taken from this constant the heart can still be tapped, but it answers
        // with the refusal toast.
        playFrom(org.teleal.cling.support.b.a.e.a_2.b);
        driver.tap("vfavorite");
        assertTrue(toasted("This song cannot be added to favorites."));
    }
}
