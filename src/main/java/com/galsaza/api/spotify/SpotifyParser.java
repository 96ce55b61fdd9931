package com.galsaza.api.spotify;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.ext.SpotifyMedium;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the speaker's DIDL metadata of a Spotify track: the common fields, plus its index
 * (song:index, 0 when absent), by which the player screen locks its controls, and in extra the
 * name a preset of it is saved under.
 */
public class SpotifyParser {

    private static final Pattern INDEX = Pattern.compile("<song:index>\\s*(\\d+)\\s*</song:index>");

    public static AlbumInfo parse(String metaData) {
        SpotifyMedium medium = new SpotifyMedium();
        medium.copyFrom(org.teleal.cling.support.b.a.e.d_2.a(metaData));
        Matcher m = INDEX.matcher(metaData);
        if (m.find())
            medium.index = Integer.parseInt(m.group(1));
        // The player screen looks for a preset of this name (PlaylistLoader saves it by title).
        medium.extra = medium.title;
        return medium;
    }
}
