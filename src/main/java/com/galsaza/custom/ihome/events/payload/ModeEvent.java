/*
 * Mutable single-int payload whose value defaults to 0.
 */
package com.galsaza.custom.ihome.events.payload;

public class ModeEvent {
    public int value = 0;
}
