/*
 * Drives speaker setup and speaker settings against the speakers and speaker cloud run by
 * StandIns. It covers joining a new speaker to HomeNet through its hotspot, a wrong password,
 * moving a known speaker to its hotspot and back, the time zone, and renaming, with the cloud
 * records checked at the end. Each test calls signedIn first: it saves the search-address property
 * and an account key, launches the app, and waits for a reachable current device. newSpeaker
 * records the added speaker in fresh and widens the search addresses. restore undoes both after
 * every test, rejoins HomeNet and resets the speakers.
 */
package com.galsaza.custom.ihome.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.GroupSettingsActivity;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.cloud.PrefsStore;
import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.service.DeviceCache;
import com.galsaza.service.DeviceManager;
import com.galsaza.start.AppDriver;
import com.galsaza.start.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import standin.Speaker;
import standin.Speakers;

/** Speaker setup through the speaker's hotspot, against the stand-in speakers and the speaker cloud. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    /**
     * Set by signedIn, and used by restore to put the phone back on HomeNet.
     */
    private AppDriver driver;
    /**
     * The speaker made by newSpeaker, or null when a test made none.
     */
    private Speaker fresh;
    /**
     * The search-address property as it was before the test, put back by restore.
     */
    private String searched;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @After
    public void restore() {
        // A test may end with the phone on a speaker's hotspot, so it rejoins the home network
        // first.
        if (driver != null) driver.joinWifi("HomeNet");
        if (fresh != null) {
            fresh.stop();
            // the phone forgets it, as it does a speaker that is switched off (the next test's app picks the first it knows)
            for (com.galsaza.model.DeviceItem item : DeviceManager.getInstance().getDevices()) {
                // Only devices whose address no running speaker answers are cleared, so the
                // regular speakers stay known.
                if (StandIns.speakers.byIp(item.ip) == null) DeviceManager.getInstance().clearDevice(item.uuid);
            }
        }
        // Removes the extra address that newSpeaker appended.
        System.setProperty(Speakers.SEARCH_ADDRESSES_PROPERTY, searched);
        StandIns.restoreSpeakers();
    }

    /** Signs "ann" in with the key the account cloud gave, and opens the main screen. */
    private void signedIn() {
        // Read before newSpeaker appends to it, so the saved value is the original list.
        searched = System.getProperty(Speakers.SEARCH_ADDRESSES_PROPERTY);
        Credentials saved = new Credentials();
        // The key comes from the account cloud, so the app launches holding a key that cloud
        // accepts.
        saved.setApiKey(StandIns.accounts.keyOf("ann"));
        PrefsStore.saveUserInfo(WAApplication.instance, saved);
        driver = new AppDriver().launch();
        // The main screen alone is not enough: the current device must also be one of the running
        // speakers, or the steps that follow would address a speaker that does not answer. The
        // wait lasts up to 20.
        assertTrue(driver.waitUntil(() -> driver.current() instanceof IHOMEMainActivity && WAApplication.instance.currentDevice != null
                && StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip) != null, 20));
    }

    /** A new speaker of this model, switched on: in setup mode with its hotspot open. */
    private Speaker newSpeaker(String model) throws Exception {
        fresh = new Speaker("127.0.0.4", "New Speaker", Collections.emptyList());
        fresh.setModel(model);
        fresh.holdWifiButton();
        // Appending the new address lets the app's search reach this speaker as well as the
        // existing ones.
        System.setProperty(Speakers.SEARCH_ADDRESSES_PROPERTY, System.getProperty(Speakers.SEARCH_ADDRESSES_PROPERTY) + ",127.0.0.4");
        return fresh;
    }

    /** Has the other stand-in speaker join the current one's group, waits until the app lists it there, and gives it. */
    private Speaker groupedUnderCurrent() {
        Speaker master = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
        // Picks whichever of the first two speakers is not the master: if the master is speaker 0
        // the slave is speaker 1, otherwise it is speaker 0.
        Speaker slave = StandIns.speakers.get(master == StandIns.speakers.get(0) ? 1 : 0);
        slave.joinGroup(master);
        // The join happens on the speakers, so the test waits until the app's cache lists exactly
        // one slave under the current device.
        assertTrue(driver.waitUntil(() -> DeviceCache.getInstance().getSlaves(WAApplication.instance.currentDevice.uuid).size() == 1, 12));
        return slave;
    }

    private boolean shows(String text) {
        return driver.find(text) != null;
    }

    private boolean cloudHolds(String name) {
        // Scans the account's cloud records and matches the name field exactly.
        for (Map<String, String> record : StandIns.speakerCloud.records("ann")) {
            if (name.equals(record.get("name"))) return true;
        }
        return false;
    }

    @Test
    public void wrongPasswordEndsOnTheFailedPageWhoseHelpNamesTheHotspotAndHomeNetSearchesAgain() throws Exception {
        signedIn();
        Speaker speaker = newSpeaker("iHome_CAV1");
        driver.tap("img_manage");
        driver.tap("Set up a new speaker");
        driver.tap("btn_dev_add");
        driver.tap("NEXT");
        driver.tap("NEXT");
        driver.tap("Go to Wi-Fi settings");
        driver.joinWifi(speaker.getHotspot());
        // Once the phone is on the hotspot, the app lists the networks the speaker sees, HomeNet
        // among them.
        assertTrue(driver.waitUntil(() -> shows("HomeNet"), 15));
        // back from the networks, still on the hotspot, the step that joins it stays
        driver.back();
        driver.tap("Go to Wi-Fi settings");
        driver.joinWifi(speaker.getHotspot());
        assertTrue(driver.waitUntil(() -> shows("HomeNet"), 15));
        driver.tap("HomeNet");
        driver.type("et_pwd", "wrong-password");
        driver.tap("btn_next");
        // With a wrong password the speaker's join fails, and the retry page can take long to
        // appear, so the wait runs up to 80.
        assertTrue(driver.waitUntil(() -> shows("btn_retry"), 80));
        // The failure hint names the speaker's hotspot, so the user knows which network to join
        // again.
        assertTrue(((TextView) driver.find("tv_hint1")).getText().toString().contains(speaker.getHotspot()));
        driver.tap("Help");
        // The help text gives the speaker's hotspot address as an HTTP link.
        assertTrue(((TextView) driver.find("tv_hint")).getText().toString().contains("http://" + Speaker.hotspotAddress()));
        driver.back();
        driver.joinWifi("HomeNet");
        // Joining HomeNet from the failed page starts the search for the speaker again.
        assertTrue(driver.waitUntil(() -> shows("tv_connecting"), 10));
        // The speaker never joined HomeNet, so it is still in setup mode with its hotspot open.
        assertNotNull(speaker.getHotspot());
    }

    @Test
    public void speakerMovedToItsHotspotJoinsHomeNetAgainAndIsFoundThere() throws Exception {
        signedIn();
        Speaker speaker = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
        String uuid = WAApplication.instance.currentDevice.uuid;
        driver.tap("img_settings");
        driver.tap("NETWORK");
        // The network page shows the network the speaker is on now.
        assertEquals("HomeNet", ((TextView) driver.find("tv_network")).getText().toString());
        driver.tap("CHANGE NETWORK");
        driver.tap("NEXT");
        // The speaker enters setup mode only now, after the app has started the change-network
        // flow.
        speaker.holdWifiButton();
        driver.tap("Go to Wi-Fi settings");
        driver.joinWifi(speaker.getHotspot());
        assertTrue(driver.waitUntil(() -> shows("HomeNet"), 20));
        driver.tap("HomeNet");
        driver.type("et_pwd", "homenet123");
        driver.tap("btn_next");
        assertTrue(driver.waitUntil(() -> shows("Your speaker is connected to Wi-Fi."), 30));
        // A successful join closes the hotspot.
        assertNull(speaker.getHotspot());
        // The same uuid must turn up at the speaker's HomeNet address, so the known device record
        // is updated rather than lost.
        assertTrue(driver.waitUntil(() -> DeviceManager.getInstance().findDevice(uuid) != null
                && DeviceManager.getInstance().findDevice(uuid).ip.equals(speaker.getIp()), 10));
    }

    @Test
    public void timeZoneIsSavedOnTheSpeakerAndSelectedWhenReopened() {
        signedIn();
        Speaker speaker = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
        driver.tap("img_settings");
        driver.tap("TIME ZONE");
        assertTrue(driver.waitUntil(() -> shows("Central Time"), 10));
        // Save stays disabled until a zone is picked.
        assertFalse(driver.find("btn_save").isEnabled());
        driver.tap("Central Time");
        driver.tap("rb_yes");
        driver.tap("btn_save");
        assertTrue(driver.screen().contains("Saved."));
        // Central Time is saved as an offset of -6, and Yes on daylight saving shows as dst "1" in
        // the speaker's extended status.
        assertTrue(driver.waitUntil(() -> speaker.getTimeZone() == -6f && speaker.command("getStatusEx").contains("\"dst\":\"1\""), 10));
        driver.tap("TIME ZONE");
        // On reopening, the Central Time row carries the check icon, found through the row's
        // parent view.
        assertTrue(driver.waitUntil(() -> shows("Central Time") && shadowOf(((ImageView) ((View) driver.find("Central Time").getParent())
                .findViewById(R.id.iv_check_icon)).getDrawable()).getCreatedFromResId() == R.drawable.icon_check, 10));
        // No after Yes: the two buttons exclude each other and the speaker keeps no daylight saving
        driver.tap("Pacific Time");
        driver.tap("rb_no");
        driver.tap("btn_save");
        // Pacific Time is saved as -8, and No gives dst "0".
        assertTrue(driver.waitUntil(() -> speaker.getTimeZone() == -8f && speaker.command("getStatusEx").contains("\"dst\":\"0\""), 10));
        driver.tap("TIME ZONE");
        assertTrue(driver.waitUntil(() -> shows("Atlantic Time"), 10));
        ListView zones = (ListView) driver.find("list_view");
        // The list's last row is the footer holding the daylight-saving buttons, built through the
        // adapter so their state can be read.
        View footer = zones.getAdapter().getView(zones.getCount() - 1, null, zones);
        assertTrue(((RadioButton) footer.findViewById(R.id.rb_no)).isChecked());
        assertFalse(((RadioButton) footer.findViewById(R.id.rb_yes)).isChecked());
    }

    @Test
    public void renamesGroupedSlaveThroughItsGroupAndItsMasterAndTheCloudFollows() throws Exception {
        signedIn();
        Speaker master = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
        Speaker slave = groupedUnderCurrent();
        driver.tap("img_manage");
        driver.tap("img_settings");
        assertTrue(driver.waitUntil(() -> driver.current() instanceof GroupSettingsActivity, 10));
        ((RecyclerView) driver.find("recyclerView")).getChildAt(1).findViewById(R.id.img_settings).performClick();
        assertTrue(driver.waitUntil(() -> shows("RENAME"), 10));
        driver.tap("RENAME");
        driver.type("et_name", "");
        // An empty name keeps the button disabled.
        assertFalse(driver.find("btn_next").isEnabled());
        // The master's name in lower case is refused, so the duplicate check ignores case.
        driver.type("et_name", master.getName().toLowerCase());
        driver.tap("btn_next");
        assertTrue(driver.screen().contains("A speaker with this name already exists."));
        driver.type("et_name", "Lounge");
        driver.tap("btn_next");
        // The rename must reach both the slave and the cloud records.
        assertTrue(driver.waitUntil(() -> slave.getName().equals("Lounge") && cloudHolds("Lounge"), 10));

        // Backs out at most four screens, stopping as soon as the main screen shows.
        for (int i = 0; i < 4 && !(driver.current() instanceof IHOMEMainActivity); i++) driver.back();
        driver.tap("img_settings");
        driver.tap("RENAME");
        // a rename the switched-off speaker never gets gives up, and the next one still reaches it
        master.stop();
        driver.type("et_name", "Attic");
        driver.tap("btn_next");
        // The rename sent to the stopped speaker gives up and closes the loading dialog within the
        // wait.
        assertTrue(driver.waitUntil(() -> !shows("Please wait..."), 10));
        // Once restarted, the master must take the next rename, so the failed attempt left nothing
        // blocking.
        master.start();
        driver.type("et_name", "Den");
        driver.tap("btn_next");
        assertTrue(driver.waitUntil(() -> master.getName().equals("Den") && cloudHolds("Den"), 10));
        assertTrue(driver.waitUntil(() -> shows("Den"), 10));
        driver.back();
        // Back on the main screen, the current speaker's name row shows the new name.
        assertTrue(driver.waitUntil(() -> ((TextView) driver.find("tv_speaker_name")).getText().toString().equals("Den"), 10));
        driver.tap("img_manage");
        assertTrue(driver.waitUntil(() -> shows("Den"), 10));
    }

    @Test
    public void newSpeakerJoinsHomeNetIsNamedStudyWithItsTimeZoneAndTheCloudKeepsIt() throws Exception {
        signedIn();
        String masterUuid = WAApplication.instance.currentDevice.uuid;
        groupedUnderCurrent();
        Speaker speaker = newSpeaker("iHome_CAV5");
        driver.tap("img_manage");
        driver.tap("Set up a new speaker");
        driver.tap("Air");
        driver.tap("btn_dev_add");
        driver.tap("NEXT");
        driver.tap("NEXT");
        driver.tap("Go to Wi-Fi settings");
        driver.joinWifi(speaker.getHotspot());
        // The hotspot's list shows every network the speaker sees, here HomeNet and Neighbour.
        assertTrue(driver.waitUntil(() -> shows("HomeNet") && shows("Neighbour"), 15));
        driver.tap("btn_next");
        // Tapping next before choosing a network does not leave the page: the password field is
        // still there.
        assertNotNull(driver.find("et_pwd"));
        driver.tap("HomeNet");
        driver.type("et_pwd", "homenet123");
        driver.tap("btn_next");
        assertTrue(driver.waitUntil(() -> shows("Your speaker is connected to Wi-Fi."), 30));
        // Joining HomeNet closes the new speaker's hotspot.
        assertNull(speaker.getHotspot());
        driver.tap("NEXT");
        driver.type("et_name", "Study");
        driver.tap("btn_next");
        // Naming the speaker leads straight to the time-zone page.
        assertTrue(driver.waitUntil(() -> shows("Central Time"), 10));
        driver.tap("Central Time");
        driver.tap("rb_yes");
        driver.tap("btn_save");
        assertTrue(driver.waitUntil(() -> speaker.getTimeZone() == -6f, 10));
        assertEquals("Study", speaker.getName());
        // the Alexa pages follow; back leads to the main screen
        assertTrue(driver.waitUntil(() -> shows("btn_sign_out"), 10));
        // At most three backs lead from the pages after setup to the main screen.
        for (int i = 0; i < 3 && !(driver.current() instanceof IHOMEMainActivity); i++) driver.back();
        assertTrue(driver.current() instanceof IHOMEMainActivity);
        driver.tap("img_manage");
        assertTrue(driver.waitUntil(() -> shows("Study"), 10));
        // The cloud gains a record under the new speaker's name.
        assertTrue(driver.waitUntil(() -> cloudHolds("Study"), 10));
        // the group the phone knew before it joined the hotspot is found again with its slave
        assertTrue(driver.waitUntil(() -> DeviceCache.getInstance().getSlaves(masterUuid).size() == 1, 10));
    }
}
