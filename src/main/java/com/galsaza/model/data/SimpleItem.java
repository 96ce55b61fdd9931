/*
 * Subclass of BaseItem adding nothing; it inherits only the empty title.
 */
package com.galsaza.model.data;

public class SimpleItem extends BaseItem {

    public SimpleItem() {
        super();
    }

}
