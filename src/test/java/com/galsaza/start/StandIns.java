package com.galsaza.start;

import standin.AccountCloud;
import standin.AmazonSignIn;
import standin.Helpdesk;
import standin.IHeartCloud;
import standin.Speakers;
import standin.StatsService;

/** Starts the stand-in speakers, account cloud, Amazon sign-in, iHeartRadio, helpdesk and statistics replacements once for all tests, and turns the app's exit into an exception. */
public class StandIns {
    private static boolean started;
    /** The account cloud the app's account screens talk to (cavalier.account.url points at it). */
    public static AccountCloud accounts;
    /** The iHeartRadio replacement (cavalier.iheart.url points at it). */
    public static IHeartCloud iheart;
    /** The Qobuz replacement (cavalier.qobuz.url points at it). */
    public static standin.QobuzCloud qobuz;
    /** The stand-in speakers: "Kitchen" (get(0)) and "Living Room" (get(1)), apart. */
    public static Speakers speakers;
    public static AmazonSignIn amazon;
    /** The TuneIn replacement (cavalier.tunein.url names its address). */
    public static standin.TuneInRadio tunein;
    /** The Napster replacement (cavalier.napster.url and cavalier.rhapsody.url name its address). */
    public static standin.NapsterCloud napster;
    /** The speaker cloud (cavalier.speakercloud.url points at it); it takes the keys of the account cloud. */
    public static standin.SpeakerCloud speakerCloud;

    /**
     * Gives the phone the songs in this folder (none for null): registers the phone's media store,
     * which scans it.
     */
    public static void phoneMusic(java.io.File folder) {
        standin.PhoneMusic.folder = folder;
        org.robolectric.Robolectric.buildContentProvider(standin.PhoneMusic.class).create("media");
    }
    /** The helpdesk and the statistics service (the tests' settings in pom.xml name their addresses). */
    public static Helpdesk helpdesk;
    public static StatsService stats;

    public static synchronized void start() throws Exception {
        keepCataloguesLocal();
        if (!started) {
            speakers = Speakers.startDefault();
            startClouds();
            helpdesk = Helpdesk.start();
            stats = StatsService.start();
            iheart = IHeartCloud.startDefault();
            tunein = standin.TuneInRadio.startDefault();
            napster = standin.NapsterCloud.startDefault();
            qobuz = standin.QobuzCloud.start();
            started = true;
        }
    }

    /** Takes every stand-in speaker out of its group and back to its defaults, as a test found them. */
    public static void restoreSpeakers() {
        for (standin.Speaker speaker : speakers.all()) {
            speaker.leaveGroup();
            speaker.command("restoreToDefault");
        }
    }

    /**
     * Starts the account cloud and the Amazon sign-in, and gives the app and the cloud a fresh key
     * pair for the Alexa splash request (cavalier.aws.accessKey/secretKey).
     */
    public static void startClouds() throws Exception {
        java.security.SecureRandom random = new java.security.SecureRandom();
        System.setProperty("cavalier.aws.accessKey", "STANDIN" + Long.toHexString(random.nextLong()).toUpperCase());
        System.setProperty("cavalier.aws.secretKey", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
        accounts = AccountCloud.start();
        amazon = AmazonSignIn.start();
        speakerCloud = standin.SpeakerCloud.start(accounts);
    }

    /**
     * The album-art catalogues the full player asks (cavalier.dongting.url, cavalier.ttpod.url,
     * cavalier.baidu.url) are not served here: they point at a loopback port where nothing
     * listens, so each lookup fails and the player keeps its placeholder cover.
     */
    public static void keepCataloguesLocal() {
        for (String host : new String[]{"dongting", "ttpod", "baidu"}) {
            if (System.getProperty("cavalier." + host + ".url") == null) System.setProperty("cavalier." + host + ".url", "http://127.0.0.1:1/");
        }
    }

    /** Thrown where the app calls System.exit. */
    public static class ExitRequested extends SecurityException {
        public final int status;

        ExitRequested(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /**
     * The app closes its shared database before it exits; a real exit ends the process with it, so
     * the next start opens a new one. Here the process lives on: drop the closed one too.
     */
    private static void forgetClosedDatabase() {
        try {
            for (String name : new String[]{"instance", "database"}) {
                java.lang.reflect.Field field = com.galsaza.storage2.DatabaseHelper.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("removal")
    public static void interceptExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                forgetClosedDatabase();
                throw new ExitRequested(status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }
        });
    }
}
