/*
 * Plain holder for an album's title, artist and art URL strings.
 */
package com.galsaza.custom.ihome.data;

public class Album {
	public String title;
	public String artist;
	public String artUrl;
}
