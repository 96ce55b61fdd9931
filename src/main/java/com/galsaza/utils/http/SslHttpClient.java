/*
 * Builds an OkHttp client that presents a client certificate over TLS. The constructor asks
 * createSslSocketFactory for a socket factory; that method loads a PKCS12 key store from the app's
 * files directory, first writing it there from an XOR-encoded asset through
 * copyCertificateFromAssets when the file is missing. Subclasses supply the asset name and the
 * password through the two overridable getters.
 */
package com.galsaza.utils.http;

import okhttp3.OkHttpClient;

import com.galsaza.app.WAApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class SslHttpClient extends HttpClient2 {
    /**
     * Overridden to name the key store asset; the same name is used for the decoded copy under the
     * files directory.
     */
    protected String getCertificateAssetName() {
        return "";
    }

    /**
     * Used both to open the key store and to recover its private key.
     */
    protected String getKeyPassword() {
        return "";
    }

    /**
     * Each asset byte is XORed with this value, so 0x41 becomes 0x43; applying it twice restores
     * the byte.
     */
    protected final int getXorKey() {
        return 2;
    }

    // Copies the XOR-encoded certificate asset to destPath, decoding it on the way
    protected boolean copyCertificateFromAssets(String destPath) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = WAApplication.resources.getAssets().open(this.getCertificateAssetName());
            File file = new File(destPath);
            if (!file.exists()) {
                file.createNewFile();
            }

            out = new FileOutputStream(destPath);

            // Copies one byte at a time until read() returns -1; write(int) keeps only the low
            // eight bits of the XOR result.
            for(int ch = in.read(); ch != -1; ch = in.read()) {
                out.write(ch ^ this.getXorKey());
            }

            in.close();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    protected SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory sslFactory = null;
        String getCertPassword = this.getKeyPassword();

        try {
            try {
                String destPath = WAApplication.instance.getFilesDir().getAbsolutePath() + File.separator + this.getCertificateAssetName();
                File file = new File(destPath);
                FileInputStream fin;
                // Only the file's existence is checked, so once written the decoded copy is reused
                // and the asset is not read again.
                if (!file.exists()) {
                    this.copyCertificateFromAssets(destPath);
                    fin = new FileInputStream(file);
                } else {
                    fin = new FileInputStream(file);
                }

                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try {
                    keyStore.load(fin, getCertPassword.toCharArray());
                } finally {
                    fin.close();
                }
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
                keyManagerFactory.init(keyStore, getCertPassword.toCharArray());
                SSLContext sc = SSLContext.getInstance("TLS");
                // The key managers present the client certificate, while server certificates are
                // judged by CertTrustManager.
                sc.init(keyManagerFactory.getKeyManagers(), new X509TrustManager[]{new CertTrustManager()}, new SecureRandom());
                sslFactory = sc.getSocketFactory();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        } finally {
            // Returning from finally yields null on any failure, and unchecked exceptions are
            // discarded as well.
            return sslFactory;
        }
    }

    /**
     * The implicit super() first runs HttpClient2's constructor, which creates the main-thread
     * Handler and a retrying client; the client built here replaces that one, so SSL clients have
     * no RetryInterceptor. The getters called here run before the subclass constructor body, so
     * overrides must not rely on subclass fields.
     */
    public SslHttpClient() {
        SSLSocketFactory sslFactory = this.createSslSocketFactory();
        this.client = new OkHttpClient.Builder()
                .readTimeout((long)30, TimeUnit.SECONDS)
                .writeTimeout((long)10, TimeUnit.SECONDS)
                .connectTimeout((long)15, TimeUnit.SECONDS)
                .hostnameVerifier(
                        new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                // Every host name is accepted, so requests to a device by IP
                                // address go ahead whatever names its certificate lists.
                                return true;
                            }
                        })
                .sslSocketFactory(sslFactory)
                .build();
    }
}
