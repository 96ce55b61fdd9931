/*
 * A serializable pair of display strings, both starting empty.
 */
package com.galsaza.model;

import java.io.Serializable;

public class KeyValue implements Serializable {
    public String title = "";
    public String subtitle = "";
}
