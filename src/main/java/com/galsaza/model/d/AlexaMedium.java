package com.galsaza.model.d;

import com.galsaza.model.AlbumInfo;

/**
 * What an Alexa stream is playing. flags says which controls Alexa allows: bit 0 play, bit 2
 * previous, bit 4 next; a negative value allows none.
 */
public class AlexaMedium extends AlbumInfo {

    public int flags = 0;
}
