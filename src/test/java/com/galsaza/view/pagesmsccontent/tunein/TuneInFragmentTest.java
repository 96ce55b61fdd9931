/*
 * Drives the app to TuneIn and checks the category icons and then a Music station. Playing the
 * station must set the current device's track source to "RADIO-NETWORK" and its URI to "TuneIn",
 * and must mark that station's row with the highlight colour. Back in the player panel, only play
 * is enabled. After each test the driver is ended and the speakers are restored.
 */
package com.galsaza.view.pagesmsccontent.tunein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.account.PlayViewFragmentTest;
import com.galsaza.model.PlayerState;
import com.galsaza.start.AppDriver;
import com.galsaza.start.StandIns;
import com.galsaza.view.pagesmsccontent.MusicServicesActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TuneInFragmentTest {
    private AppDriver driver;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @After
    public void restoreSpeakers() {
        if (driver != null) driver.end();
        StandIns.restoreSpeakers();
    }

    /** The title of the list's row of this station (the player panel shows the playing title too). */
    private TextView row(String title) {
        ListView list = (ListView) driver.find("vlist");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.bar_title);
            if (text.getText().toString().equals(title)) return text;
        }
        return null;
    }

    private int icon(String row) {
        // Goes from the view holding this text up to its row, then reads the resource id that the
        // row's cover drawable was created from, through Robolectric's shadow.
        View cover = ((View) driver.find(row).getParent()).findViewById(R.id.bar_cover);
        return shadowOf(((ImageView) cover).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aCategorysStationPlaysAsTuneInRadioAndIsHighlighted() {
        driver = PlayViewFragmentTest.mainScreen();
        driver.tap("img_logo");
        driver.tap("Music services");
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MusicServicesActivity && driver.find("TuneIn") != null, 10));
        driver.tap("TuneIn");
        assertTrue(driver.waitUntil(() -> driver.find("Podcasts") != null, 10));
        assertEquals(R.drawable.icon_tunein_02, icon("Local Radio"));
        assertEquals(R.drawable.icon_tunein_02_07, icon("Podcasts"));

        driver.tap("Music");
        assertTrue(driver.waitUntil(() -> driver.find("Classic Loop") != null, 10));
        driver.tap("Jazz Standin");
        PlayerState state = WAApplication.instance.currentDevice.playerState;
        // Tapping a station must make the device play it as network radio from TuneIn.
        assertTrue(driver.waitUntil(() -> "RADIO-NETWORK".equals(state.getTrackSource()) && "TuneIn".equals(state.getTrackUri()), 10));
        int marked = WAApplication.instance.getResources().getColor(R.color.song_title_fg);
        // The playing row takes song_title_fg, and the other row keeps a different colour.
        assertTrue(driver.waitUntil(() -> row("Jazz Standin").getCurrentTextColor() == marked, 10));
        assertTrue(marked != row("Classic Loop").getCurrentTextColor());

        // Backs out at most six times, stopping once the player panel's previous button is found.
        for (int i = 0; i < 6 && driver.find("vsong_prev") == null; i++) {
            driver.back();
        }
        // For a radio stream only play is enabled: previous, next and mode are all disabled.
        assertTrue(driver.waitUntil(() -> driver.find("vsong_play").isEnabled() && !driver.find("vsong_prev").isEnabled()
                && !driver.find("vsong_next").isEnabled() && !driver.find("vsong_mode").isEnabled(), 10));
    }
}
