/*
 * Receives one command's outcome: onResult carries the answer data, and onError carries the error
 * object with the exception behind it.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.api;

public interface BTSpeakerCallback {
    void onResult(Object data);

    void onError(Object error, Exception e);
}
