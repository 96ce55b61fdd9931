// Stand-in for the speaker SDK's Spotify browse result (bundled under Cling's package): the items of one container.
package org.teleal.cling.support.b.a.b.f;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.b.a.b.g.a_2;

public class b_2 {

    /** The container's items (each one a c_2). */
    public List<a_2> c = new ArrayList<a_2>();
}
