/*
 * Extends AlbumInfo with a shared default icon; convert returns null for any input.
 */
package com.galsaza.model.alarm;

import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;

public class ListItem extends AlbumInfo {
	public static int defaultIcon = R.drawable.global_images;

	public AlbumInfo convert(ListItem item) {
		return null;
	}

}
