// Stand-in for the speaker SDK's iHeartRadio track-metadata reader (bundled under Cling's package).
package org.teleal.cling.support.b.a.b.e;

import com.galsaza.model.AlbumInfo;

public class a_2 {

    /** The DIDL-Lite metadata of an iHeartRadio station or track; see e.d_2.a. */
    public static AlbumInfo a(String metadata) {
        AlbumInfo info = org.teleal.cling.support.b.a.e.d_2.a(metadata);
        info.sourceType = "iHeartRadio";
        return info;
    }
}
