package com.galsaza.model;

import java.io.Serializable;

import com.galsaza.view.pagesmsccontent.mymusic.model.MyMusicItem;

/**
 * This class hold metadata of album
 */
public class AlbumInfo extends MyMusicItem implements Serializable 
{
    /**
     * copyFrom never copies this field, so each instance keeps its own key.
     */
    public String cacheKey = "";
    
    /**
     * album title
     */
    public String title = "";

    public String album = "";

    public String creator = "";

    /**
     * artist of the album
     */
    public String artist = "";

    /**
     * album cover url
     */
    public String albumArtUri = "";

    /**
     * Uri for playing album
     */
    public String playUri = "";

    /**
     * duration of the album
     */
    public long duration = 1;
    
    public int count = 0;
    
    /**
     * Source type
     */
    public String sourceType = "";
    
    public int pageIndex = 0;

    public int pageSize = 0;

    /**
     * track no
     */
    public String track = "0";

    public String sourceUrl = "";

    public String imageUrl = "";

    public int quality = 0;
    
    public String lyricUrl = "";
    
    public String extra = "";
    
    /**
     * This is the only string field without a default, so it is null until it is set.
     */
    public String displayName;
    
    public long songId = 0;

    public long singerId = 0;

    public String format = "";

    public String size = "";

    public String publishTime = "";

    public String typeDescription = "";

    public int type = 0;

    public long albumId = 0;

    public String picUrl = "";
    
    public int position = 0;

    public int totalCount = 0;

    /** The streaming service's id of the track. */
    public String trackId = "";

    /** The radio service's id of the station or item. */
    public long itemId = 0;

    /** Name of the speaker queue the item was read from. */
    public String queueName = "";

    /** Display name of the service the item comes from, e.g. "TuneIn". */
    public String sourceName = "";
    
    /**
     * Copies the metadata of the given item into this one.
     */
    public void copyFrom(AlbumInfo item) {
        // cacheKey, count, sourceUrl, imageUrl, lyricUrl, displayName, position and totalCount are
        // not copied and keep this object's values. A null item throws NullPointerException.
        this.title = item.title;
        this.album = item.album;
        this.creator = item.creator;
        this.artist = item.artist;
        this.albumArtUri = item.albumArtUri;
        this.playUri = item.playUri;
        this.duration = item.duration;
        this.sourceType = item.sourceType;
        this.pageIndex = item.pageIndex;
        this.pageSize = item.pageSize;
        this.publishTime = item.publishTime;
        this.songId = item.songId;
        this.singerId = item.singerId;
        this.format = item.format;
        this.size = item.size;
        this.typeDescription = item.typeDescription;
        this.type = item.type;
        this.albumId = item.albumId;
        this.picUrl = item.picUrl;
        this.track = item.track;
        this.quality = item.quality;
        this.extra = item.extra;
        this.trackId = item.trackId;
        this.itemId = item.itemId;
        this.queueName = item.queueName;
        this.sourceName = item.sourceName;
    }

    @Override
    public String toString() {
        // Lists only part of the fields; page, count and URL fields other than albumArtUri and
        // playUri are left out.
        return "AlbumInfo [title=" + title + ", album=" + album + ", creator="
            + creator + ", artist=" + artist + ", albumArtURI=" + albumArtUri
            + ", playUri=" + playUri + ", duration=" + duration + ", sourceType=" + sourceType
            + ", song_id=" + songId + ", Singer_ID=" + singerId + ", Format="
            + format + ", Size=" + size + ", publish_time=" + publishTime
            + ", Type_Description=" + typeDescription + ", type=" + type
            + ", album_id=" + albumId + ", track=" + track + ", quality=" + quality + "]";
    }
    
    /**
     * Equality is whatever MyMusicItem defines, so the fields declared here take no part in it.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    public String getTitle() {
        return title;
    }
    
    public void setTitle(String t) {
    	title = t;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }
    
    public String getSourceType() {
    	return sourceType;
    }

    /**
     * The track number to sort by. A null track or one that is not a decimal integer gives
     * Integer.MAX_VALUE, as MediaScanner stores a missing one, so it sorts after every numbered track.
     */
    public static int parseTrack(String track) {
        if (track == null) {
            return Integer.MAX_VALUE;
        }
        try {
            return Integer.parseInt(track.trim());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
