// Stand-in for the speaker SDK's preset entry (bundled under Cling's package): one saved preset slot.
package org.teleal.cling.support.b.a.c;

public class b_2 {

    /** The preset's name. */
    public String a = "";
    /** The address it plays. */
    public String b = "";
    /** The service it plays from, e.g. "SPOTIFY" or "iHeartRadio". */
    public String e_3 = "";
    /** The preset's slot number, from 1. */
    public int g;
}
