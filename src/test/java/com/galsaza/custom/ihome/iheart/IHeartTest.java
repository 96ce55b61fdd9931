/*
 * Drives the radio pages reached from the main screen. It covers the signed-out choice between
 * sign-in and log-in, log-in and account creation with their field checks, and the settings page
 * with explicit content, the terms link and log-out with confirmation. It also covers picking a
 * favourite station as a smart-button preset. Each test makes a fresh account through listener(),
 * opens the main screen and taps through AppDriver, then checks both the screen and the state
 * recorded by the speaker or the service. The services start once for the class, and the speakers
 * are reset after every test.
 */
package com.galsaza.custom.ihome.iheart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.custom.ihome.account.PlayViewFragmentTest;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.activity.SpeakerSettingsActivity;
import com.galsaza.start.AppDriver;
import com.galsaza.start.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Speaker;

/** The iHeartRadio pages from the main screen, against the speaker stand-in and the iHeartRadio replacement. */
@RunWith(RobolectricTestRunner.class)
public class IHeartTest {

    /**
     * Counts the accounts made by listener(), so that each gets a distinct email.
     */
    private static int accounts;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /**
     * Tests sign the speaker in or change its key mapping, and resetting after each keeps one
     * test's sign-in out of the next.
     */
    @After
    public void restoreSpeakers() {
        StandIns.restoreSpeakers();
    }

    /** A new listener of the replacement with one favourite (Standin Jazz) and one station heard (Loop FM). */
    private static String listener() {
        // The pre-increment makes the first address use 1 and each later call a higher number, so
        // createAccount never meets a taken email here.
        String email = "listener" + (++accounts) + "@example.com";
        StandIns.iheart.createAccount(email, "radio123");
        StandIns.iheart.addFavorite(email, "1202");
        StandIns.iheart.addHistory(email, "1201");
        return email;
    }

    private static Speaker speaker() {
        return StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
    }

    /**
     * Fills and submits the log-in form, which must already be on screen.
     */
    private static void logIn(AppDriver driver, String email, String password) {
        driver.tap("btn_log_in");
        driver.type("veditname", email);
        driver.type("veditpwd", password);
        driver.tap("vconfirm");
    }

    @Test
    public void signedOutSpeakerOffersSignInAndLogInAndBackReturnsToTheMainScreen() {
        AppDriver driver = PlayViewFragmentTest.mainScreen();
        driver.tap("img_source_iheart");
        assertTrue(driver.waitUntil(() -> driver.find("btn_sign_in") != null && driver.find("btn_log_in") != null, 10));
        driver.back();
        assertTrue(driver.waitUntil(() -> driver.current() instanceof IHOMEMainActivity, 10));
    }

    @Test
    public void logInChecksBothFieldsAndThePasswordThenOpensSettingsWithTheSpeakerSignedIn() {
        String email = listener();
        AppDriver driver = PlayViewFragmentTest.mainScreen();
        driver.tap("img_source_iheart");
        assertTrue(driver.waitUntil(() -> driver.find("btn_log_in") != null, 10));
        // With the password filled, an empty email is refused with a message.
        logIn(driver, "", "radio123");
        assertNotNull(driver.find("The email address cannot be empty."));
        driver.type("veditname", email);
        // The email is now filled and the password cleared, so only the password check can fire.
        driver.type("veditpwd", "");
        driver.tap("vconfirm");
        assertNotNull(driver.find("The password cannot be empty."));
        driver.type("veditpwd", "wrong");
        driver.tap("vconfirm");
        assertTrue(driver.waitUntil(() -> driver.find("Sign-in failed") != null, 10));
        // A refused password leaves the speaker with no signed-in user.
        assertNull(speaker().getIHeartUser());

        driver.type("veditpwd", "radio123");
        driver.tap("vconfirm");
        // A successful log-in goes straight to the settings page and hands the account to the
        // speaker.
        assertTrue(driver.waitUntil(() -> driver.find("SETTINGS") != null && driver.find("Account options") != null, 10));
        assertEquals(email, speaker().getIHeartUser());
    }

    @Test
    public void createAccountRefusesATakenEmailAndSignsTheSpeakerInWithANewOne() {
        String taken = listener();
        AppDriver driver = PlayViewFragmentTest.mainScreen();
        driver.tap("img_source_iheart");
        assertTrue(driver.waitUntil(() -> driver.find("btn_sign_in") != null, 10));
        driver.tap("btn_sign_in");
        // The sign-in button opens the same form as log-in, but titled for account creation.
        assertEquals("Create account", ((TextView) driver.find("vtitle")).getText().toString());
        driver.type("veditname", taken);
        driver.type("veditpwd", "other");
        driver.tap("vconfirm");
        // Creating an account for an email that listener() already made fails with the same
        // message as a wrong log-in.
        assertTrue(driver.waitUntil(() -> driver.find("Sign-in failed") != null, 10));
        assertNull(speaker().getIHeartUser());

        // Only the email changes, and the password typed before stays in its field.
        driver.type("veditname", "newcomer@example.com");
        driver.tap("vconfirm");
        assertTrue(driver.waitUntil(() -> driver.find("SETTINGS") != null, 10));
        assertEquals("newcomer@example.com", speaker().getIHeartUser());
        // A new account starts with explicit content off, stored as "0".
        assertEquals("0", StandIns.iheart.explicit("newcomer@example.com"));
    }

    @Test
    public void settingsToggleExplicitContentOpenTheTermsAndLogOutAfterConfirming() {
        String email = listener();
        AppDriver driver = PlayViewFragmentTest.mainScreen();
        driver.tap("img_source_iheart");
        assertTrue(driver.waitUntil(() -> driver.find("btn_log_in") != null, 10));
        logIn(driver, email, "radio123");
        assertTrue(driver.waitUntil(() -> driver.find("Account options") != null, 10));

        driver.tap("Account options");
        driver.tap("vexplicit");
        // The toggle reaches the service, whose value turns to "1".
        assertTrue(driver.waitUntil(() -> "1".equals(StandIns.iheart.explicit(email)), 10));
        driver.back();
        assertTrue(driver.waitUntil(() -> driver.find("vstatus") != null, 10));
        // Back on settings, the status row reflects the new value.
        assertEquals("On", ((TextView) driver.find("vstatus")).getText().toString());

        driver.tap("Terms of use");
        // The terms row starts an outside intent, and the last one recorded carries the terms page
        // address.
        assertEquals("http://www.iheart.com/news/terms-of-use-11584658/", driver.outside.get(driver.outside.size() - 1).getDataString());

        driver.tap("Log out");
        // Cancelling the confirmation leaves both the page and the speaker's sign-in untouched.
        driver.tap("dlg_confirm_cancel");
        assertNotNull(driver.find("SETTINGS"));
        assertEquals(email, speaker().getIHeartUser());
        driver.tap("Log out");
        // Only confirming signs the speaker out and returns to the signed-out choice.
        driver.tap("dlg_confirm_ok");
        assertTrue(driver.waitUntil(() -> driver.find("btn_log_in") != null && driver.find("btn_sign_in") != null, 10));
        assertNull(speaker().getIHeartUser());
    }

    @Test
    public void aStationFromTheFavoritesBecomesTheButtonsPresetAndTheSpeakerPlaysIt() {
        String email = listener();
        AppDriver driver = PlayViewFragmentTest.mainScreen();
        Speaker speaker = speaker();
        driver.tap("rl_speaker");
        assertTrue(driver.waitUntil(() -> driver.current() instanceof SpeakerSettingsActivity && driver.find("Smart buttons") != null, 10));
        driver.tap("Smart buttons");
        // the rows take taps once the speaker's presets are read (the loading window closed)
        assertTrue(driver.waitUntil(() -> driver.find("Double tap") != null && driver.find("Please wait...") == null, 10));
        driver.tap("Double tap");
        driver.tap("tv_iheart");
        // not signed in: log in first, then the stations
        assertTrue(driver.waitUntil(() -> driver.find("btn_log_in") != null, 10));
        logIn(driver, email, "radio123");
        // After log-in the list first shows the heard stations, where Loop FM (id 1201 from
        // addHistory) appears, and the favourites tab holds Standin Jazz (1202 from addFavorite).
        assertTrue(driver.waitUntil(() -> driver.find("Loop FM") != null, 10));
        driver.tap("rb_favorites");
        assertTrue(driver.waitUntil(() -> driver.find("Standin Jazz") != null, 10));

        StringBuilder screens = new StringBuilder();
        driver.tap("Standin Jazz");
        // The "Saved." notice can vanish between polls, so every screen seen is appended and the
        // search runs over all of them.
        assertTrue(driver.waitUntil(() -> screens.append(driver.screen()).indexOf("~~ Saved.") >= 0, 10));
        // back on the button's audio options; one back shows the buttons
        assertTrue(driver.waitUntil(() -> driver.current() instanceof SpeakerSettingsActivity && driver.find("tv_iheart") != null, 10));
        driver.back();
        assertTrue(driver.waitUntil(() -> driver.find("Standin Jazz") != null && driver.find("Double tap") != null, 10));
        // The preset is stored as XML that names the source and a station address built from the
        // cavalier.iheart.url property plus station 1202.
        assertTrue(speaker.getKeyMapping().contains("<Source>iHeartRadio</Source><Url>" + System.getProperty("cavalier.iheart.url") + "/api/v2/content/liveStations/1202</Url>"));

        // Pressing preset 1 plays the stored station, and playing it puts 1202 at the head of the
        // account's history, ahead of the 1201 that listener() added.
        assertTrue(speaker.pressPreset(1));
        assertEquals("Standin Jazz", speaker.getCurrentTrack().title);
        assertEquals("1202", StandIns.iheart.history(email).get(0));
    }
}
