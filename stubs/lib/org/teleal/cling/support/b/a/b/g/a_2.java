// Stand-in for the speaker SDK's play-source item (bundled under Cling's package): a queue or preset entry as the app fills it.
package org.teleal.cling.support.b.a.b.g;

public class a_2 {

    /** Name of the queue or item (title). */
    public String j = "";
    /** Source name, e.g. "SPOTIFY" or "iHeartRadio". */
    public String k = "";
    /** The item's URI. */
    public String l = "";
    public boolean r;
    /** Streaming quality, a level number as text. */
    public String n = "";
    /** Index (tone number, preset slot or play mode). */
    public int w;

    /** Empties the item (reset): item is the one to empty. */
    public void a(a_2 item) {
        item.j = "";
        item.k = "";
        item.l = "";
        item.n = "";
        item.r = false;
        item.w = 0;
    }
}
