package com.galsaza.model.radio;

/**
 * A station category of the radio catalogue.
 */
public class QingtingCategory {
    public String name = "";
}
