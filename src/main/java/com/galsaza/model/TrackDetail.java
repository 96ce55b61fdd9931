package com.galsaza.model;

/**
 * A track of a streaming service's queue: its AlbumInfo plus its place and marks in that queue.
 */
public class TrackDetail extends AlbumInfo {
    /** Free text the service attaches to the track. */
    public String trackNote = "";
    /** Position in the service's queue. */
    public int trackIndex = 0;
    /** The service's own label for the track. */
    public String trackLabel = "";
    /** "1" when the user marked the track as liked. */
    public String favoriteFlag = "0";
}
