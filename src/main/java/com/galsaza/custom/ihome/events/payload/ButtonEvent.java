/*
 * Mutable single-int payload, default 0; SourceNotifier sends it with 10 or 11.
 */
package com.galsaza.custom.ihome.events.payload;

public class ButtonEvent {
    public int value = 0;
}
