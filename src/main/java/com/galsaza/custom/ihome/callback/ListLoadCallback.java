/*
 * Callback delivering new and old AlbumInfo lists together on load, or an error message.
 */
package com.galsaza.custom.ihome.callback;

import com.galsaza.model.AlbumInfo;

import java.util.List;

public interface ListLoadCallback {
	void onLoaded(List<AlbumInfo> newItems, List<AlbumInfo> oldItems);

	void onError(String message);
}
