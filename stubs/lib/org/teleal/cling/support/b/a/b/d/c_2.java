// Stand-in for the speaker SDK's Douban track-metadata reader (bundled under Cling's package).
package org.teleal.cling.support.b.a.b.d;

import com.galsaza.model.AlbumInfo;

public class c_2 {

    /** The DIDL-Lite metadata of a Douban track; see e.d_2.a. */
    public static AlbumInfo a(String metadata) {
        AlbumInfo info = org.teleal.cling.support.b.a.e.d_2.a(metadata);
        info.sourceType = "Douban";
        return info;
    }
}
