package com.galsaza.custom.ihome.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.custom.ihome.activity.IHOMEEzlinkActivity;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.cloud.PrefsStore;
import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.service.DeviceManager;
import com.galsaza.start.AppDriver;
import com.galsaza.start.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Speaker;

@RunWith(RobolectricTestRunner.class)
public class SearchSpeakerFragmentTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @Before
    public void signedInWithNoSpeakerAnswering() throws InterruptedException {
        Credentials saved = new Credentials();
        saved.setApiKey("key-1");
        PrefsStore.saveUserInfo(WAApplication.instance, saved);
        for (Speaker speaker : StandIns.speakers.all()) {
            speaker.setDiscoverable(false);
        }
        // Searches already under way end; then the app starts knowing no speaker, as a fresh start would.
        Thread.sleep(2500);
        DeviceManager.getInstance().release();
    }

    @After
    public void speakersAnswerAgain() {
        for (Speaker speaker : StandIns.speakers.all()) {
            speaker.setDiscoverable(true);
        }
    }

    @Test
    public void noSpeakerAnsweringFor10sShowsTheNoSpeakerPage() {
        final AppDriver driver = new AppDriver().launch();
        driver.waitFor(3);
        assertNotNull(driver.find("tv_searching"));
        driver.waitFor(6);
        assertNotNull(driver.find("tv_searching"));
        assertTrue(driver.waitUntil(() -> driver.find("tvhint1") != null, 10));
        assertEquals("No speakers found", ((TextView) driver.find("tvhint1")).getText().toString());
        assertEquals("HomeNet", ((TextView) driver.find("tv_ssid")).getText().toString());
        assertEquals(IHOMEEzlinkActivity.class, driver.current().getClass());
    }

    @Test
    public void wifiOffShowsTheNoWifiPageAndWifiOnSearchesAndOpensTheFirstSpeaker() {
        final AppDriver driver = new AppDriver();
        driver.wifi = false;
        driver.launch();
        driver.waitFor(3);
        assertEquals("Turn on Wi-Fi", ((TextView) driver.find("tv_ezlink_title")).getText().toString());
        driver.waitFor(10);
        assertEquals("Turn on Wi-Fi", ((TextView) driver.find("tv_ezlink_title")).getText().toString());

        for (Speaker speaker : StandIns.speakers.all()) {
            speaker.setDiscoverable(true);
        }
        driver.setWifi(true);
        assertNotNull(driver.find("tv_searching"));
        assertTrue(driver.waitUntil(() -> driver.current() instanceof IHOMEMainActivity, 10));
        assertEquals(2, DeviceManager.getInstance().getDevices().size());
        assertEquals(DeviceManager.getInstance().getDevices().get(0), WAApplication.instance.currentDevice);
        assertEquals(WAApplication.instance.currentDevice.name, ((TextView) driver.find("tv_speaker_name")).getText().toString());
    }
}
