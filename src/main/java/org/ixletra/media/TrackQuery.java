package org.ixletra.media;

/**
 * One page of a MediaScanner track query. mode 0 groups or filters by artist, 1 by album, 2 lists
 * tracks (filtered: by a comma-separated _id list in value).
 */
public class TrackQuery {

    /** Adds a per-artist count column (unfiltered artist mode only). */
    public boolean countByArtist;

    public int pageSize;

    /** 1-based page number. */
    public int page;

    public int mode;

    public String value;

    public boolean filtered;

    public TrackQuery(boolean countByArtist, int pageSize, int page, int mode) {
        this.countByArtist = countByArtist;
        this.pageSize = pageSize;
        this.page = page;
        this.mode = mode;
    }

    public TrackQuery(boolean countByArtist, int pageSize, int page, int mode, String value, boolean filtered) {
        this(countByArtist, pageSize, page, mode);
        this.value = value;
        this.filtered = filtered;
    }
}
