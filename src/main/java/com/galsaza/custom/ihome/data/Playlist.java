/*
 * Named playlist with an int size field and track and album lists that start empty.
 */
package com.galsaza.custom.ihome.data;

import java.util.ArrayList;
import java.util.List;

public class Playlist {
	public String name;
	public int size;
	public List<Track> tracks = new ArrayList<>();
	public List<Album> albums = new ArrayList<>();
}
