package com.galsaza.custom.ihome.alexa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.activity.SpeakerSettingsActivity;
import com.galsaza.custom.ihome.cloud.PrefsStore;
import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.start.AppDriver;
import com.galsaza.start.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Speaker;

/** The Alexa page and the pages it leads to, against the speaker, account cloud and Amazon stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AlexaSignOutFragmentTest {

    private AppDriver driver;
    private Speaker speaker;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /** Starts the app signed in, with the account cloud's Alexa splash on or off, on its main screen. */
    private void launch(boolean splash) {
        StandIns.accounts.setAlexaSplash(WAApplication.instance.getString(R.string.app_name), splash);
        Credentials saved = new Credentials();
        saved.setApiKey("key-1");
        PrefsStore.saveUserInfo(WAApplication.instance, saved);
        driver = new AppDriver().launch();
        assertTrue(driver.waitUntil(() -> driver.current() instanceof IHOMEMainActivity && WAApplication.instance.currentDevice != null, 20));
        speaker = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip);
    }

    private void openAlexaPage() {
        driver.tap("img_source_alexa");
        assertTrue(driver.waitUntil(() -> text("tv_login_status").length() > 0 && text("tv_lan").length() > 0, 10));
    }

    /** Splash on: Sign in, then Set up on the splash page, up to Amazon's consent page. */
    private void throughTheSplashToAmazon() {
        launch(true);
        openAlexaPage();
        driver.tap("Sign in");
        assertTrue(driver.waitUntil(() -> driver.screen().contains("[Set up]"), 10));
        driver.tap("Set up");
        assertTrue(driver.waitUntil(() -> driver.screen().contains("[Allow]"), 10));
    }

    private String text(String id) {
        TextView view = (TextView) driver.find(id);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void alexaPageKeepsTonesAndLanguageOnTheSpeaker() {
        launch(true);
        openAlexaPage();
        assertEquals("Not signed in", text("tv_login_status"));
        assertEquals("English (United States)", text("tv_lan"));
        assertTrue(((CheckBox) driver.find("cb_tones")).isChecked());

        driver.tap("cb_tones");
        assertTrue(driver.waitUntil(() -> speaker.getAlexaPrompt() == 0, 10));
        driver.back();
        openAlexaPage();
        assertTrue(driver.waitUntil(() -> !((CheckBox) driver.find("cb_tones")).isChecked(), 10));

        // The speaker's firmware is dated 20260101: French (Canada) is offered too.
        driver.tap("tv_lan");
        assertTrue(driver.find("French - Canadian") != null);
        driver.tap("English (Canada)");
        driver.tap("DONE");
        assertTrue(driver.waitUntil(() -> "en-CA".equals(speaker.getAlexaLanguage()), 10));
        assertEquals("English (Canada)", text("tv_lan"));

        driver.tap("Learn more");
        assertEquals("https://www.speaker-brand.example/alexa", driver.outside.get(driver.outside.size() - 1).getDataString());
    }

    @Test
    public void signInThroughTheSplashSignsTheSpeakerIn() {
        throughTheSplashToAmazon();
        driver.tap("Allow");
        assertTrue(driver.waitUntil(() -> driver.find("Alexa is ready on your speaker.") != null, 10));
        assertFalse(speaker.getAlexaAccessToken().isEmpty());

        driver.tap("CONTINUE");
        driver.tap("French - Canadian");
        assertTrue(driver.waitUntil(() -> "fr-CA".equals(speaker.getAlexaLanguage()), 10));
        driver.tap("CONTINUE");
        driver.tap("NEXT");
        assertEquals("Overview", text("btn_next"));
    }

    @Test
    public void aCodeAmazonRefusesEndsOnTheFailedPage() {
        throughTheSplashToAmazon();
        // A redirect with a code the stand-in never issued.
        WebView page = (WebView) driver.find("id_webView");
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "http://" + speaker.getIp() + "/alexa/authresponse?code=forged&scope=alexa%3Aall&state="));
        assertTrue(driver.waitUntil(() -> driver.find("Code = 400") != null, 15));
        assertTrue(driver.waitUntil(() -> "Sign-in failed".equals(text("tv_ezlink_title")), 10));
        assertEquals("", speaker.getAlexaAccessToken());

        driver.tap("btn_try_again");
        assertTrue(driver.screen().contains("[Allow]"));
    }

    @Test
    public void signInWithoutTheSplashGoesStraightToAmazon() {
        launch(false);
        openAlexaPage();
        driver.tap("Sign in");
        assertTrue(driver.waitUntil(() -> driver.find("Sign in with Amazon") != null, 10));
        driver.tap("Sign in with Amazon");
        assertTrue(driver.waitUntil(() -> driver.screen().contains("[Cancel]"), 10));
        driver.tap("Cancel");
        assertTrue(driver.find("Sign in with Amazon") != null);
        driver.tap("Sign in with Amazon");
        assertTrue(driver.waitUntil(() -> driver.screen().contains("[Allow]"), 10));
        driver.tap("Allow");
        assertTrue(driver.waitUntil(() -> driver.find("Alexa is ready on your speaker.") != null, 10));
        assertFalse(speaker.getAlexaAccessToken().isEmpty());
    }

    @Test
    public void signOutAsksFirstThenSignsTheSpeakerOut() {
        launch(true);
        speaker.command("setAlexaToken:access-1:refresh-1");
        openAlexaPage();
        assertEquals("Signed in to Amazon", text("tv_login_status"));

        driver.tap("Sign out");
        assertEquals("Would you like to sign out?", text("dlg_confirm_message"));
        driver.tap("dlg_confirm_cancel");
        assertEquals("access-1", speaker.getAlexaAccessToken());
        assertEquals("Signed in to Amazon", text("tv_login_status"));

        driver.tap("Sign out");
        driver.tap("dlg_confirm_ok");
        assertTrue(driver.waitUntil(() -> "Not signed in".equals(text("tv_login_status")), 10));
        assertEquals("", speaker.getAlexaAccessToken());
        assertEquals("Sign in", text("btn_sign_out"));
    }

    @Test
    public void overviewRunsFivePagesAndReturnsToTheSettings() {
        launch(true);
        driver.tap("rl_speaker");
        driver.tap("Alexa");
        assertTrue(driver.waitUntil(() -> text("tv_login_status").length() > 0, 10));
        driver.tap("Done");
        driver.tap("Overview");
        driver.tap("Download the Alexa app");
        assertEquals("https://play.google.com/store/apps/details?id=com.amazon.dee.app", driver.outside.get(driver.outside.size() - 1).getDataString());
        driver.tap("NEXT");
        driver.tap("visit the support site");
        assertEquals("https://www.speaker-maker.example/support", driver.outside.get(driver.outside.size() - 1).getDataString());
        for (int page = 2; page <= 5; page++) {
            driver.tap("NEXT");
        }
        assertTrue(driver.waitUntil(() -> driver.current() instanceof SpeakerSettingsActivity, 10));
        assertEquals("", speaker.getAlexaAccessToken());
    }

    @After
    public void restoreSpeakers() {
        for (Speaker each : StandIns.speakers.all()) {
            each.command("restoreToDefault");
        }
    }
}
