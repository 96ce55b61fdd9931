package com.galsaza.model.qingting;

/**
 * The Qingting FM open-API access token kept by AccessTokenStore.
 */
public class AccessToken {

    public String token = "";
}
