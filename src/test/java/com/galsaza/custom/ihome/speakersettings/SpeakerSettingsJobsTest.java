/*
 * Works the speaker settings pages against the StandIns speakers: grouping and group volume, the
 * brightness schedule, the menu rows, bass and treble, smart buttons, the alarm, the firmware page
 * and updates, and the light. Most tests reach the main screen through
 * PlayViewFragmentTest.mainScreen and act through AppDriver taps and slides. They then poll the
 * speaker's own state with waitUntil, as changes reach it only after the driver lets time pass.
 * The driver and master fields are set per test and shared with the helpers startGrouped and
 * settings. After each test the driver ends its activities and StandIns.restoreSpeakers resets the
 * speakers.
 */
package com.galsaza.custom.ihome.speakersettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.account.PlayViewFragmentTest;
import com.galsaza.custom.ihome.activity.GroupSettingsActivity;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.activity.SpeakerSettingsActivity;
import com.galsaza.custom.ihome.cloud.PrefsStore;
import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.model.gesture.NamedValue;
import com.galsaza.service.DeviceCache;
import com.galsaza.start.AppDriver;
import com.galsaza.start.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Speaker;
import standin.Track;

/** The speaker's settings pages, from the main screen and the speakers page, against the stand-in speakers. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerSettingsJobsTest {
    /**
     * Set by each test or helper; restoreSpeakers ends it only if the test got as far as creating
     * it.
     */
    private AppDriver driver;
    /**
     * The speaker the main screen shows, found by the current device's IP.
     */
    private Speaker master;
    /**
     * Set only by startGrouped; the tests that skip it leave it unset.
     */
    private Speaker slave;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /** Signs in, then groups the other speaker under the one the main screen shows, and waits for the app to know it. */
    private void startGrouped() {
        driver = PlayViewFragmentTest.mainScreen();
        master = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
        // If master is speakers.get(0), slave is get(1); otherwise slave is get(0). Either way
        // slave is never master.
        slave = StandIns.speakers.get(master == StandIns.speakers.get(0) ? 1 : 0);
        slave.joinGroup(master);
        // The join is made on the speaker side, so the test waits up to 12 s for the app's
        // DeviceCache to list exactly one slave under the current device's uuid.
        assertTrue(driver.waitUntil(() -> DeviceCache.getInstance().getSlaves(WAApplication.instance.currentDevice.uuid).size() == 1, 12));
    }

    @Test
    public void groupVolumeMovesBothSpeakers() {
        startGrouped();
        driver.tap("img_manage");
        driver.tap("img_settings");
        assertTrue(driver.waitUntil(() -> driver.current() instanceof GroupSettingsActivity, 10));
        RecyclerView rows = (RecyclerView) driver.find("recyclerView");
        // Two rows, the master and its one slave; getChildAt(1) below is taken as the slave's row.
        assertEquals(2, rows.getChildCount());
        int masterBefore = master.getVolume();
        int slaveBefore = slave.getVolume();
        driver.slide("pb_group_volume", 60);
        // Only the direction is checked: after the slide to 60 both volumes must rise above the
        // levels read just before it.
        assertTrue(driver.waitUntil(() -> master.getVolume() > masterBefore && slave.getVolume() > slaveBefore, 10));

        // The slave's row: its channel goes through the master, its gear opens its own settings.
        rows.getChildAt(1).findViewById(R.id.rb_right).performClick();
        // The tap is made in the app's row, but the check reads the slave speaker's own channel,
        // which must become 2 after rb_right.
        assertTrue(driver.waitUntil(() -> slave.getChannel() == 2, 10));
        rows.getChildAt(1).findViewById(R.id.img_settings).performClick();
        assertTrue(driver.waitUntil(() -> driver.current() instanceof SpeakerSettingsActivity, 10));
        // The slave's own settings list has three rows. That is fewer than the main-screen menu,
        // which holds at least the eight rows checked in
        // theMainScreenGearOpensEverySettingsPageOfTheSpeaker.
        assertEquals(3, ((ListView) driver.find("list_view")).getCount());
    }

    @Test
    public void brightnessScheduleIsSavedOnTheSpeaker() {
        driver = PlayViewFragmentTest.mainScreen();
        master = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
        driver.tap("img_settings");
        driver.tap("BRIGHTNESS");
        // rb_on appears only once the brightness page has loaded, so it is waited for before
        // tapping.
        assertTrue(driver.waitUntil(() -> driver.find("rb_on") != null, 10));
        driver.tap("rb_on");
        driver.slide("vseek_dim", 2);
        driver.slide("vseek_brighten", 6);
        driver.tap("btn_next");
        // The LCD settings are matched as substrings of their text, so field order does not
        // matter. The slides to 2 and 6 must appear as dim_brightness 2 and brighten_brightness 6.
        assertTrue(driver.waitUntil(() -> master.getLcd().contains("\"dim_brightness\":2")
                && master.getLcd().contains("\"brighten_brightness\":6") && master.getLcd().contains("\"dim_enable\":1"), 10));
        // Saving returns to the menu; BRIGHTNESS showing again means the schedule page has closed.
        assertTrue(driver.waitUntil(() -> driver.find("BRIGHTNESS") != null, 10));

        // Off hides the schedule and saves both flags 0.
        driver.tap("BRIGHTNESS");
        // The reopened page must show rb_on checked, matching the schedule just saved.
        assertTrue(driver.waitUntil(() -> driver.find("rb_on") != null && ((CompoundButton) driver.find("rb_on")).isChecked(), 10));
        driver.tap("rb_off");
        // Checked at once without waiting, because tap already let 0.3 s pass; ll_content is
        // reached through the root view of rb_off.
        assertEquals(View.GONE, driver.find("rb_off").getRootView().findViewById(R.id.ll_content).getVisibility());
        driver.tap("btn_next");
        assertTrue(driver.waitUntil(() -> master.getLcd().contains("\"dim_enable\":0") && master.getLcd().contains("\"brighten_enable\":0"), 10));
    }

    /** Opens the speaker's settings from the main screen's gear. */
    private void settings() {
        driver = PlayViewFragmentTest.mainScreen();
        master = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
        driver.tap("img_settings");
        // Both conditions are needed, since the activity can be current before its list_view is
        // shown.
        assertTrue(driver.waitUntil(() -> driver.current() instanceof SpeakerSettingsActivity && driver.find("list_view") != null, 10));
    }

    /**
     * Throws if no visible view has that id or text, or if the view found is not a TextView.
     */
    private String text(String id) {
        return ((TextView) driver.find(id)).getText().toString();
    }

    @Test
    public void theMainScreenGearOpensEverySettingsPageOfTheSpeaker() {
        settings();
        ListView menu = (ListView) driver.find("list_view");
        StringBuilder rows = new StringBuilder();
        // Each name gets a trailing '|', so an expected row such as "ALARM" does not match a
        // longer name that only starts with it.
        for (int i = 0; i < menu.getCount(); i++) {
            rows.append(((NamedValue) menu.getItemAtPosition(i)).name).append('|');
        }
        for (String row : new String[]{"Smart buttons", "AUDIO", "RENAME", "FIRMWARE UPDATE", "NETWORK", "BRIGHTNESS", "ALARM", "TIME ZONE"}) {
            // The joined names are the failure message, so a missing row shows the whole menu.
            assertTrue(rows.toString(), rows.toString().contains(row + "|"));
        }
    }

    @Test
    public void theAudioPageShowsTheLevelsTheSpeakerHolds() {
        settings();
        // the levels are set on the bass and treble page, whose commands are not hidden
        driver.tap("BASS AND TREBLE");
        assertTrue(driver.waitUntil(() -> driver.find("sb_bass") != null, 10));
        driver.slide("sb_bass", 80);
        driver.slide("sb_treble", 30);
        // Slides of 80 and 30 must land as bass 3 and treble -2 on the speaker before the AUDIO
        // page is opened, so that page has these levels to read.
        assertTrue(driver.waitUntil(() -> master.getBass() == 3 && master.getTreble() == -2, 10));
        driver.back();
        driver.tap("AUDIO");
        assertTrue(driver.waitUntil(() -> driver.find("seek_bass") != null, 10));
        // The AUDIO page shows the same levels on its own bars: bass 3 as progress 8, treble -2 as
        // progress 3.
        assertEquals(8, ((SeekBar) driver.find("seek_bass")).getProgress());
        assertEquals(3, ((SeekBar) driver.find("seek_treble")).getProgress());
    }

    @Test
    public void smartButtonsTakeATrackControlAndASavedSpotifyPlaylist() {
        driver = PlayViewFragmentTest.mainScreen();
        master = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
        // Casting a Spotify track enables btn_save on the main screen. Saving it fills the
        // speaker's key mapping, which the smart-button page later offers as Blue Hour.
        master.castSpotify(new Track("Blue Hour", "Night Owls", "Late Songs", 201000, "spotify:track:4blueHour"));
        assertTrue(driver.waitUntil(() -> driver.find("btn_save") != null && driver.find("btn_save").isEnabled(), 10));
        driver.tap("btn_save");
        // A non-empty key mapping shows the save reached the speaker before the settings are
        // opened.
        assertTrue(driver.waitUntil(() -> !master.getKeyMapping().isEmpty(), 10));
        driver.tap("img_settings");
        driver.tap("Smart buttons");
        // Rows are tapped only once the "Please wait..." window has closed.
        assertTrue(driver.waitUntil(() -> driver.find("Double tap") != null && driver.find("Please wait...") == null, 10));
        driver.tap("Double tap");
        driver.tap("tv_track_reverse");
        // The same two-part wait guards the Triple tap row after the Double tap choice.
        assertTrue(driver.waitUntil(() -> driver.find("Triple tap") != null && driver.find("Please wait...") == null, 10));
        driver.tap("Triple tap");
        driver.tap("tv_spotify");
        assertTrue(driver.waitUntil(() -> driver.find("Blue Hour") != null, 10));
        driver.tap("Blue Hour");

        // reopened from the menu, the page reads both from the speaker
        assertTrue(driver.waitUntil(() -> driver.find("tv_spotify") != null, 10));
        // Two backs leave the playlist page and the smart-button page; AUDIO showing marks the
        // settings menu.
        driver.back();
        driver.back();
        assertTrue(driver.waitUntil(() -> driver.find("AUDIO") != null, 10));
        driver.tap("Smart buttons");
        assertTrue(driver.waitUntil(() -> driver.find("Double tap") != null && driver.find("Please wait...") == null, 10));
        ListView rows = (ListView) driver.find("list_view");
        // Row 0 is Double tap and row 1 Triple tap; their descriptions must match the two choices
        // made above.
        assertEquals("Previous track", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("Blue Hour", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_desc)).getText().toString());
    }

    @Test
    public void theAlarmIsSavedOnTheSpeakerAndShownAgain() {
        settings();
        driver.tap("ALARM");
        assertTrue(driver.waitUntil(() -> driver.find("tv_alarm_time") != null && driver.find("Please wait...") == null, 10));
        driver.tap("tv_alarm_time");
        // Only PM is chosen in the time dialog before OK; the time read back later is "07 : 00
        // PM".
        driver.tap("PM");
        driver.tap("OK");
        driver.tap("cb_alarm_set");
        driver.tap("tv_tone");
        driver.tap("Tone Sound3");
        // Choosing Tone Sound3 must make the speaker preview tone 2 before the tone dialog is
        // saved.
        assertTrue(driver.waitUntil(() -> master.getAlarmTonePreview() == 2, 10));
        driver.tap("btn_save");
        driver.tap("cb_monday");
        driver.tap("cb_friday");
        driver.slide("vseek_vol", 40);
        driver.tap("btn_save");
        // Waiting for the leading "1" marks the save; the whole alarm string is then compared
        // exactly.
        assertTrue(driver.waitUntil(() -> master.getAlarm().startsWith("1"), 10));
        assertEquals("11900134522", master.getAlarm());

        assertTrue(driver.waitUntil(() -> driver.find("AUDIO") != null, 10));
        driver.tap("ALARM");
        assertTrue(driver.waitUntil(() -> driver.find("tv_alarm_time") != null && driver.find("Please wait...") == null, 10));
        // After reopening, the page must show the saved time, tone and Friday again.
        assertEquals("07 : 00 PM", text("tv_alarm_time"));
        assertEquals("Sound3", text("tv_tone"));
        assertTrue(((CompoundButton) driver.find("cb_friday")).isChecked());
    }

    @Test
    public void theFirmwarePageShowsTheSpeakersVersions() {
        settings();
        driver.tap("FIRMWARE UPDATE");
        // The page is ready once btn_last_update shows and txt_hint is gone; up to 20 s are
        // allowed.
        assertTrue(driver.waitUntil(() -> driver.find("btn_last_update") != null && driver.find("txt_hint") == null, 20));
        assertEquals("Last updated: January 1, 2026\nFirmware: 1.0.0\nDSP: 1\nMCU: 1", text("btn_last_update"));
    }

    @Test
    public void theLightTakesAColourFromThePickerAndABrightness() {
        settings();
        driver.tap("COLOR MODE");
        assertTrue(driver.waitUntil(() -> driver.find("rb_one_color") != null, 10));
        driver.tap("rb_one_color");
        driver.tap("color_picker");
        driver.slide("vseek_light", 5);
        // rb_one_color must give colour mode 3, the picker tap the colour FF0000 (case ignored)
        // and the slide to 5 brightness 5.
        assertTrue(driver.waitUntil(() -> master.getColorMode() == 3 && master.getBrightness() == 5 && master.getRgb().equalsIgnoreCase("FF0000"), 10));

        // tv_ezlink_pre leaves the page; reopening COLOR MODE must show rb_one_color checked.
        driver.tap("tv_ezlink_pre");
        driver.tap("COLOR MODE");
        assertTrue(driver.waitUntil(() -> driver.find("rb_one_color") != null && ((CompoundButton) driver.find("rb_one_color")).isChecked(), 10));
    }

    @Test
    public void offeredFirmwareIsInstalledAndTheSuccessPageShowsIt() {
        // Every speaker is offered 2.0.0 before launch, so the update prompt appears whichever
        // speaker becomes current.
        for (Speaker speaker : StandIns.speakers.all()) {
            speaker.offerFirmware("2.0.0");
        }
        Credentials saved = new Credentials();
        saved.setApiKey("key-1");
        PrefsStore.saveUserInfo(WAApplication.instance, saved);
        driver = new AppDriver().launch();
        assertTrue(driver.waitUntil(() -> driver.find("dlg_confirm_ok") != null, 20));
        // master is looked up only after the prompt shows, when the app has a current device.
        master = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
        driver.tap("dlg_confirm_ok");
        assertTrue(driver.waitUntil(() -> driver.find("btn_last_update") != null
                && ((TextView) driver.find("btn_last_update")).getText().toString().contains("Firmware: 2.0.0"), 120));
        assertEquals("2.0.0", master.getFirmware());
        // back on the main screen, the installed speaker asks for no update
        driver.back();
        assertTrue(driver.waitUntil(() -> driver.find("img_manage") != null, 10));
        // No prompt on the main screen again shows the updated speaker no longer offers 2.0.0.
        assertNull(driver.find("dlg_confirm_ok"));
    }

    @Test
    public void anUpdateAfterWhichTheSpeakerDoesNotReturnEndsWithoutTheSuccessPage() {
        for (Speaker speaker : StandIns.speakers.all()) {
            speaker.offerFirmware("2.0.0");
            // Every speaker fails to return after updating, so the update on the current one must
            // end in the failure message.
            speaker.failRestartAfterUpdate();
        }
        driver = PlayViewFragmentTest.mainScreen();
        assertTrue(driver.waitUntil(() -> driver.find("dlg_confirm_ok") != null, 10));
        driver.tap("dlg_confirm_ok");
        // the update page's 130 s timer ends in the failure message
        assertTrue(driver.waitUntil(() -> driver.screen().contains("The speaker did not come back after the update."), 160));
        // The same dlg_confirm_ok id closes the failure message.
        driver.tap("dlg_confirm_ok");
        assertTrue(driver.waitUntil(() -> driver.current() instanceof IHOMEMainActivity, 10));
        // No btn_last_update on the main screen confirms the success page never showed.
        assertNull(driver.find("btn_last_update"));
    }

    @After
    public void restoreSpeakers() {
        // driver is null when a test failed before creating it.
        if (driver != null) driver.end();
        StandIns.restoreSpeakers();
    }
}
