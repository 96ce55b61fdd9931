// Stand-in for the speaker SDK's play-queue context (bundled under Cling's package): what the speaker's queue holds.
package org.teleal.cling.support.b.a.b.a;

public class b_2 {

    private final String context;

    public b_2() {
        this("");
    }

    b_2(String context) {
        this.context = context;
    }

    @Override
    public String toString() {
        return context;
    }
}
