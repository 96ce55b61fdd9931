// Stand-in for the speaker SDK's play-queue contents (bundled under Cling's package): a queue's tracks, name and playing position.
package org.teleal.cling.support.b.a.b.c;

import java.util.ArrayList;
import java.util.List;

import com.galsaza.model.AlbumInfo;

public class c_2 {

    /** The queue's tracks. */
    public List<AlbumInfo> a = new ArrayList<AlbumInfo>();
    /** The queue's name. */
    public String j = "";
    /** Position of the playing track, as text. */
    public String p = "";
}
