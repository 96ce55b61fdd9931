package com.galsaza.ndk;

/**
 * The app's native library: it hands out the passwords of the client certificates. The library is
 * not part of the tree, so loading this class throws UnsatisfiedLinkError.
 */
public class WiimuNDK {

    static {
        System.loadLibrary("WiimuNDK");
    }

    /** Password of the older client certificate. */
    public native String securityPwd();

    /** Password of the newer client certificate. */
    public native String securityPwd1();
}
