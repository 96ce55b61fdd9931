package com.galsaza.model.iheart;

/**
 * The speaker's iHeartRadio account as the speaker reports it. message is "Auto_Define" when a
 * user is signed in, "not login" or "action timeout" otherwise; value is the account's explicit
 * content setting, "1" allowed and "0" restricted.
 */
public class ExplicitSetting {

    public String message = "";

    public String name = "";

    public String sessionId = "";

    public String profileId = "";

    public String customRadio = "";

    public String value = "";
}
