// Stand-in for Cling's search-target header that asks every device to answer ("ssdp:all"), under the name the app uses.
package org.teleal.cling.model.c.d;

public class f {

    /** The value of the ST header. */
    public String getString() {
        return "ssdp:all";
    }
}
