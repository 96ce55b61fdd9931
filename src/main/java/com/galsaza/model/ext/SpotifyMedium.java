/*
 * AlbumInfo subtype adding an integer index that starts at zero.
 */
package com.galsaza.model.ext;

import com.galsaza.model.AlbumInfo;

public class SpotifyMedium extends AlbumInfo {

    public int index = 0;
}
