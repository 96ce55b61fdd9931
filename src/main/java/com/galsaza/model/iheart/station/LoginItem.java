package com.galsaza.model.iheart.station;

/**
 * A favourite station of the signed-in iHeartRadio user; type LR (live), CR (custom) or CT (talk).
 */
public class LoginItem {

    public String id = "";

    public String type = "";

    public String name = "";

    public String altName = "";
}
