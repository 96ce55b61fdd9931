/*
 * Mutable holder for one label string, null until setLabel is called.
 */
package com.galsaza.custom.ihome.data;

public class LabelHolder {
    private String label;

    public void setLabel(String text) {
        label = text;
    }

    public String getLabel() {
        return label;
    }
}
