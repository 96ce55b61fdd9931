/*
 * Lazily created singleton SSL client that loads its key store from the "certificate_old" asset
 * and takes its password from securityPwd; the client selectors pick it for "https" or whenever
 * forceHttps is set.
 */
package com.galsaza.utils.http;

import com.galsaza.ndk.WiimuNDK;

public class OldCertSslClient extends SslHttpClient {
    private static OldCertSslClient instance;

    @Override
    protected String getCertificateAssetName() {
        return "certificate_old";
    }

    @Override
    protected String getKeyPassword() {
        return new WiimuNDK().securityPwd();
    }

    private OldCertSslClient() {
    }

    public static synchronized OldCertSslClient getInstance() {
        if (instance == null) {
            instance = new OldCertSslClient();
        }

        return instance;
    }
}
