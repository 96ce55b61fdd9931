/*
 * Checks that every edit of the local-music search box searches titles and artists across the
 * whole phone library. It also provides phoneWithSongs, which other tests call to reach the main
 * screen with the default songs loaded.
 */
package com.galsaza.custom.ihome.localmusic;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galsaza.custom.ihome.account.PlayViewFragmentTest;
import com.galsaza.start.AppDriver;
import com.galsaza.start.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.PhoneMusic;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicSearchFragmentTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** The main screen of a stand-in speaker, on a phone with the default songs. */
    public static AppDriver phoneWithSongs(TemporaryFolder temp) throws Exception {
        // The services start first, and the songs are written and handed to the media store before
        // the app launches, so its first scan sees them.
        StandIns.start();
        File folder = temp.newFolder();
        PhoneMusic.writeDefaultSongs(folder);
        StandIns.phoneMusic(folder);
        return PlayViewFragmentTest.mainScreen();
    }

    @Test
    public void eachKeySearchesTheWholeLibrary() throws Exception {
        final AppDriver driver = phoneWithSongs(temp);
        driver.tap("img_source_local");
        driver.tap("ib_search");
        driver.type("et_input", "ga");
        assertTrue(driver.waitUntil(() -> driver.find("Gamma Ray") != null, 10));
        // The new text "be" matches Beta Tune by title and Bee Band by artist.
        driver.type("et_input", "be");
        assertTrue(driver.waitUntil(() -> driver.find("Beta Tune") != null && driver.find("Bee Band") != null, 10));
        // The earlier Gamma Ray result is gone, so each search replaces the previous results
        // rather than adding to them.
        assertNull(driver.find("Gamma Ray"));
    }
}
