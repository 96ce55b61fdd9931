package com.galsaza.model.iheart;

/**
 * The iHeartRadio client registration of this app install.
 */
public class RegistrationResult {

    public String clientId = "";
}
