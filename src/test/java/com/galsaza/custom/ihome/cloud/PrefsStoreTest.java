/*
 * Checks that PrefsStore keeps each credential field and the first-run flag across loads from
 * shared preferences. It also checks that WifiPasswordStore keeps one password per network name,
 * next to the last saved network name.
 */
package com.galsaza.custom.ihome.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.storage2.WifiPasswordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedCredentialsComeBackInTheirOwnFields() {
        // Before any save the key loads as null, so the values checked below can only come from
        // this test's save.
        assertNull(PrefsStore.loadUserInfo(context).getApiKey());
        Credentials saved = new Credentials();
        saved.setCreatedAt("ann");
        saved.setRefreshToken("ann@example.com");
        saved.setApiKey("key-1");
        PrefsStore.saveUserInfo(context, saved);

        Credentials loaded = PrefsStore.loadUserInfo(context);
        assertEquals("ann", loaded.getCreatedAt());
        assertEquals("ann@example.com", loaded.getRefreshToken());
        assertEquals("key-1", loaded.getApiKey());
        // The key is also readable directly under "token" in the "UserSharedPreferences" file,
        // opened in private mode (0), so code that reads that file sees the same value.
        assertEquals("key-1", context.getSharedPreferences("UserSharedPreferences", 0).getString("token", null));
    }

    @Test
    public void firstRunHintIsOnUntilTurnedOff() {
        // With nothing stored the flag reads true, and a single false write turns it off.
        assertTrue(PrefsStore.isMainPageFirstRun(context));
        PrefsStore.setMainPageFirstRun(context, false);
        assertFalse(PrefsStore.isMainPageFirstRun(context));
    }

    @Test
    public void wifiPasswordsAreKeptPerNetwork() {
        WifiPasswordStore store = new WifiPasswordStore(context);
        store.savePassword("home", "secret");
        store.saveWifiName(context, "home");
        assertEquals("home", store.getWifiName(context));
        assertEquals("secret", store.getPassword("home"));
        // A network that was never saved gives null rather than another network's password.
        assertNull(store.getPassword("office"));
    }
}
