/*
 * Drives the whole feedback flow under Robolectric. A saved API key lets the app launch signed in,
 * and the test then taps through the speaker row and the music services list into the feedback
 * form. It checks that the issue types come from StandIns.helpdesk and that the form checks the
 * name before the email. It ends by checking that exactly one new ticket reached the helpdesk,
 * carrying the picked issue type and two speaker log attachments. StandIns.start runs once for the
 * class, so the helpdesk and its tickets are shared across the class's tests.
 */
package com.galsaza.view.pagesdevcenter.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.cloud.PrefsStore;
import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.start.AppDriver;
import com.galsaza.start.StandIns;
import com.galsaza.view.pagesdevcenter.AddMoreServicesActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.Helpdesk;

/** The feedback form, opened from the music services list as the app opens it, against the helpdesk replacement. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @Test
    public void theFormSendsTheIssueTypePickedFromTheHelpdeskWithTheSpeakersLogs() {
        Credentials saved = new Credentials();
        saved.setApiKey("key-1");
        // Saving credentials before launch lets the app open straight onto the main screen instead
        // of asking to sign in.
        PrefsStore.saveUserInfo(WAApplication.instance, saved);
        final AppDriver driver = new AppDriver().launch();
        // Reaching IHOMEMainActivity is not enough: currentDevice must also be set, because the
        // speaker row tapped next needs a chosen device.
        assertTrue(driver.waitUntil(() -> driver.current() instanceof IHOMEMainActivity
                && WAApplication.instance.currentDevice != null, 20));
        driver.tap("rl_speaker");
        driver.tap("MUSIC SERVICES LIST");
        assertEquals(AddMoreServicesActivity.class, driver.current().getClass());
        driver.tap("feedback_item");
        driver.tap("rl_issue_type");
        // The issue types arrive asynchronously from the helpdesk, so the test waits up to 10
        // seconds before tapping one.
        assertTrue(driver.waitUntil(() -> driver.find("Speaker not found") != null, 10));
        driver.tap("Speaker not found");
        assertEquals("Speaker not found", ((TextView) driver.find("tv_issue_type")).getText().toString());

        driver.type("et_subject", "Kitchen missing");
        driver.type("et_email", "ann@");
        driver.type("et_desc", "The app finds one speaker only");
        // At this point both the name and the email are wrong, yet the toast names only Name: the
        // form checks the name first and stops at the first failure.
        driver.tap("vmore");
        assertEquals("Please fill in: Name", ShadowToast.getTextOfLatestToast());
        driver.waitFor(2.5);
        driver.type("et_name", "Ann");
        driver.tap("vmore");
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        driver.waitFor(2.5);
        driver.type("et_email", "ann@example.com");
        // The ticket count is taken just before sending, so the new ticket is found at index
        // before whatever earlier tests left in the shared helpdesk.
        int before = StandIns.helpdesk.tickets().size();
        driver.tap("vmore");

        assertTrue(driver.waitUntil(() -> "Thank you, your feedback was sent.".equals(ShadowToast.getTextOfLatestToast()), 40));
        // With et_name gone the form has closed, and the current activity is again
        // AddMoreServicesActivity.
        assertNull(driver.find("et_name"));
        assertEquals(AddMoreServicesActivity.class, driver.current().getClass());
        List<Helpdesk.Ticket> tickets = StandIns.helpdesk.tickets();
        assertEquals(before + 1, tickets.size());
        Helpdesk.Ticket ticket = tickets.get(before);
        assertEquals("Kitchen missing", ticket.subject);
        // The body is passed as the failure message so a mismatch shows it, and the body holds the
        // type's key speaker_not_found rather than the label picked on screen.
        assertTrue(ticket.body, ticket.body.contains("Issue type: speaker_not_found") && ticket.body.contains("Name: Ann"));
        int speakerLogs = 0;
        // Only attachments whose names start with "master-" are counted as speaker logs, and
        // exactly two are expected.
        for (String name : ticket.attachments.keySet()) {
            if (name.startsWith("master-")) speakerLogs++;
        }
        assertEquals(2, speakerLogs);
    }
}
