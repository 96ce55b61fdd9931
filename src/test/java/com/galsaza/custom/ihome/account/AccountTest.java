/*
 * Robolectric tests of the account jobs reached from the sign-in screen: registration and its
 * checks, refused duplicates, sign-in, password reset, the terms links and tour, and the account
 * page. Before each test the main screen's running flag is cleared, the app is launched and the
 * test waits for the sign-in button. The helpers chain: createAccount registers and lands on the
 * speaker search, openAccountPage waits there for the main screen and opens the account page, and
 * signOut goes back to sign-in through that page. Each test uses its own user name and email, and
 * intents to other apps are read from driver.outside in the order they fired.
 */
package com.galsaza.custom.ihome.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.cloud.PrefsStore;
import com.galsaza.start.AppDriver;
import com.galsaza.start.StandIns;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account jobs from the sign-in screen, against the account cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private AppDriver driver;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @Before
    public void signInScreen() {
        // a fresh process: no main screen yet
        IHOMEMainActivity.running = false;
        driver = new AppDriver().launch();
        // Waits rather than checking at once, since the splash reaches the sign-in screen only
        // after a while.
        waitFor("btn_sign_in");
    }

    @Test
    public void createAccountChecksTheFormThenOpensSpeakerSearch() {
        driver.tap("tv_create_account");
        fillRegistration("reg", "reg@example.com", "secret1", "secret2");
        driver.tap("btn_register");
        // A mismatched confirmation brings up a dialog that must be closed before the next tap.
        assertEquals("Confirm password do not match the password.", text("dlg_confirm_message"));
        driver.tap("dlg_confirm_ok");
        driver.type("et_re_pwd", "secret1");
        // With the passwords now equal, a single blank field is enough for the blank-fields
        // message.
        driver.type("et_last_name", "");
        driver.tap("btn_register");
        assertEquals("All fields must not be blank.", text("dlg_confirm_message"));
        driver.tap("dlg_confirm_ok");
        driver.type("et_last_name", "Lee");
        driver.tap("btn_register");
        waitFor("tv_searching");
        // After registration the stored refresh token holds the account's email.
        assertEquals("reg@example.com", PrefsStore.loadUserInfo(WAApplication.instance).getRefreshToken());
    }

    @Test
    public void takenUserNameOrEmailIsRefused() {
        // The first account is made and then signed out so the second registration meets its name.
        createAccount("taken", "taken@example.com");
        signOut();
        driver.tap("tv_create_account");
        fillRegistration("taken", "other@example.com", "secret1", "secret1");
        driver.tap("btn_register");
        waitFor("dlg_confirm_message");
        assertEquals("Create An Account Unsuccessful", text("dlg_confirm_title"));
        assertTrue(text("dlg_confirm_message").contains("username"));
        driver.tap("dlg_confirm_ok");
        driver.type("et_username", "other");
        driver.type("et_email", "TAKEN@example.com");
        driver.tap("btn_register");
        waitFor("dlg_confirm_message");
        assertTrue(text("dlg_confirm_message").contains("email"));
        assertNotNull(driver.find("btn_register"));
    }

    @Test
    public void signInChecksFieldsAndPasswordThenReturnsToThePlayer() {
        createAccount("sign", "sign@example.com");
        signOut();
        driver.tap("btn_sign_in");
        // An empty email is reported first and an empty password second.
        assertEquals("The email address cannot be empty.", text("dlg_confirm_message"));
        driver.tap("dlg_confirm_ok");
        driver.type("et_email", "sign@example.com");
        driver.tap("btn_sign_in");
        assertEquals("The password cannot be empty.", text("dlg_confirm_message"));
        driver.tap("dlg_confirm_ok");
        // A wrong password gives the "Sign-in failed" dialog and leaves the sign-in screen in
        // place.
        driver.type("et_pwd", "wrong");
        driver.tap("btn_sign_in");
        waitFor("dlg_confirm_message");
        assertEquals("Sign-in failed", text("dlg_confirm_title"));
        driver.tap("dlg_confirm_ok");
        // by user name this time; the player is still open below, so sign-in returns to it
        driver.type("et_email", "sign");
        driver.type("et_pwd", "secret1");
        driver.tap("btn_sign_in");
        waitFor("img_logo");
        assertEquals(IHOMEMainActivity.class, driver.current().getClass());
        // Signing in by user name still stores the account's email as the refresh token.
        assertEquals("sign@example.com", PrefsStore.loadUserInfo(WAApplication.instance).getRefreshToken());
    }

    @Test
    public void nextStartAfterSignInGoesStraightToSpeakerSearch() {
        createAccount("next", "next@example.com");
        // relaunch keeps the stored account, so the start goes straight to the speaker search
        // without the sign-in screen.
        driver.relaunch();
        waitFor("tv_searching");
        assertNotNull(PrefsStore.loadUserInfo(WAApplication.instance).getApiKey());
    }

    @Test
    public void resetAnswersForKnownEmailAndRefusesUnknown() {
        createAccount("reset", "reset@example.com");
        signOut();
        driver.tap("btn_fogot");
        driver.type("et_email", "nobody@example.com");
        // An unknown email gets the failure toast and the screen stays on reset.
        driver.tap("btn_reset");
        waitFor("dlg_toast_message");
        assertEquals("Failed, please try again.", text("dlg_toast_message"));
        assertNotNull(driver.find("btn_reset"));
        driver.type("et_email", "reset@example.com");
        driver.tap("btn_reset");
        waitFor("btn_sign_in");
        assertTrue(StandIns.accounts.resetMails().contains("reset@example.com"));
        assertFalse(StandIns.accounts.resetMails().contains("nobody@example.com"));
    }

    @Test
    public void termsLinksOpenTheBrowserAndTheTourStepsToItsLastPage() {
        driver.tap("Terms of Service");
        driver.tap("Privacy Policy");
        // Each terms link fires a VIEW intent, and they are recorded in tap order.
        assertEquals(Intent.ACTION_VIEW, driver.outside.get(0).getAction());
        assertEquals("https://www.vendor.example/terms_of_service/", driver.outside.get(0).getDataString());
        assertEquals("https://www.vendor.example/privacy_policy/", driver.outside.get(1).getDataString());

        driver.tap("btn_sign_experience");
        RadioGroup dots = (RadioGroup) driver.find("rg_group");
        // The tour has seven pages with one radio dot each, and each of the six swipes must check
        // the next dot.
        assertEquals(7, dots.getChildCount());
        for (int page = 1; page < 7; page++) {
            driver.swipe("view_pager");
            assertEquals(dots.getChildAt(page).getId(), dots.getCheckedRadioButtonId());
        }
        // The link on the last page opens the site as the third recorded intent.
        driver.tap("tv_link");
        assertEquals("https://www.vendor.example/", driver.outside.get(2).getDataString());
        driver.tap("ib_back");
        assertNotNull(driver.find("btn_sign_in"));
    }

    @Test
    public void accountPageShowsUserSignsOutAndContactsSupport() {
        createAccount("page", "page@example.com");
        openAccountPage();
        assertEquals("page@example.com", text("tv_user_name"));

        driver.tap("tv_help");
        driver.tap("tv_support");
        driver.tap("tv_tel");
        driver.tap("tv_email");
        // tv_help adds no intent of its own; the other three taps add a browser, a dial and a mail
        // intent in that order.
        assertEquals(3, driver.outside.size());
        assertEquals("https://www.vendor.example/support", driver.outside.get(0).getDataString());
        assertEquals(Intent.ACTION_DIAL, driver.outside.get(1).getAction());
        assertEquals("tel:5550100199", driver.outside.get(1).getDataString());
        assertEquals(Intent.ACTION_SENDTO, driver.outside.get(2).getAction());
        assertEquals("mailto:support@vendor.example", driver.outside.get(2).getDataString());
        // Back from the help page to the account page, where sign-out is.
        driver.tap("btn_ezlink_pre");

        driver.tap("btn_sign_out");
        // Cancelling the confirmation keeps the account.
        driver.tap("dlg_confirm_cancel");
        assertNotNull(PrefsStore.loadUserInfo(WAApplication.instance).getApiKey());
        driver.tap("btn_sign_out");
        driver.tap("dlg_confirm_ok");
        assertNotNull(driver.find("btn_sign_in"));
        assertNull(PrefsStore.loadUserInfo(WAApplication.instance).getApiKey());
        // A confirmed sign-out clears the API key and the email kept in UserSharedPreferences.
        assertNull(WAApplication.instance.getSharedPreferences("UserSharedPreferences", 0).getString("email", null));
    }

    private void fillRegistration(String user, String email, String password, String again) {
        driver.type("et_username", user);
        driver.type("et_first_name", "Ann");
        driver.type("et_last_name", "Lee");
        driver.type("et_email", email);
        driver.type("et_pwd", password);
        driver.type("et_re_pwd", again);
    }

    /** Creates the account (password secret1) from the sign-in screen and waits for the speaker search. */
    private void createAccount(String user, String email) {
        driver.tap("tv_create_account");
        fillRegistration(user, email, "secret1", "secret1");
        driver.tap("btn_register");
        waitFor("tv_searching");
    }

    /** From the speaker search: waits for the main screen and opens the account page from its logo. */
    private void openAccountPage() {
        // The same 40 polls at half a second as the start test, about 20 seconds for the search to
        // reach the main screen.
        for (int i = 0; i < 40 && driver.current().getClass() != IHOMEMainActivity.class; i++) {
            driver.waitFor(0.5);
        }
        driver.tap("img_logo");
        assertNotNull(driver.find("btn_sign_out"));
    }

    private void signOut() {
        openAccountPage();
        driver.tap("btn_sign_out");
        driver.tap("dlg_confirm_ok");
        assertNotNull(driver.find("btn_sign_in"));
    }

    private void waitFor(String id) {
        // Up to 50 polls at 0.2 seconds, about 10 seconds; on failure the message prints the
        // screen to show what was there instead.
        for (int i = 0; i < 50 && driver.find(id) == null; i++) {
            driver.waitFor(0.2);
        }
        assertNotNull("no " + id + " on\n" + driver.screen(), driver.find(id));
    }

    private String text(String id) {
        // A missing id throws NullPointerException here rather than failing an assertion.
        return ((TextView) driver.find(id)).getText().toString();
    }
}
