package com.galsaza.start;

import com.galsaza.custom.ihome.cloud.PrefsStore;
import com.galsaza.custom.ihome.data.Credentials;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import standin.AccountCloud;
import standin.Speakers;

/**
 * The start command: starts the stand-ins, then the app from its manifest under Robolectric, prints
 * the screen after each step (toasts shown since as "~~ text" lines) and reads one command a line
 * from standard input:
 * tap <id or text>, type <id> <text>, back, swipe <id> (a page on), relaunch (end the app and start it
 * again), wait <seconds>.
 * An intent the app starts for another app (browser, dialer, mail) is printed as a ">> action data" line.
 * key <back|volume_up|volume_down|...> presses that key of the phone (back does too); slide <id>
 * <progress> drags a seek bar.
 * -Dstart.account=<user> saves a signed-in account first; -Dstart.deny=true denies the permissions.
 * The stand-in speakers start with "Living Room" a slave in the group of "Kitchen";
 * -Dstart.group=false leaves them apart. -Dstart.speakers=none keeps them from answering the search
 * (no speaker found); -Dstart.wifi=off has the phone's Wi-Fi off (and the speakers out of its reach);
 * -Dstart.upgrade=true has the speakers' update server offer firmware the app must install;
 * -Dstart.spotify=true has a Spotify app play a track on "Kitchen". -Dstandin.addresses=ip,ip moves
 * the two speakers off 127.0.0.2 and 127.0.0.3 (so two starts can run at once).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) throws Exception {
        Speakers speakers = Speakers.startDefault();
        if (!"false".equals(System.getProperty("start.group"))) {
            speakers.get(1).joinGroup(speakers.get(0));
        }
        for (standin.Speaker speaker : speakers.all()) {
            // With the phone's Wi-Fi off the speakers are out of its reach too.
            speaker.setDiscoverable(!"none".equals(System.getProperty("start.speakers")) && !"off".equals(System.getProperty("start.wifi")));
            if (Boolean.getBoolean("start.upgrade")) speaker.offerFirmware("2.0.0");
        }
        if (Boolean.getBoolean("start.spotify")) {
            speakers.get(0).castSpotify(new standin.Track("Blue Hour", "Night Owls", "Late Songs", 201000, "spotify:track:4blueHour"));
        }
        AccountCloud.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                System.out.println("== (app ended)");
            }
        });
        Result result = new JUnitCore().run(Request.method(Start.class, "run"));
        if (!result.wasSuccessful()) {
            result.getFailures().get(0).getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String account = System.getProperty("start.account");
        if (account != null) {
            Credentials saved = new Credentials();
            saved.setCreatedAt(account);
            saved.setApiKey("key-" + account);
            PrefsStore.saveUserInfo(RuntimeEnvironment.getApplication(), saved);
        }
        AppDriver driver = new AppDriver();
        driver.grantPermissions = !Boolean.getBoolean("start.deny");
        driver.wifi = !"off".equals(System.getProperty("start.wifi"));
        driver.launch();
        System.out.print(driver.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "tap":
                        driver.tap(line.trim().substring(4).trim());
                        break;
                    case "type":
                        driver.type(words[1], words.length > 2 ? words[2] : "");
                        break;
                    case "back":
                        driver.back();
                        break;
                    case "slide":
                        driver.slide(words[1], Integer.parseInt(words[2]));
                        break;
                    case "key":
                        driver.press(android.view.KeyEvent.keyCodeFromString("KEYCODE_" + words[1].toUpperCase()));
                        break;
                    case "swipe":
                        driver.swipe(words[1]);
                        break;
                    case "relaunch":
                        driver.relaunch();
                        break;
                    case "wait":
                        driver.waitFor(Double.parseDouble(words[1]));
                        break;
                    case "":
                        continue;
                    default:
                        System.out.println("commands: tap <id or text>, type <id> <text>, back, relaunch, key <name>, slide <id> <progress>, wait <seconds>");
                        continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            System.out.print(driver.screen());
        }
    }
}
