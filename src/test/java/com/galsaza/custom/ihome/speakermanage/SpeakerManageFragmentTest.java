/*
 * Drives the whole app under Robolectric. It saves an API key, launches, waits for the main
 * screen, then picks the speaker that is not current on the manage page. It checks that the main
 * screen's name, album line and next-track control all follow that speaker. The StandIns speakers
 * are reset to their defaults before the class and after each test, so each test starts from the
 * same speaker state.
 */
package com.galsaza.custom.ihome.speakermanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.activity.SpeakerSettingsActivity;
import com.galsaza.custom.ihome.cloud.PrefsStore;
import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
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
public class SpeakerManageFragmentTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
        for (Speaker speaker : StandIns.speakers.all()) {
            speaker.command("restoreToDefault");
        }
    }

    @Test
    public void choosingTheOtherSpeakerMakesItActiveAndTheMainScreenFollows() {
        // Credentials go into the preferences before launch. The test then waits up to 20 s for
        // the main screen; waitUntil checks every 0.25 s.
        Credentials saved = new Credentials();
        saved.setApiKey("key-1");
        PrefsStore.saveUserInfo(WAApplication.instance, saved);
        final AppDriver driver = new AppDriver().launch();
        assertTrue(driver.waitUntil(() -> driver.current() instanceof IHOMEMainActivity, 20));
        DeviceItem first = WAApplication.instance.currentDevice;
        DeviceItem other = null;
        // With several other devices the last one in the list wins. If none differs from the
        // current one, other stays null and other.ip below throws.
        for (DeviceItem device : DeviceManager.getInstance().getDevices()) {
            if (device != first) other = device;
        }
        Speaker speaker = StandIns.speakers.byIp(other.ip);
        // The track is read from the speaker before switching, so the album line can be compared
        // with what that speaker was already playing.
        Track playing = speaker.getCurrentTrack();

        driver.tap("img_manage");
        assertEquals(SpeakerSettingsActivity.class, driver.current().getClass());
        driver.tap(other.name);
        assertTrue(driver.waitUntil(() -> driver.current() instanceof IHOMEMainActivity, 10));
        assertEquals(other, WAApplication.instance.currentDevice);
        assertEquals(other.name, ((TextView) driver.find("tv_speaker_name")).getText().toString());
        // The line is title, " - ", artist, e.g. "Blue Hour - Night Owls". It can appear after the
        // screen returns, so it is polled for up to 8 s.
        assertTrue(driver.waitUntil(() -> ((TextView) driver.find("tv_album")).getText().toString()
                .equals(playing.title + " - " + playing.artist), 8));
        assertNotEquals(first.name, other.name);

        // The controls now drive the chosen speaker.
        driver.tap("vsong_next");
        // Index 1 after one next tap relies on restoreToDefault having left the speaker at track
        // 0.
        assertTrue(driver.waitUntil(() -> speaker.getTrackIndex() == 1, 10));
    }

    @After
    public void restoreSpeakers() {
        for (Speaker speaker : StandIns.speakers.all()) {
            speaker.command("restoreToDefault");
        }
    }
}
