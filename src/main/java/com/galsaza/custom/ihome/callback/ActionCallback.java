/*
 * Completion callback: onFailure carries a message string, onComplete takes no arguments.
 */
package com.galsaza.custom.ihome.callback;

public interface ActionCallback {
	void onFailure(String message);

	void onComplete();
}
