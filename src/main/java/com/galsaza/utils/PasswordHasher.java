package com.galsaza.utils;

import java.security.MessageDigest;

/** The password as the Qobuz sign-in takes it: its MD5 digest in lower-case hex. */
public class PasswordHasher {

    /** The digest of text; the marker char is not part of it. */
    public static String hash(String text, char marker) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
