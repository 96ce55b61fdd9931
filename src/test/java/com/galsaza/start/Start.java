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

import standin.Speakers;

/**
 * The start command: starts the stand-ins, then the app from its manifest under Robolectric, prints
 * the screen after each step and reads one command a line from standard input:
 * tap <id or text>, type <id> <text>, back, wait <seconds>.
 * -Dstart.account=<user> saves a signed-in account first; -Dstart.deny=true denies the permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) throws Exception {
        Speakers.startDefault();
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
                    case "wait":
                        driver.waitFor(Double.parseDouble(words[1]));
                        break;
                    case "":
                        continue;
                    default:
                        System.out.println("commands: tap <id or text>, type <id> <text>, back, wait <seconds>");
                        continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            System.out.print(driver.screen());
        }
    }
}
