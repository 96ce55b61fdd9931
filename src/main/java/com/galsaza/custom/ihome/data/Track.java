/*
 * Plain holder for a track's title and URL strings.
 */
package com.galsaza.custom.ihome.data;

public class Track {
	public String title;
	public String url;
}
