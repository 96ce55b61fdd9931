package com.galsaza.start;

import standin.Speakers;

/** Starts the stand-in speakers once for all tests, and turns the app's exit into an exception. */
public class StandIns {
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (!started) {
            Speakers.startDefault();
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

    @SuppressWarnings("removal")
    public static void interceptExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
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
