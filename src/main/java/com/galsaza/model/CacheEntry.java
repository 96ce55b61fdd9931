package com.galsaza.model;

/**
 * One cached answer of the music service (RhapsodyCache, table tb_rhapsody): the request URL, the
 * body as it came, and the account it was read for ("" for public reads).
 */
public class CacheEntry {
    public String searchUrl;
    public byte[] content;
    public String username;
}
