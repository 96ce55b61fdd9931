/*
 * Builds Android Resources for a chosen locale. localizedResources returns a separate Resources
 * object that shares the assets and display metrics but uses a copy of the configuration carrying
 * the new locale, so the passed object is left unchanged. updateLocale instead applies the locale
 * to the passed Resources in place.
 */
package com.galsaza.feedback.ticket;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleResources
{
    public static Resources localizedResources(Resources resources, String locale)
    {
        Configuration configuration = new Configuration(resources.getConfiguration());
        // The whole string becomes the language of the Locale, so "de" gives German, while "zh_CN"
        // is not split into language and country.
        configuration.locale = new Locale(locale);//这个地方就是用来切换语言的了
        Resources res =new Resources(resources.getAssets(), resources.getDisplayMetrics(), configuration);
        return res;
    }
    
    public static void updateLocale(Resources resources, Locale locale)
    {
    	Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;//这个地方就是用来切换语言的了
        Resources res =new Resources(resources.getAssets(), resources.getDisplayMetrics(), configuration);
        // Changes the caller's Resources, so later lookups through it use the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

}
