// Stand-in for the speaker SDK's play-queue context reader (bundled under Cling's package).
package org.teleal.cling.support.b.a.b.a;

public class a_2 {

    /** Keeps the speaker's "QueueContext" text; the app reads none of its parts. */
    public static b_2 a(String queueContext) {
        return new b_2(queueContext);
    }
}
