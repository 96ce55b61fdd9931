package com.galsaza.utils.mcu.youzhuan;

/**
 * A message from the MCU of a Youzhuan-made speaker, as passed through the speaker ("MCU+PAS+...").
 */
public class YouzhuanMcuMessage {
    public final String text;

    public YouzhuanMcuMessage(String text) {
        this.text = text;
    }
}
