package com.galsaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.galsaza.custom.ihome.activity.IHOMEEzlinkActivity;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.cloud.PrefsStore;
import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.start.AppDriver;
import com.galsaza.start.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @Test
    public void withoutAccountSplashOpensSignIn() {
        AppDriver driver = new AppDriver().launch();
        assertEquals(SplashActivity.class, driver.current().getClass());
        // The splash comes first; with no stored credentials it moves on to the sign-in screen,
        // known here by its email and password fields.
        assertTrue(driver.waitUntil(() -> driver.current() instanceof IHOMEEzlinkActivity, 10));
        assertNotNull(driver.find("et_email"));
        assertNotNull(driver.find("et_pwd"));
    }

    @Test
    public void savedAccountOpensSearchThatFindsBothSpeakers() {
        Credentials saved = new Credentials();
        saved.setApiKey("key-1");
        // Saving an API key before launch makes the start count as already signed in.
        PrefsStore.saveUserInfo(WAApplication.instance, saved);
        AppDriver driver = new AppDriver().launch();
        assertTrue(driver.waitUntil(() -> driver.current() instanceof IHOMEEzlinkActivity, 10));
        assertNotNull(driver.find("tv_searching"));
        // Polls up to 40 times at half a second, giving the speaker search about 20 seconds to
        // find speakers and open the main screen.
        for (int i = 0; i < 40 && driver.current().getClass() != IHOMEMainActivity.class; i++) {
            driver.waitFor(0.5);
        }
        assertEquals(IHOMEMainActivity.class, driver.current().getClass());
        List<String> names = new ArrayList<>();
        for (DeviceItem device : DeviceManager.getInstance().getDevices()) {
            names.add(device.name);
        }
        // Sorted so the check does not depend on the order in which the two speakers were found.
        Collections.sort(names);
        assertEquals("[Kitchen, Living Room]", names.toString());
    }

    @Test
    public void deniedPermissionOffersCancelAndSettingsAndBothEndTheApp() {
        AppDriver driver = new AppDriver();
        // With permissions refused, the launch stops at the dialog offering Cancel and Settings.
        driver.grantPermissions = false;
        driver.launch();
        assertNotNull(driver.find("Cancel"));
        assertNotNull(driver.find("Settings"));
        StandIns.interceptExit();
        try {
            driver.tap("Settings");
            fail("Settings did not end the app");
        } catch (StandIns.ExitRequested expected) {
        }
        // Settings must both end the app and first start the system settings screen.
        Intent settings = shadowOf(WAApplication.instance).getNextStartedActivity();
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
        try {
            driver.tap("Cancel");
            fail("Cancel did not end the app");
        } catch (StandIns.ExitRequested expected) {
        } finally {
            // Runs even when an assertion fails, so the exit interception never outlives this
            // test.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void startUpServicesRunAndExitReleasesThem() throws Exception {
        WAApplication app = WAApplication.instance;
        // Right after start the database is open, the UPnP service exists and a connectivity
        // receiver is registered.
        assertTrue(app.database.isOpen());
        assertNotNull(app.upnpService);
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        new AppDriver().waitFor(0.5);
        // The multicast lock is a private field, read by reflection; the half-second wait before
        // gives start-up time to take it.
        java.lang.reflect.Field lockField = WAApplication.class.getDeclaredField("multicastLock");
        lockField.setAccessible(true);
        WifiManager.MulticastLock lock = (WifiManager.MulticastLock) lockField.get(app);
        assertTrue(lock.isHeld());

        StandIns.interceptExit();
        try {
            app.exitApp();
            fail("exitApp returned");
        } catch (StandIns.ExitRequested expected) {
        } finally {
            System.setSecurityManager(null);
        }
        // After exitApp the same lock object must have been released.
        assertFalse(lock.isHeld());
    }
}
