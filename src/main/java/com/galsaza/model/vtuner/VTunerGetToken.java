package com.galsaza.model.vtuner;

/**
 * The entry point of the vTuner token library (libVTunerTokenJni, loaded by
 * VTunerTokenProvider). The library is not part of the app, so a call fails with
 * UnsatisfiedLinkError.
 */
public class VTunerGetToken {

    public static native String getEncryptedToken(String username, String loginUrl, String backupLoginUrl,
                                                  String macId, String key, String secret, String language);
}
