/*
 * Serializable base record holding only a title, which defaults to empty rather than null.
 */
package com.galsaza.model.data;

import java.io.Serializable;

public class BaseItem implements Serializable {

    public String title = "";

    public BaseItem() {
    }
}
