package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.activity.SpeakerSettingsActivity;
import com.galsaza.custom.ihome.cloud.PrefsStore;
import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.firmware.FirmwareListener;
import com.galsaza.firmware.FirmwareUpdater;
import com.galsaza.firmware.UpdateStatus;
import com.galsaza.adapter.AliasAdapter;
import com.galsaza.model.PropertyItem;
import com.galsaza.model.source.SourceInfo;
import com.galsaza.model.source.SourceListStore;
import com.galsaza.model.gesture.NamedValue;
import com.galsaza.start.AppDriver;
import com.galsaza.start.StandIns;
import com.galsaza.model.DeviceInfo;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;
import com.galsaza.view.pagesdevconfig.DeviceConnectAPActivity;
import com.galsaza.view.pagesdevconfig.bt_transmitter.BTSpeakersSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Speaker;

/** The device-centre pages, each opened from its row in the chosen speaker's settings. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCentreTest {

    private AppDriver driver;
    private Speaker speaker;

    @Before
    public void openSettings() throws Exception {
        StandIns.start();
        for (Speaker speaker : StandIns.speakers.all()) {
            speaker.command("restoreToDefault");
        }
        // An account key is saved before launch so the app has stored credentials when it starts.
        Credentials saved = new Credentials();
        saved.setApiKey("key-1");
        PrefsStore.saveUserInfo(WAApplication.instance, saved);
        driver = new AppDriver().launch();
        // This waits up to 20 seconds for both the main page and a current device, which tapping
        // rl_speaker relies on.
        assertTrue(driver.waitUntil(() -> driver.current() instanceof IHOMEMainActivity
                && WAApplication.instance.currentDevice != null, 20));
        driver.tap("rl_speaker");
        assertEquals(SpeakerSettingsActivity.class, driver.current().getClass());
        speaker = StandIns.speakers.byIp(WAApplication.instance.selectedDevice.ip);
    }

    /** Taps the settings row that carries this value, as a finger on it would. */
    private void openRow(int value) {
        // Rows are matched by their NamedValue value, not by position, so a reordered settings
        // list still opens the same page. An absent value fails the test with an AssertionError.
        ListView list = (ListView) driver.find("list_view");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((NamedValue) list.getAdapter().getItem(i)).value == value) {
                list.performItemClick(null, i, i);
                // One second lets the next page open before the caller looks for its views.
                driver.waitFor(1);
                return;
            }
        }
        throw new AssertionError("no row " + value);
    }

    private String text(String id) {
        return ((TextView) driver.find(id)).getText().toString();
    }

    @Test
    public void aboutListsTheSpeakerAndHidesItsHotspot() {
        // Row value 11 opens the about page, whose rows fill in asynchronously, hence the wait for
        // more than eight.
        openRow(11);
        assertTrue(driver.current() instanceof AboutDeviceActivity);
        ListView list = (ListView) driver.find("vlist");
        assertTrue(driver.waitUntil(() -> list.getAdapter().getCount() > 8, 10));
        StringBuilder values = new StringBuilder();
        int hideRow = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            PropertyItem item = (PropertyItem) list.getAdapter().getItem(i);
            // Values are joined with '|', so the check below passes only when HomeNet, 89% and the
            // speaker's IP are three consecutive rows, as in "|HomeNet|89%|<ip>|".
            values.append(item.value).append('|');
            if (item.key == 14) hideRow = i;
        }
        assertTrue(values.toString(), values.toString().contains("|HomeNet|89%|" + speaker.getIp() + "|"));
        assertTrue(values.toString(), values.toString().contains("EN_US"));
        // The row with key 14 is clicked through the view the adapter builds for it, and within
        // ten seconds the speaker must report hideSSID "1".
        list.getAdapter().getView(hideRow, null, list).performClick();
        assertTrue(driver.waitUntil(() -> speaker.command("getStatusEx").contains("\"hideSSID\":\"1\""), 10));
    }

    @Test
    public void anotherLanguageIsSavedOnTheSpeaker() {
        openRow(12);
        ListView list = (ListView) driver.find("vlist");
        // Three languages are listed with German second, and picking it must store "Ger_de" on the
        // speaker.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("German", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        assertTrue(driver.waitUntil(() -> speaker.command("getStatusEx").contains("\"language\":\"Ger_de\""), 10));
    }

    @Test
    public void theSleepTimerIsSetAndTurnedOff() {
        openRow(13);
        // Progress 1800 is set on the seek bar and vmore saves it; the check accepts any shutdown
        // value above 1790, ten below the 1800 set.
        driver.slide("sb_time", 1800);
        driver.tap("vmore");
        assertTrue(driver.waitUntil(() -> Integer.parseInt(speaker.command("getShutdown")) > 1790, 10));
        // Progress 0, saved the same way, must turn the timer off, which reads back as "0".
        driver.slide("sb_time", 0);
        driver.tap("vmore");
        assertTrue(driver.waitUntil(() -> speaker.command("getShutdown").equals("0"), 10));
    }

    @Test
    public void wifiStrengthFollowsTheSpeaker() {
        openRow(14);
        assertEquals("Wi-Fi network:HomeNet", text("vtxt"));
        assertEquals("Strength:62%", text("vtxt1"));
        speaker.centre.setSignal(-40);
        assertTrue(driver.waitUntil(() -> text("vtxt1").equals("Strength:100%"), 15));
    }

    @Test
    public void bassSnapsToItsStepAndReachesTheSpeaker() {
        openRow(15);
        // Progress 73 is not kept: the bar settles on 70, and the speaker then reports bass 2.
        driver.slide("sb_bass", 73);
        assertEquals(70, ((SeekBar) driver.find("sb_bass")).getProgress());
        assertTrue(driver.waitUntil(() -> speaker.getBass() == 2, 10));
    }

    @Test
    public void bluetoothSpeakersShowTheHistoryAndConnectOne() {
        openRow(16);
        assertTrue(driver.waitUntil(() -> driver.current() instanceof BTSpeakersSettingActivity, 10));
        ListView list = (ListView) driver.find("vlist");
        // The history has two speakers. Clicking the second opens a dialog whose first option
        // connects it, after which the speaker reports 11:22:33:44:55:02 and the first row reads
        // "Car Speaker (connected)".
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(null, 0, 0);
        assertTrue(driver.waitUntil(() -> speaker.centre.getBtConnected().equals("11:22:33:44:55:02"), 10));
        assertTrue(driver.waitUntil(() -> "Car Speaker (connected)".equals(list.getAdapter().getItem(0)), 10));
    }

    @Test
    public void aPresetNameRenamesTheSpeakerAndATakenOneIsRefused() {
        openRow(11);
        ListView about = (ListView) driver.find("vlist");
        assertTrue(driver.waitUntil(() -> about.getAdapter().getCount() > 8, 10));
        for (int i = 0; i < about.getAdapter().getCount(); i++) {
            // Each row with key 0 is clicked, which opens the preset-name page.
            if (((PropertyItem) about.getAdapter().getItem(i)).key == 0) about.performItemClick(null, i, i);
        }
        assertTrue(driver.waitUntil(() -> driver.current() instanceof AliasSettingActivity, 10));
        ListView names = (ListView) driver.find("vlist");
        AliasAdapter aliases = (AliasAdapter) names.getAdapter();
        String taken = speaker.getName().equals("Kitchen") ? "Living Room" : "Kitchen";
        // The row position is looked up in the adapter's items, so the order of the preset names
        // does not matter.
        names.performItemClick(null, aliases.getItems().indexOf(taken), 0);
        driver.tap("vmore");
        assertTrue(driver.screen(), driver.screen().contains("A speaker with this name already exists."));
        names.performItemClick(null, aliases.getItems().indexOf("Patio"), 0);
        driver.tap("vmore");
        assertTrue(driver.waitUntil(() -> driver.current() instanceof AliasSuccessActivity, 10));
        assertEquals("Patio", speaker.getName());
        assertEquals("Patio was renamed and added.", text("tv_suc_txt"));
    }

    @Test
    public void servicesTurnedOffStayOffAfterARelaunch() {
        openRow(17);
        ListView list = (ListView) driver.find("vlist");
        // Rows 1 and 2 are toggled through their views and back leaves the page, after which the
        // store must hold exactly two closed sources.
        list.getAdapter().getView(1, null, list).performClick();
        list.getAdapter().getView(2, null, list).performClick();
        driver.back();
        int off = 0;
        for (SourceInfo source : SourceListStore.getInstance().loadUserSources()) {
            if (!source.open) off++;
        }
        assertEquals(2, off);
        // The store keeps the first test's file for the whole run: later tests get every service back.
        List<SourceInfo> sources = SourceListStore.getInstance().loadUserSources();
        SourceListStore.setAllOpen(true, sources);
        SourceListStore.getInstance().saveUserSources(sources);
    }

    @Test
    public void theZipCodeRowStartsTheSmartLinkSetup() {
        openRow(11);
        ListView about = (ListView) driver.find("vlist");
        assertTrue(driver.waitUntil(() -> about.getAdapter().getCount() > 8, 10));
        for (int i = 0; i < about.getAdapter().getCount(); i++) {
            // The row with key 17 opens the SmartLink setup page.
            if (((PropertyItem) about.getAdapter().getItem(i)).key == 17) about.performItemClick(null, i, i);
        }
        assertTrue(driver.waitUntil(() -> driver.current() instanceof LinkDeviceAddActivity, 10));

        // Wi-Fi lost and back on the network page: the app knows it is gone, and connecting works again
        driver.tap("btn_setup_wifi");
        assertTrue(driver.waitUntil(() -> driver.find("btn_connect_speaker") != null, 10));
        // Turning Wi-Fi off must clear wifiAvailable and disable btn_connect_speaker at once, with
        // no wait; turning it back on re-enables the button.
        driver.setWifi(false);
        assertFalse(WAApplication.instance.wifiAvailable);
        assertFalse(driver.find("btn_connect_speaker").isEnabled());
        driver.setWifi(true);
        assertTrue(driver.find("btn_connect_speaker").isEnabled());
    }

    @Test
    public void aSpeakerOnItsBackupFirmwareJoinsANetworkWithTheRightPassword() {
        speaker.centre.setBackup(true);
        openRow(11);
        ListView about = (ListView) driver.find("vlist");
        assertTrue(driver.waitUntil(() -> about.getAdapter().getCount() > 8, 10));
        for (int i = 0; i < about.getAdapter().getCount(); i++) {
            if (((PropertyItem) about.getAdapter().getItem(i)).key == 3) about.performItemClick(null, i, i);
        }
        driver.tap("dlg_confirm_ok");
        assertTrue(driver.waitUntil(() -> driver.current() instanceof DeviceConnectAPActivity, 10));
        ListView networks = (ListView) driver.find("vlist");
        // Three networks are offered with Neighbour second. "abc" must be refused with the
        // wrong-password message, and "secret99" on a second try must move the speaker onto
        // Neighbour.
        assertTrue(driver.waitUntil(() -> networks.getAdapter().getCount() == 3, 10));
        assertEquals("Neighbour", ((DeviceInfo) networks.getAdapter().getItem(1)).ssid);
        networks.performItemClick(null, 1, 1);
        driver.type("dlg_password_input", "abc");
        driver.tap("dlg_password_ok");
        assertTrue(driver.screen(), driver.screen().contains("Wrong Wi-Fi password."));
        networks.performItemClick(null, 1, 1);
        driver.type("dlg_password_input", "secret99");
        driver.tap("dlg_password_ok");
        assertTrue(driver.waitUntil(() -> speaker.centre.getEssid().equals("Neighbour"), 10));
    }

    @Test
    public void theFirmwareRowInstallsTheOfferedUpdateAndFindsTheSpeakerAgain() {
        // The offer is made before the about page opens. The key 3 row and its confirm then run
        // the whole update, given up to 100 seconds, and the speaker must end on 2.0.0.
        speaker.offerFirmware("2.0.0");
        openRow(11);
        ListView about = (ListView) driver.find("vlist");
        assertTrue(driver.waitUntil(() -> about.getAdapter().getCount() > 8, 10));
        for (int i = 0; i < about.getAdapter().getCount(); i++) {
            if (((PropertyItem) about.getAdapter().getItem(i)).key == 3) about.performItemClick(null, i, i);
        }
        driver.tap("dlg_confirm_ok");
        assertTrue(driver.waitUntil(() -> driver.screen().contains("The firmware update is complete."), 100));
        assertEquals("2.0.0", speaker.getFirmware());
    }

    @Test
    public void theUpdaterStartsTheSpeakersDownloadOfTheOfferedFirmware() {
        speaker.offerFirmware("2.0.0");
        // The listener may be called from another thread while waitUntil reads the list, so a
        // copy-on-write list lets the adds and reads overlap.
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        // The updater is called directly with the app's selected device, skipping the settings
        // pages.
        FirmwareUpdater.startUpdate(WAApplication.instance.selectedDevice, new FirmwareListener() {
            public void onStarted() {}
            public void onStatusChanged(UpdateStatus us, String text) { statuses.add(us.status); }
            public void onFailed() {}
            public void onStalled(UpdateStatus us, String text) {}
            public void onTimeout() {}
            public void onUnknownStatus() {}
            public void onCompleted() {}
        });
        // status 1: the speaker is downloading; without a start it answers 0 until the poller times out
        assertTrue(driver.waitUntil(() -> statuses.contains(1), 15));
    }

    @After
    public void restoreSpeakers() {
        // Every speaker is reset again so that what a test changed on a speaker is undone before
        // the next test.
        for (Speaker speaker : StandIns.speakers.all()) {
            speaker.command("restoreToDefault");
        }
    }
}
