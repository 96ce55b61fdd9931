// Stand-in for the speaker SDK's Alexa track-metadata reader (bundled under Cling's package).
package org.teleal.cling.support.b.a.b.b;

import com.galsaza.model.AlbumInfo;

public class a_2 {

    /** The DIDL-Lite metadata of a track Alexa plays; see e.d_2.a. */
    public static AlbumInfo a(String metadata) {
        AlbumInfo info = org.teleal.cling.support.b.a.e.d_2.a(metadata);
        info.sourceType = "Alexa";
        return info;
    }
}
