/*
 * Mutable single-int payload; ToneNotifier sends it with value 1 or 2.
 */
package com.galsaza.custom.ihome.events.payload;

public class ToneEvent {
    public int value = 0;
}
