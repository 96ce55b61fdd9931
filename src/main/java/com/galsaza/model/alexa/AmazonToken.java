package com.galsaza.model.alexa;

/**
 * Alexa token data: the authorisation code from the Amazon sign-in page, the tokens it is
 * exchanged for, and the speaker's own Alexa state (signed in or not, its Alexa device id).
 */
public class AmazonToken {

    public String authCode = "";

    /** Which token the exchange returned ("access_token" when there is one). */
    public String tokenType = "";

    public String accessToken = "";

    public String refreshToken = "";

    /** "login" or "not login". */
    public String loginStatus = "";

    public String deviceId = "";
}
