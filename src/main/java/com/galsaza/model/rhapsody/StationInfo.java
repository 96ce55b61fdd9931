package com.galsaza.model.rhapsody;

/** A Napster (Rhapsody) radio station. */
public class StationInfo {
    public String id = "";
    public String name = "";
}
