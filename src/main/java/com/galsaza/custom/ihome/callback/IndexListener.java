/*
 * Listener told of an index change and of an index selection, each by integer position.
 */
package com.galsaza.custom.ihome.callback;

public interface IndexListener {
	void onChanged(int index);

	void onSelected(int index);
}
