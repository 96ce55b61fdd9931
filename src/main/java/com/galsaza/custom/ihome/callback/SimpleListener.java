/*
 * Listener with argument-free onStart and onStop notifications.
 */
package com.galsaza.custom.ihome.callback;

public interface SimpleListener {
	void onStart();

	void onStop();
}
