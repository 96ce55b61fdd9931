package com.galsaza.api.deezer;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.f.IndexedModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the speaker's DIDL metadata of a Deezer track: the common fields, plus the station's skip
 * limit (song:skiplimit) when it has one.
 */
public class DeezerParser {

    private static final Pattern SKIP_LIMIT = Pattern.compile("<song:skiplimit>\\s*(\\d+)\\s*</song:skiplimit>");

    public static AlbumInfo parse(String metaData) {
        IndexedModel model = new IndexedModel();
        model.copyFrom(org.teleal.cling.support.b.a.e.d_2.a(metaData));
        Matcher m = SKIP_LIMIT.matcher(metaData);
        if (m.find())
            model.skipLimit = Integer.parseInt(m.group(1));
        return model;
    }
}
