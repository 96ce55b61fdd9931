/*
 * Callback delivering an AmazonToken result, or an integer error code with an exception.
 */
package com.galsaza.custom.ihome.callback;

import com.galsaza.model.alexa.AmazonToken;

public interface DeviceCallback {
	void onResult(AmazonToken pair);
	void onError(int error , Exception ex);;
}
