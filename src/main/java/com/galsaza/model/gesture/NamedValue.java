/*
 * Pairs a display name with an integer value, both set by the constructor.
 */
package com.galsaza.model.gesture;

public class NamedValue {
    public String name = "";
    public int value = 0;
    public NamedValue(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
