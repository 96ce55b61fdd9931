/*
 * Holds an empty marker interface and a private volatile stop flag.
 */
package com.galsaza.firmware;

public class UpdateFlags {
    public interface UpdateMarker {
    }

    private static volatile boolean stopped = false;
}
