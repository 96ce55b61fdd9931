/*
 * Callback delivering a loaded AlbumInfo list, or an error message string.
 */
package com.galsaza.custom.ihome.callback;

import com.galsaza.model.AlbumInfo;

import java.util.List;

public interface ListCallback {
	void onListLoaded(List<AlbumInfo> items);

	void onError(String message);
}
