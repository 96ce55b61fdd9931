/*
 * A process-wide boolean switch, false until code assigns it.
 */
package com.galsaza.config.flags;

public class AppFlags {
    public static boolean enabled = false;
}
