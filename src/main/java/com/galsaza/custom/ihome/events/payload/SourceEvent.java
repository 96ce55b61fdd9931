/*
 * Mutable single-int payload; ModeNotifier sends it with value 1, 2 or 3.
 */
package com.galsaza.custom.ihome.events.payload;

public class SourceEvent {
    public int value = 0;
}
