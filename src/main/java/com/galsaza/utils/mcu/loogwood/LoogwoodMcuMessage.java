package com.galsaza.utils.mcu.loogwood;

/**
 * A message from the MCU of a Loogwood-made speaker, as passed through the speaker ("MCU+PAS+...").
 */
public class LoogwoodMcuMessage {
    public final String text;

    public LoogwoodMcuMessage(String text) {
        this.text = text;
    }
}
