// Stand-in for the speaker SDK's Spotify browse item (bundled under Cling's package): a play-source item with its display name.
package org.teleal.cling.support.b.a.b.f;

public class c_2 extends org.teleal.cling.support.b.a.b.g.a_2 {

    /** The item's display name. */
    public String a = "";
}
