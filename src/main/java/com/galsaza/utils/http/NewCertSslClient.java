/*
 * Lazily created singleton SSL client that loads its key store from the "certificate_new" asset
 * and takes its password from securityPwd1; the client selectors pick it for "https/2.0".
 */
package com.galsaza.utils.http;

import com.galsaza.ndk.WiimuNDK;

public class NewCertSslClient extends SslHttpClient {
    private static NewCertSslClient instance;

    @Override
    protected String getCertificateAssetName() {
        return "certificate_new";
    }

    @Override
    protected String getKeyPassword() {
        return new WiimuNDK().securityPwd1();
    }

    private NewCertSslClient() {
    }

    public static synchronized NewCertSslClient getInstance() {
        if (instance == null) {
            instance = new NewCertSslClient();
        }

        return instance;
    }
}
