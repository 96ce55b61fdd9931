package com.galsaza.custom.ihome.speakersettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.galsaza.app.WAApplication;
import com.galsaza.custom.ihome.activity.GroupSettingsActivity;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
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
        Credentials saved = new Credentials();
        saved.setApiKey("key-1");
        PrefsStore.saveUserInfo(WAApplication.instance, saved);
        driver = new AppDriver().launch();
        assertTrue(driver.waitUntil(() -> driver.current() instanceof IHOMEMainActivity, 20));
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
    }

    @After
    public void restoreSpeakers() {
        for (Speaker speaker : StandIns.speakers.all()) {
            speaker.leaveGroup();
            speaker.command("restoreToDefault");
        }
    }
}
