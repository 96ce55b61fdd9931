/*
 * Receives the outcome of the splash check: skipped, profile loaded, or failed.
 */
package com.galsaza.alexa;

import com.galsaza.model.alexa.AlexaAuthInfo;

public interface AlexaSplashCallback {
    void onSkipped();

    void onProfileLoaded(AlexaAuthInfo alexaAuthInfo);

    void onError(Exception e);
}
