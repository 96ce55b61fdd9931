package com.galsaza.custom.ihome.speakersettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.account.PlayViewFragmentTest;
import com.galsaza.custom.ihome.activity.GroupSettingsActivity;
import com.galsaza.custom.ihome.activity.SpeakerSettingsActivity;
import com.galsaza.custom.ihome.cloud.PrefsStore;
import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.service.DeviceCache;
import com.galsaza.start.AppDriver;
import com.galsaza.start.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Speaker;

/** The speaker's settings pages, from the main screen and the speakers page, against the stand-in speakers. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerSettingsJobsTest {
    private AppDriver driver;
    private Speaker master;
    private Speaker slave;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /** Signs in, then groups the other speaker under the one the main screen shows, and waits for the app to know it. */
    private void startGrouped() {
        driver = PlayViewFragmentTest.mainScreen();
        master = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
        slave = StandIns.speakers.get(master == StandIns.speakers.get(0) ? 1 : 0);
        slave.joinGroup(master);
        assertTrue(driver.waitUntil(() -> DeviceCache.getInstance().getSlaves(WAApplication.instance.currentDevice.uuid).size() == 1, 12));
    }

    @Test
    public void groupVolumeMovesBothSpeakers() {
        startGrouped();
        driver.tap("img_manage");
        driver.tap("img_settings");
        assertTrue(driver.waitUntil(() -> driver.current() instanceof GroupSettingsActivity, 10));
        RecyclerView rows = (RecyclerView) driver.find("recyclerView");
        assertEquals(2, rows.getChildCount());
        int masterBefore = master.getVolume();
        int slaveBefore = slave.getVolume();
        driver.slide("pb_group_volume", 60);
        assertTrue(driver.waitUntil(() -> master.getVolume() > masterBefore && slave.getVolume() > slaveBefore, 10));

        // The slave's row: its channel goes through the master, its gear opens its own settings.
        rows.getChildAt(1).findViewById(R.id.rb_right).performClick();
        assertTrue(driver.waitUntil(() -> slave.getChannel() == 2, 10));
        rows.getChildAt(1).findViewById(R.id.img_settings).performClick();
        assertTrue(driver.waitUntil(() -> driver.current() instanceof SpeakerSettingsActivity, 10));
        assertEquals(3, ((ListView) driver.find("list_view")).getCount());
    }

    @Test
    public void brightnessScheduleIsSavedOnTheSpeaker() {
        driver = PlayViewFragmentTest.mainScreen();
        master = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
        driver.tap("img_settings");
        driver.tap("BRIGHTNESS");
        assertTrue(driver.waitUntil(() -> driver.find("rb_on") != null, 10));
        driver.tap("rb_on");
        driver.slide("vseek_dim", 2);
        driver.slide("vseek_brighten", 6);
        driver.tap("btn_next");
        assertTrue(driver.waitUntil(() -> master.getLcd().contains("\"dim_brightness\":2")
                && master.getLcd().contains("\"brighten_brightness\":6") && master.getLcd().contains("\"dim_enable\":1"), 10));
        assertTrue(driver.waitUntil(() -> driver.find("BRIGHTNESS") != null, 10));
    }

    @Test
    public void offeredFirmwareIsInstalledAndTheSuccessPageShowsIt() {
        for (Speaker speaker : StandIns.speakers.all()) {
            speaker.offerFirmware("2.0.0");
        }
        Credentials saved = new Credentials();
        saved.setApiKey("key-1");
        PrefsStore.saveUserInfo(WAApplication.instance, saved);
        driver = new AppDriver().launch();
        assertTrue(driver.waitUntil(() -> driver.find("dlg_confirm_ok") != null, 20));
        master = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
        driver.tap("dlg_confirm_ok");
        assertTrue(driver.waitUntil(() -> driver.find("btn_last_update") != null
                && ((TextView) driver.find("btn_last_update")).getText().toString().contains("Firmware: 2.0.0"), 120));
        assertEquals("2.0.0", master.getFirmware());
    }

    @After
    public void restoreSpeakers() {
        for (Speaker speaker : StandIns.speakers.all()) {
            speaker.leaveGroup();
            speaker.command("restoreToDefault");
        }
    }
}
