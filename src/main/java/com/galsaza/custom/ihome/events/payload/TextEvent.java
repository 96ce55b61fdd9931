/*
 * Mutable payload; ButtonNotifier sends it with value 6 and text left empty.
 */
package com.galsaza.custom.ihome.events.payload;

public class TextEvent {
    public int value = 0;
    public String text = "";
}
