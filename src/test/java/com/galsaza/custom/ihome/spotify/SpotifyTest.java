/*
 * Opens the Spotify page from the main screen, and the Spotify tutorial from a smart button with
 * no Spotify preset, then checks which outside addresses the app starts. AppDriver records each
 * intent aimed at another app in its outside list, and lastOutside reads the address of the newest
 * one. StandIns starts once for the class and its speakers are restored after each test.
 * PresetStore keeps its presets across tests, so the second test clears them itself.
 */
package com.galsaza.custom.ihome.spotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.galsaza.app.WAApplication;
import com.galsaza.custom.ihome.account.PlayViewFragmentTest;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.activity.IHOMESpotifyActivity;
import com.galsaza.custom.ihome.activity.SpeakerSettingsActivity;
import com.galsaza.model.alexa.AlexaAuthInfo;
import com.galsaza.start.AppDriver;
import com.galsaza.utils.preset.PresetStore;
import com.galsaza.start.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Spotify page from the main screen and the Spotify tutorial from a smart button, against the speaker stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpotifyTest {

    /**
     * The address both tests expect: GET SPOTIFY FREE and the tutorial's last page both open it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.spotify.music";

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @After
    public void restoreSpeakers() {
        StandIns.restoreSpeakers();
    }

    private static String lastOutside(AppDriver driver) {
        // Reads index size - 1, so it throws if nothing outside the app has been started yet.
        return driver.outside.get(driver.outside.size() - 1).getDataString();
    }

    @Test
    public void spotifyPageLinksToConnectAndTheStoreAndWithAlexaOffersVoiceHelp() {
        AppDriver driver = PlayViewFragmentTest.mainScreen();
        driver.tap("img_source_spotify");
        assertTrue(driver.waitUntil(() -> driver.find("Ready to play some music?") != null, 10));
        driver.tap("Learn more");
        assertEquals("https://spotify.com/connect", lastOutside(driver));
        driver.tap("GET SPOTIFY FREE");
        assertEquals(STORE, lastOutside(driver));
        // After GET SPOTIFY FREE the Spotify page has closed and the main screen is current again.
        assertTrue(driver.waitUntil(() -> driver.current() instanceof IHOMEMainActivity, 10));

        // the speaker signed in to Alexa, as the Alexa pages leave it (set here as the page reads it)
        WAApplication.instance.currentDevice.alexaAuth = new AlexaAuthInfo();
        // With an alexaAuth holding a token, the page must show its voice-control text and the
        // Alexa link button.
        WAApplication.instance.currentDevice.alexaAuth.token = "token";
        driver.tap("img_source_spotify");
        assertTrue(driver.waitUntil(() -> driver.find("Use your voice to control Spotify.") != null, 10));
        driver.tap("btn_link_to_alexa");
        // Checked at once without waiting, because tap already let 0.3 s pass.
        assertNotNull(driver.find("dlg_spotify_help_ok"));
        driver.tap("dlg_spotify_help_ok");
        driver.back();
        assertTrue(driver.waitUntil(() -> driver.current() instanceof IHOMEMainActivity, 10));
    }

    @Test
    public void aButtonWithNoSpotifyPresetOpensTheSevenPageTutorialWhoseLastPageOpensTheStore() {
        // the store lives for the whole test run: no preset saved by an earlier test
        PresetStore.getInstance().setPresets(null);
        AppDriver driver = PlayViewFragmentTest.mainScreen();
        driver.tap("rl_speaker");
        assertTrue(driver.waitUntil(() -> driver.current() instanceof SpeakerSettingsActivity && driver.find("Smart buttons") != null, 10));
        driver.tap("Smart buttons");
        // the rows take taps once the speaker's presets are read (the loading window closed)
        assertTrue(driver.waitUntil(() -> driver.find("Double tap") != null && driver.find("Please wait...") == null, 10));
        driver.tap("Double tap");
        driver.tap("tv_spotify");
        assertTrue(driver.waitUntil(() -> driver.current() instanceof IHOMESpotifyActivity && driver.find("btn_tutorial") != null, 10));
        driver.tap("btn_tutorial");
        ViewPager pager = (ViewPager) driver.find("view_pager");
        // Seven pages, indices 0 to 6. Six swipes of one page each end on index 6, the last.
        assertEquals(7, pager.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            driver.swipe("view_pager");
        }
        assertEquals(6, pager.getCurrentItem());
        // The last page's image must open the store, and the tutorial then closes back to the
        // settings screen.
        driver.tap("id_imageView");
        assertEquals(STORE, lastOutside(driver));
        assertTrue(driver.waitUntil(() -> driver.current() instanceof SpeakerSettingsActivity, 10));

        // The button still has no Spotify preset, so tv_spotify leads to the tutorial again, and
        // back returns to settings.
        driver.tap("tv_spotify");
        assertTrue(driver.waitUntil(() -> driver.find("btn_tutorial") != null, 10));
        driver.back();
        assertTrue(driver.waitUntil(() -> driver.current() instanceof SpeakerSettingsActivity, 10));
    }
}
