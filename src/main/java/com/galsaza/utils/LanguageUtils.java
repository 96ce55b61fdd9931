package com.galsaza.utils;

import java.util.Locale;

/**
 * The phone's language as web services expect it in Accept-Language.
 */
public class LanguageUtils {

    /**
     * The default locale as a language tag, e.g. "en-US".
     */
    public static String getLanguage() {
        return Locale.getDefault().toLanguageTag();
    }
}
