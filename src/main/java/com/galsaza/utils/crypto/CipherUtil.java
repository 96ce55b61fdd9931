package com.galsaza.utils.crypto;

import b.a.a.a.c_2;

public class CipherUtil {
    public static String decrypt(String input) {
        return decrypt(input, "");
    }

    public static String decrypt(String input, String password) {
        b.a.a.a.b_2 config = new b.a.a.a.b_2();
        config.a(b.a.a.a.a_2.b);
        config.a(c_2.b);
        try {
            return b.a.a.c_2.a(input, config, password);
        } catch (b.a.a.a.a.a_2 e) {
            e.printStackTrace();
            return "";
        }
    }
}
