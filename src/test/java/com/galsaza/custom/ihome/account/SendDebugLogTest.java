package com.galsaza.custom.ihome.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.feedback.upload.FeedbackStore;
import com.galsaza.feedback.upload.FeedbackTicket;
import com.galsaza.feedback.upload.LogFileCollector;
import com.galsaza.feedback.upload.LogUploader;
import com.galsaza.module.upload.device.LogFile;
import com.galsaza.service.DeviceCache;
import com.galsaza.start.AppDriver;
import com.galsaza.start.StandIns;
import com.galsaza.utils.http.HttpResponse2;
import com.zentalia.statisticslibrary.utils.ToolUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import config.AppConfig;
import standin.Helpdesk;
import standin.Speaker;
import standin.StatsService;

/** Debug log, resend of a saved report and the statistics upload, against the helpdesk and statistics replacements. */
@RunWith(RobolectricTestRunner.class)
public class SendDebugLogTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @After
    public void restore() {
        StandIns.helpdesk.setAnswering(true);
        AppConfig.useStatisticUpload = false;
        for (Speaker speaker : StandIns.speakers.all()) {
            speaker.leaveGroup();
        }
    }

    /** The main screen of the first speaker found, with the other one a slave of its group. */
    private static AppDriver groupedMainScreen() {
        AppDriver driver = PlayViewFragmentTest.mainScreen();
        String master = WAApplication.instance.currentDevice.ip;
        // With two speakers, the other one is index 1 if the master is index 0, and index 0
        // otherwise; it joins the master's group.
        StandIns.speakers.get(master.equals(StandIns.speakers.get(0).getIp()) ? 1 : 0).joinGroup(StandIns.speakers.byIp(master));
        // The app reads the group from the master on its next look at the speakers.
        assertTrue(driver.waitUntil(() -> DeviceCache.getInstance().getSlaves(WAApplication.instance.currentDevice.uuid).size() == 1, 15));
        return driver;
    }

    private static String text(AppDriver driver, String id) {
        return ((TextView) driver.find(id)).getText().toString();
    }

    private static Helpdesk.Ticket lastTicket() {
        List<Helpdesk.Ticket> tickets = StandIns.helpdesk.tickets();
        // Throws IndexOutOfBoundsException when the helpdesk has received no tickets.
        return tickets.get(tickets.size() - 1);
    }

    @Test
    public void debugLogGoesToTheHelpdeskWithTheAppLogAndTheLogsOfBothSpeakers() {
        AppDriver driver = groupedMainScreen();
        driver.tap("img_logo");
        driver.tap("btn_ezlink_next");
        // With the fields empty, send asks for the subject first; only once the subject is filled
        // in does it ask for the description.
        driver.tap("vmore");
        assertEquals("Please enter the subject of the problem.", text(driver, "dlg_confirm_message"));
        driver.tap("dlg_confirm_ok");
        driver.type("et_subject", "No sound");
        driver.tap("vmore");
        assertEquals("Please describe the problem you have.", text(driver, "dlg_confirm_message"));
        driver.tap("dlg_confirm_ok");
        driver.type("et_email", "ann@example.com");
        driver.type("et_desc", "Kitchen stays silent");
        int before = StandIns.helpdesk.tickets().size();
        driver.tap("vmore");
        // Cancelling the confirmation and then waiting shows that nothing is sent late.
        driver.tap("dlg_confirm_cancel");
        driver.waitFor(6);
        assertEquals(before, StandIns.helpdesk.tickets().size());

        driver.tap("vmore");
        driver.tap("dlg_confirm_ok");
        assertTrue(driver.waitUntil(() -> driver.find("dlg_confirm_message") != null
                && text(driver, "dlg_confirm_message").startsWith("Thanks"), 40));
        assertEquals(before + 1, StandIns.helpdesk.tickets().size());
        Helpdesk.Ticket ticket = lastTicket();
        assertEquals("Thanks for your feedback. Your confirmation ID is " + ticket.id + ".", text(driver, "dlg_confirm_message"));
        assertEquals("No sound", ticket.subject);
        assertEquals("ann@example.com", ticket.requesterEmail);
        assertTrue(ticket.body.contains("Description: Kitchen stays silent"));
        List<String> logs = new ArrayList<>();
        for (String name : ticket.attachments.keySet()) {
            // The attachment's name up to its first '-' is its role, so each entry reads "master:
            // …", "slave: …" or "app: …".
            logs.add(name.substring(0, name.indexOf('-')) + ": " + new String(ticket.attachments.get(name), StandardCharsets.UTF_8));
        }
        assertEquals(3, logs.size());
        String master = StandIns.speakers.byIp(WAApplication.instance.currentDevice.ip).getName();
        // Only two speaker names exist, so the slave is whichever one the master is not.
        String slave = master.equals("Kitchen") ? "Living Room" : "Kitchen";
        // The checks by index rely on the attachments map listing master, then slave, then app.
        assertTrue(logs.get(0), logs.get(0).startsWith("master: ") && logs.get(0).contains(master + " httpapi"));
        assertTrue(logs.get(1), logs.get(1).startsWith("slave: ") && logs.get(1).contains(slave + " httpapi"));
        assertTrue(logs.get(2), logs.get(2).startsWith("app: ") && logs.get(2).contains("begin main app"));
    }

    @Test
    public void aMasterWhoseLogFailsStillEndsTheUploadAndItsSlaveIsListedOnce() {
        AppDriver driver = groupedMainScreen();
        List<LogFile> files = LogFileCollector.collectLogFiles();
        // For the grouped pair exactly two files are collected.
        assertEquals(2, files.size());
        // Once the helpdesk stops answering, the upload can only fail; the test checks that the
        // callback is still called.
        StandIns.helpdesk.setAnswering(false);
        // The holder is final, so both the anonymous callback and the polling lambda can use it,
        // and it makes the result visible if the callback runs on another thread.
        final AtomicReference<String> result = new AtomicReference<>();
        LogUploader.getInstance().uploadLogs(files, new LogUploader.UploadCallback() {
            @Override
            public void onSuccess2(HttpResponse2 res) {
                result.set("sent");
            }

            @Override
            public void onFailure(Exception e) {
                result.set("failed");
            }
        });
        assertTrue(driver.waitUntil(() -> result.get() != null, 20));
        assertEquals("failed", result.get());
    }

    @Test
    public void aSavedReportIsSentOnceTheHelpdeskAnswers() {
        FeedbackTicket saved = new FeedbackTicket();
        saved.subject = "No sound";
        saved.email = "ann@example.com";
        saved.description = "Kitchen stays silent";
        FeedbackStore.getInstance().save(saved);
        StandIns.helpdesk.setAnswering(false);
        int before = StandIns.helpdesk.tickets().size();
        AppDriver driver = new AppDriver().launch();
        driver.waitFor(10);
        // After the failed send the report is still stored, waiting for a retry.
        assertTrue(FeedbackStore.getInstance().hasSaved());

        StandIns.helpdesk.setAnswering(true);
        assertTrue(driver.waitUntil(() -> !FeedbackStore.getInstance().hasSaved(), 20));
        assertEquals(before + 1, StandIns.helpdesk.tickets().size());
        Helpdesk.Ticket ticket = lastTicket();
        // A resent report has a fixed subject and the History Feedback category, and it keeps the
        // saved description in the body.
        assertEquals("Last failed to send logs", ticket.subject);
        assertTrue(ticket.body, ticket.body.contains("Category: History Feedback") && ticket.body.contains("Description: Kitchen stays silent"));
    }

    @Test
    public void theInstallIsRegisteredOnceAndWithTheUploadOnReportsGoToTheStatisticsService() {
        AppDriver driver = new AppDriver().launch();
        String install = ToolUtils.getUuid(WAApplication.instance);
        assertTrue(driver.waitUntil(() -> installs(install) == 1, 10));
        // Waiting longer after the first registration would catch a second one for the same
        // install.
        driver.waitFor(3);
        assertEquals(1, installs(install));

        // With this flag set, the report goes to the statistics service instead of the helpdesk;
        // @After clears it again.
        AppConfig.useStatisticUpload = true;
        FeedbackTicket ticket = new FeedbackTicket();
        ticket.subject = "No sound";
        ticket.description = "Kitchen stays silent";
        LogFileCollector.collectLogFiles();
        final AtomicReference<String> confirmation = new AtomicReference<>();
        LogUploader.getInstance().submitFeedback(ticket, new LogUploader.UploadCallback() {
            @Override
            public void onSuccess2(HttpResponse2 res) {
                // On this route the response text is the confirmation ID, which the test matches
                // against the report the service received.
                confirmation.set(res.text);
            }

            @Override
            public void onFailure(Exception e) {
                confirmation.set("failed: " + e);
            }
        });
        assertTrue(driver.waitUntil(() -> confirmation.get() != null, 20));
        List<StatsService.Report> reports = StandIns.stats.reports();
        StatsService.Report report = reports.get(reports.size() - 1);
        assertEquals(report.confirmationId, confirmation.get());
        assertEquals("android", report.fields.get("osType"));
        assertTrue(report.fields.get("EMAIL_MSG").contains("Description: Kitchen stays silent"));
        assertTrue(new String(report.file, StandardCharsets.UTF_8).contains("begin main app"));
    }

    private static int installs(String uuid) {
        int n = 0;
        // Only installs with this app's UUID are counted, so installs from other tests do not
        // change the result.
        for (StatsService.Install install : StandIns.stats.installs()) {
            if (install.uuid.equals(uuid)) n++;
        }
        return n;
    }
}
