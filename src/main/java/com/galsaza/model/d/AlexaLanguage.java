/*
 * Turns an Alexa locale code such as en-US into a label for the user, reading most labels from the
 * app's string resources. The constructor keeps the code and resolves its display name once; any
 * code not listed yields an empty string.
 */
package com.galsaza.model.d;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;

public class AlexaLanguage {

    public String displayName = "";
    public String languageCode = "";

    public AlexaLanguage(String language) {
        languageCode = language;
        displayName = getLanguageName(languageCode);
    }

    /**
     * The code must not be null, since it is the receiver of equals; en-GB and de-DE are not
     * listed here and give an empty string.
     */
    public static String getLanguageName(String code) {
        String ret = "";
        if(code.equals("en-US")){
            ret = WAApplication.resources.getString(R.string.alexa_language_us);
        }else if(code.equals("en-CA")){
            ret = WAApplication.resources.getString(R.string.alexa_language_ca);
        }else if(code.equals("fr-CA")){
            ret = "French - Canadian";
        }
        return ret;
    }

    /**
     * Covers two more codes than getLanguageName, so a code can have a choose label but no display
     * name.
     */
    public static String getChooseLabel(String code) {
        String ret = "";
        if(code.equals("en-US")){
            ret = WAApplication.resources.getString(R.string.choose_alexa_language_1);
        }else if(code.equals("en-GB")){
            ret = WAApplication.resources.getString(R.string.choose_alexa_language_2);
        }else if(code.equals("de-DE")){
            ret = WAApplication.resources.getString(R.string.choose_alexa_language_3);
        }else if(code.equals("en-CA")){
            ret = WAApplication.resources.getString(R.string.alexa_language_ca);
        }else if(code.equals("fr-CA")){
            ret = "French - Canadian";
        }
        return ret;
    }
}
