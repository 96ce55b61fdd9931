package com.galsaza.model.f;

import com.galsaza.model.AlbumInfo;

/**
 * index stays -1 until a caller assigns a position.
 */
public class IndexedModel extends AlbumInfo {

    public int index = -1;

    /** Skips a Deezer station still allows; 0 when there is no limit. */
    public int skipLimit = 0;
}
