package com.galsaza.model.rhapsody;

import java.util.ArrayList;
import java.util.List;

/** The artists Napster (Rhapsody) names as similar to one. */
public class SimilarArtists {
    public List<ArtistInfo> artists = new ArrayList<ArtistInfo>();
}
