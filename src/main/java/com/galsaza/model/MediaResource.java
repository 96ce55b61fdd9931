package com.galsaza.model;

/**
 * One audio file a catalogue song is served as.
 */
public class MediaResource {
    public String url;
    /** Milliseconds. */
    public long duration;
    /** Bytes. */
    public long size;
    public String suffix;
    public int bitRate;
    public int type;
    public String typeDescription;
}
