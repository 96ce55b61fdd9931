package com.galsaza.custom.ihome.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.cloud.PrefsStore;
import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.model.DeviceItem;
import com.galsaza.song.SongMetadataParser;
import com.galsaza.start.AppDriver;
import com.galsaza.start.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Speaker;
import standin.Track;

@RunWith(RobolectricTestRunner.class)
public class PlayViewFragmentTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @After
    public void restoreSpeakers() {
        StandIns.restoreSpeakers();
    }

    /** Signed in, the app searches and opens the main screen of the first speaker found. */
    public static AppDriver mainScreen() {
        // Saving credentials that carry an API key before launch lets the app skip sign-in and go
        // straight to searching for speakers.
        Credentials saved = new Credentials();
        saved.setApiKey("key-1");
        PrefsStore.saveUserInfo(WAApplication.instance, saved);
        final AppDriver driver = new AppDriver().launch();
        assertTrue(driver.waitUntil(() -> driver.current() instanceof IHOMEMainActivity, 20));
        // The controls open once the speaker's play state has been read.
        assertTrue(driver.waitUntil(() -> driver.find("vsong_play").isEnabled() && driver.find("vsong_mode").isEnabled(), 10));
        return driver;
    }

    /**
     * Throws a NullPointerException if no view has this id, and a ClassCastException if the view
     * is not a TextView.
     */
    private static String text(AppDriver driver, String id) {
        return ((TextView) driver.find(id)).getText().toString();
    }

    private static int playIcon(AppDriver driver) {
        // Robolectric's shadow records which drawable resource the play button's image was made
        // from, so the icon can be compared by resource id.
        return shadowOf(((ImageView) driver.find("vsong_play")).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playPauseNextPreviousAndSeekDriveTheSpeakerAndTheScreenFollows() {
        AppDriver driver = mainScreen();
        DeviceItem device = WAApplication.instance.currentDevice;
        Speaker speaker = StandIns.speakers.byIp(device.ip);
        // Waiting for STOPPED first means the next tap on play has to start playback rather than
        // pause it.
        assertTrue(driver.waitUntil(() -> device.playerState.getPlayStatus().equals("STOPPED"), 10));

        driver.tap("vsong_play");
        assertTrue(driver.waitUntil(() -> speaker.getPlayState().equals("play"), 10));
        assertEquals(R.drawable.select_icon_playtrl_cvtplay, playIcon(driver));

        driver.tap("vsong_next");
        Track second = speaker.getQueue().get(1);
        assertTrue(driver.waitUntil(() -> speaker.getTrackIndex() == 1, 10));
        assertTrue(driver.waitUntil(() -> text(driver, "tv_album").equals(second.title + " - " + second.artist), 10));
        // Total time is zero-padded mm:ss; for example, 190000 ms gives 190000 / 60000 = 3 and
        // 190000 / 1000 % 60 = 10, so "03:10".
        assertEquals(String.format("%02d:%02d", second.durationMillis / 60000, second.durationMillis / 1000 % 60), text(driver, "vsong_timetotal"));

        driver.slide("vseek_time", 100);
        // Sliding to 100 is 100000 ms; the upper bound of 105000 allows for up to five seconds of
        // play after the seek.
        assertTrue(driver.waitUntil(() -> speaker.getPositionMillis() >= 100000 && speaker.getPositionMillis() < 105000, 10));
        // Because both strings are zero-padded mm:ss, comparing them as text orders them by time;
        // 100 s is "01:40".
        assertTrue(driver.waitUntil(() -> text(driver, "vsong_timetick").compareTo("01:40") >= 0, 10));

        driver.waitFor(1);
        driver.tap("vsong_prev");
        assertTrue(driver.waitUntil(() -> speaker.getTrackIndex() == 0, 10));
        Track first = speaker.getQueue().get(0);
        assertTrue(driver.waitUntil(() -> text(driver, "tv_album").equals(first.title + " - " + first.artist), 10));

        driver.tap("vsong_play");
        assertTrue(driver.waitUntil(() -> speaker.getPlayState().equals("pause"), 10));
        assertEquals(R.drawable.select_icon_playtrl_cvtpaused, playIcon(driver));
    }

    @Test
    public void aSongsLengthIsReadWhereMoreAttributesFollowItsDuration() {
        String metadata = "<DIDL-Lite><item><dc:title>Blue Hour</dc:title>"
                + "<res duration=\"0:03:12\" bitrate=\"320\">http://phone/audio-item-7</res></item></DIDL-Lite>";
        // "0:03:12" is 3 × 60 + 12 = 192 s, that is 192000 ms, even though a bitrate attribute
        // comes after duration.
        assertEquals(192000, SongMetadataParser.parseMetadata(metadata).duration);
    }

    @Test
    public void repeatAndSpotifyShuffleCycleByTheCodesTableAndTheSpeakerFollows() {
        AppDriver driver = mainScreen();
        DeviceItem device = WAApplication.instance.currentDevice;
        Speaker speaker = StandIns.speakers.byIp(device.ip);
        // Indexed by the current repeat code: 0 goes to 2, 2 to 1, 1 to 0, so the three taps bring
        // the mode back to where it started.
        int[] repeatNext = {2, 0, 1};
        for (int i = 0; i < 3; i++) {
            int expected = repeatNext[device.playerState.getPlayMode()];
            driver.tap("vsong_mode");
            // The app's own mode changes at once on the tap; only the speaker is polled.
            assertEquals(expected, device.playerState.getPlayMode());
            assertTrue(driver.waitUntil(() -> speaker.getLoopMode() == expected, 10));
        }

        speaker.castSpotify(new Track("Red Sky", "Night Owls", "Late Songs", 190000, "spotify:track:7redSky"));
        assertTrue(driver.waitUntil(() -> device.playerState.isSpotify() && driver.find("vsong_more") != null, 10));
        // With the Spotify codes, starting at 0, a shuffle tap gives shuffleNext[0] = 2 and a
        // repeat tap then gives spotifyRepeatNext[2] = 5. The next round reads 5 back from the app
        // and expects 1, then 4.
        int[] shuffleNext = {2, 5, 0, 4, 3, 1};
        int[] spotifyRepeatNext = {1, 4, 5, 2, 0, 3};
        for (int i = 0; i < 2; i++) {
            int shuffled = shuffleNext[device.playerState.getPlayMode()];
            driver.tap("vsong_more");
            assertTrue(driver.waitUntil(() -> speaker.getLoopMode() == shuffled, 10));
            int repeated = spotifyRepeatNext[shuffled];
            driver.tap("vsong_mode");
            assertTrue(driver.waitUntil(() -> speaker.getLoopMode() == repeated, 10));
        }
    }

    @Test
    public void spotifyItemSavesAsPresetOnceThenHintDismissesAndTwoBacksExit() {
        AppDriver driver = mainScreen();
        DeviceItem device = WAApplication.instance.currentDevice;
        Speaker speaker = StandIns.speakers.byIp(device.ip);
        speaker.castSpotify(new Track("Blue Hour", "Night Owls", "Late Songs", 201000, "spotify:track:4blueHour"));
        assertTrue(driver.waitUntil(() -> driver.find("btn_save") != null && driver.find("btn_save").isEnabled(), 10));

        driver.tap("btn_save");
        assertTrue(driver.waitUntil(() -> speaker.getKeyMapping().contains("<Name>Blue Hour</Name>"), 10));
        assertTrue(speaker.getKeyMapping().contains("<Url>spotify:track:4blueHour</Url>"));
        // The save button turning off after the save keeps the same item from being saved twice.
        assertTrue(driver.waitUntil(() -> !driver.find("btn_save").isEnabled(), 10));

        // The first-use hint is only sometimes shown; when it is, one tap must remove it.
        if (driver.find("img_first_hint") != null) {
            driver.tap("img_first_hint");
            assertNull(driver.find("img_first_hint"));
        }
        driver.press(KeyEvent.KEYCODE_BACK);
        assertNotNull(driver.find("Press back again to exit"));
        StandIns.interceptExit();
        try {
            // The second back has to reach the exit that interceptExit catches; if no
            // ExitRequested is thrown, the test fails.
            driver.press(KeyEvent.KEYCODE_BACK);
            fail("the second back did not end the app");
        } catch (StandIns.ExitRequested expected) {
        } finally {
            // Removing the security manager lets later tests and the runner exit normally.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void requiredFirmwareShowsAnUpgradeDialogThatCannotBeDismissed() {
        // Every speaker offers the firmware, because which one the app opens first is not fixed.
        for (Speaker speaker : StandIns.speakers.all()) {
            speaker.offerFirmware("2.0.0");
        }
        AppDriver driver = mainScreen();
        assertTrue(driver.waitUntil(() -> driver.find("dlg_confirm_ok") != null, 10));
        assertEquals("The speaker firmware needs an update.", text(driver, "dlg_confirm_message"));
        // Back must leave the dialog showing.
        driver.back();
        driver.waitFor(1);
        assertNotNull(driver.find("dlg_confirm_ok"));
        try {
            // Tapping a control that the dialog covers must throw; getting through is a failure.
            driver.tap("img_manage");
            fail("the screen under the dialog took a tap");
        } catch (IllegalArgumentException expected) {
        }
        assertFalse(driver.current().isFinishing());
    }
}
