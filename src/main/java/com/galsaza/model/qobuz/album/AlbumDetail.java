/*
 * Plain fields for the album description page; the strings start empty, the numbers at zero and
 * labelVisible false.
 */
package com.galsaza.model.qobuz.album;

/** What the album description page shows. */
public class AlbumDetail {
    public String albumTitle = "";
    public String artistName = "";
    public int bitDepth;
    public double sampleRate;
    public boolean labelVisible;
    public long releaseTimestamp;
    public String releaseDate = "";
    public String genre = "";
}
