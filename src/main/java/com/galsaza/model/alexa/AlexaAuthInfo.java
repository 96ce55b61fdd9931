package com.galsaza.model.alexa;

/**
 * The speaker's Alexa profile: what Login with Amazon needs to authorise this speaker (client,
 * product and serial number, redirect, scope) and the speaker's state and code for that request.
 */
public class AlexaAuthInfo {

    public String token = "";

    public String clientId = "";

    public String productId = "";

    public String serialNumber = "";

    public String redirectUri = "";

    public String scope = "";

    public String authState = "";

    public String authCode = "";
}
