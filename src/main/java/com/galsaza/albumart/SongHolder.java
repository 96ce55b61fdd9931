package com.galsaza.albumart;

/**
 * An instance of this class holds the detail information of a song.
 * 
 */
public class SongHolder {
	/**
	 * Null when built with the no-argument constructor.
	 */
	com.galsaza.model.AlbumInfo song = null;

	public SongHolder() {}

	public SongHolder(com.galsaza.model.AlbumInfo song) {
		this.song = song;
	}

	public com.galsaza.model.AlbumInfo getSong() {
		return song;
	}
}
