package com.galsaza.model.ttpod.artist;

import java.io.Serializable;

/**
 * A singer of the online song catalogue: the id its songs and albums are asked for by, the name
 * shown, and the picture's URL.
 */
public class ArtistItem implements Serializable {
    public long id;
    public String name;
    public String imageUrl;
}
