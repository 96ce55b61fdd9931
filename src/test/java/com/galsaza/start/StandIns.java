package com.galsaza.start;

import standin.AccountCloud;
import standin.Helpdesk;
import standin.Speakers;
import standin.StatsService;

/** Starts the stand-in speakers and the cloud replacements once for all tests, and turns the app's exit into an exception. */
public class StandIns {
    private static boolean started;
    /** The account cloud the app's account screens talk to (cavalier.account.url points at it). */
    public static AccountCloud accounts;
    /** The stand-in speakers: "Kitchen" (get(0)) and "Living Room" (get(1)), apart. */
    public static Speakers speakers;
    /** The helpdesk and the statistics service (the tests' settings in pom.xml name their addresses). */
    public static Helpdesk helpdesk;
    public static StatsService stats;

    public static synchronized void start() throws Exception {
        if (!started) {
            speakers = Speakers.startDefault();
            accounts = AccountCloud.start();
            helpdesk = Helpdesk.start();
            stats = StatsService.start();
            started = true;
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
