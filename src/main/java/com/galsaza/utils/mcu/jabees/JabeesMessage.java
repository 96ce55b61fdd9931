package com.galsaza.utils.mcu.jabees;

/**
 * A message from the MCU of a Jabees-made speaker, as passed through the speaker ("MCU+PAS+...").
 */
public class JabeesMessage {
    public final String text;

    public JabeesMessage(String text) {
        this.text = text;
    }
}
