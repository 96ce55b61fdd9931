package com.galsaza.model.iheart;

/**
 * The speaker's answer to an iHeartRadio log-out ("msg" of its reply).
 */
public class LogOutResult {

    public String message = "";
}
