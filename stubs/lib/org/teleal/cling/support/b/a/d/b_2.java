// Stand-in for the speaker SDK's queue-source record (bundled under Cling's package): where a queue's tracks are read, and where it starts.
package org.teleal.cling.support.b.a.d;

public class b_2 {
    /** The list's URL. */
    public String c = "";
    /** The track to start from, from 1. */
    public int f = 1;
}
