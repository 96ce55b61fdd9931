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

import standin.Helpdesk;
import standin.IHeartCloud;
import standin.Speakers;
import standin.StatsService;

/**
 * The start command: starts the stand-ins, then the app from its manifest under Robolectric, prints
 * the screen after each step (toasts shown since as "~~ text" lines) and reads one command a line
 * from standard input:
 * tap <id or text>, tap <id> in <row text> (the view with that id in that list row), type <id> <text>, back, swipe <id> (a page on, or a list row swiped sideways),
 * drag <row> onto <row> (a list row pressed and let go over another), relaunch (end the app and start
 * it again), wait <seconds>.
 * An intent the app starts for another app (browser, dialer, mail) is printed as a ">> action data" line.
 * key <back|volume_up|volume_down|...> presses that key of the phone (back does too); slide <id>
 * <progress> drags a seek bar.
 * -Dstart.account=<user> saves a signed-in account first; -Dstart.deny=true denies the permissions.
 * The stand-in speakers start with "Living Room" a slave in the group of "Kitchen";
 * -Dstart.group=false leaves them apart. -Dstart.speakers=none keeps them from answering the search
 * (no speaker found); -Dstart.wifi=off has the phone's Wi-Fi off (and the speakers out of its reach);
 * -Dstart.upgrade=true has the speakers' update server offer firmware the app must install (noreturn: a
 * speaker that installs it does not come back);
 * -Dstart.alexasplash=off turns the account cloud's Alexa splash off (sign-in then goes straight to Amazon).
 * -Dstart.backup=true has the speakers run their backup firmware, off the internet;
 * -Dstart.spotify=true has a Spotify app play a track on "Kitchen". -Dstandin.addresses=ip,ip moves
 * the two speakers off 127.0.0.2 and 127.0.0.3 (so two starts can run at once), -Dstart.phone=<ip> gives
 * the phone that Wi-Fi address (default 127.0.0.1), where it serves its songs on port 9090.
 * -Dstart.music=<folder> gives the phone the MP3 files in that folder; none: no songs; by default
 * the phone has four short tagged songs (PhoneMusic.writeDefaultSongs).
 * The helpdesk and statistics replacements start too: -Dstart.helpdesk=off keeps the helpdesk from
 * answering, and the command "helpdesk on|off" switches it; "helpdesk" and "stats" list what they hold.
 * offer <firmware> has the speakers' update server offer that firmware from then on.
 * -Dstart.newspeaker=CAV1|CAV5 adds a new speaker in setup mode; "wifi <ssid|off>" joins a network as
 * in the phone's Wi-Fi settings ("wifi" lists them), "button <speaker>" holds a speaker's Wi-Fi button.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static Helpdesk helpdesk;
    public static StatsService stats;
    /** Every stand-in speaker (in main's class loader), for the console's "button <speaker>". */
    public static final java.util.List<standin.Speaker> allSpeakers = new java.util.ArrayList<standin.Speaker>();

    public static void main(String[] args) throws Exception {
        StandIns.keepCataloguesLocal();
        Speakers speakers = Speakers.startDefault();
        if (!"false".equals(System.getProperty("start.group"))) {
            speakers.get(1).joinGroup(speakers.get(0));
        }
        for (standin.Speaker speaker : speakers.all()) {
            // With the phone's Wi-Fi off the speakers are out of its reach too.
            speaker.setDiscoverable(!"none".equals(System.getProperty("start.speakers")) && !"off".equals(System.getProperty("start.wifi")));
            String upgrade = System.getProperty("start.upgrade", "");
            if (upgrade.equals("true") || upgrade.equals("noreturn")) speaker.offerFirmware("2.0.0");
            if (upgrade.equals("noreturn")) speaker.failRestartAfterUpdate();
            if (Boolean.getBoolean("start.backup")) speaker.centre.setBackup(true);
        }
        allSpeakers.addAll(speakers.all());
        newSpeaker(System.getProperty("start.newspeaker"));
        if (Boolean.getBoolean("start.spotify")) {
            speakers.get(0).castSpotify(new standin.Track("Blue Hour", "Night Owls", "Late Songs", 201000, "spotify:track:4blueHour"));
        }
        helpdesk = Helpdesk.start();
        helpdesk.setAnswering(!"off".equals(System.getProperty("start.helpdesk")));
        stats = StatsService.start();
        // an iHeartRadio listener with a favourite and a station heard before
        IHeartCloud iheart = IHeartCloud.startDefault();
        iheart.createAccount("listener@example.com", "radio123");
        iheart.addFavorite("listener@example.com", "1202");
        iheart.addHistory("listener@example.com", "1201");
        // TuneIn's directory: seven categories with their stations
        standin.TuneInRadio.startDefault();
        // Napster: the speakers' member with two playlists ("Road Trip", "Empty Mix")
        standin.NapsterCloud.startDefault();
        // the Qobuz replacement, with the user qobuzfan / hires123
        standin.QobuzCloud.start();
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
        StandIns.startClouds();
        StandIns.accounts.setAlexaSplash(RuntimeEnvironment.getApplication().getString(com.galsaza.cavalier.R.string.app_name),
                !"off".equals(System.getProperty("start.alexasplash")));
        String account = System.getProperty("start.account");
        if (account != null) {
            Credentials saved = new Credentials();
            saved.setCreatedAt(account);
            saved.setApiKey(StandIns.accounts.keyOf(account));
            PrefsStore.saveUserInfo(RuntimeEnvironment.getApplication(), saved);
        }
        String music = System.getProperty("start.music");
        java.io.File folder = music == null ? java.nio.file.Files.createTempDirectory("phone-music").toFile() : new java.io.File(music);
        if (music == null) standin.PhoneMusic.writeDefaultSongs(folder);
        StandIns.phoneMusic("none".equals(music) ? null : folder);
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
                        driver.swipe(line.trim().substring(5).trim());
                        break;
                    case "pull":
                        driver.pull(words[1]);
                        break;
                    case "drag":
                        String[] rows = line.trim().substring(4).split(" onto ");
                        driver.drag(rows[0].trim(), rows[rows.length - 1].trim());
                        break;
                    case "relaunch":
                        driver.relaunch();
                        break;
                    case "wifi":
                        if (words.length > 1) {
                            driver.joinWifi(words[1]);
                            break;
                        }
                        System.out.println("wifi: the phone sees " + driver.wifiSeen() + ", joined to "
                                + com.galsaza.utils.WifiUtils.getConnectionInfo().getSSID());
                        continue;
                    case "button":
                        holdWifiButton(line.trim().substring(6).trim());
                        driver.waitFor(0.5);
                        break;
                    case "helpdesk":
                    case "stats":
                        hosts(words.length > 1 ? Boolean.valueOf(words[1].equals("on")) : null);
                        continue;
                    case "offer":
                        offer(words[1]);
                        break;
                    case "wait":
                        driver.waitFor(Double.parseDouble(words[1]));
                        break;
                    case "":
                        continue;
                    default:
                        System.out.println("commands: tap <id or text>, tap <id> in <row text>, type <id> <text>, back, relaunch, key <name>, slide <id> <progress>, swipe <id or row>, pull <list id>, drag <row> onto <row>, wait <seconds>, helpdesk [on|off], stats, offer <firmware>, wifi [ssid|off], button <speaker>");
                        continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            System.out.print(driver.screen());
        }
    }

    /** The stand-in speakers, as main's class loader holds them (the console runs in the app's sandbox). */
    private static java.util.List<?> speakersOfMain() throws ReflectiveOperationException {
        return (java.util.List<?>) ClassLoader.getSystemClassLoader().loadClass(Start.class.getName()).getDeclaredField("allSpeakers").get(null);
    }

    /** Has the speakers' update server offer that firmware from now on, as -Dstart.upgrade does at the start. */
    private static void offer(String version) throws ReflectiveOperationException {
        for (Object speaker : speakersOfMain()) {
            speaker.getClass().getMethod("offerFirmware", String.class).invoke(speaker, version);
        }
    }

    /**
     * -Dstart.newspeaker=CAV1|CAV5: a new speaker of that type, switched on for the first time, so
     * in setup mode with its hotspot open (its home address -Dstart.newspeaker.address, default
     * 127.0.0.4; the hotspot's cavalier.hotspot.address, default 127.0.0.10 here).
     */
    private static void newSpeaker(String type) throws java.io.IOException {
        if (System.getProperty("cavalier.hotspot.address") == null) System.setProperty("cavalier.hotspot.address", "127.0.0.10");
        if (type == null) return;
        String ip = System.getProperty("start.newspeaker.address", "127.0.0.4");
        standin.Speaker speaker = new standin.Speaker(ip, "New Speaker", java.util.Collections.<standin.Track>emptyList());
        speaker.setModel("iHome_" + type);
        speaker.holdWifiButton();
        System.setProperty(Speakers.SEARCH_ADDRESSES_PROPERTY, System.getProperty(Speakers.SEARCH_ADDRESSES_PROPERTY) + "," + ip);
        allSpeakers.add(speaker);
    }

    /** Holds the Wi-Fi button of the speaker with this name (main's class loader holds the speakers). */
    private static void holdWifiButton(String name) {
        try {
            for (Object speaker : speakersOfMain()) {
                if (name.equals(speaker.getClass().getMethod("getName").invoke(speaker))) {
                    speaker.getClass().getMethod("holdWifiButton").invoke(speaker);
                    System.out.println("button: " + name + " opens its hotspot " + speaker.getClass().getMethod("getHotspot").invoke(speaker));
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
        throw new IllegalArgumentException("no speaker " + name);
    }

    /**
     * Prints what the helpdesk and the statistics service hold; switches the helpdesk first when
     * answering is given. They run in main's class loader, outside the app's sandbox.
     */
    private static void hosts(Boolean answering) throws ReflectiveOperationException {
        Class<?> start = ClassLoader.getSystemClassLoader().loadClass(Start.class.getName());
        Object desk = start.getDeclaredField("helpdesk").get(null);
        if (answering != null) desk.getClass().getMethod("setAnswering", boolean.class).invoke(desk, answering);
        Object service = start.getDeclaredField("stats").get(null);
        System.out.print(desk.getClass().getMethod("describe").invoke(desk));
        System.out.print(service.getClass().getMethod("describe").invoke(service));
    }
}
