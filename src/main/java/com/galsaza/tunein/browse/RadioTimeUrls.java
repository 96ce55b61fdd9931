package com.galsaza.tunein.browse;

import java.util.HashMap;
import java.util.Stack;

public class RadioTimeUrls {
    public static String partnerId = "YOUR_PARTNER_ID";
    /** TuneIn's directory host, a setting (system property cavalier.tunein.url) so runs can point it elsewhere. */
    public static String host = System.getProperty("cavalier.tunein.url", "http://opml.radiotime.com/");
    /**
     * Built once at class load. Assigning partnerId later does not change this URL.
     */
    public static String browseUrl = host + "Browse.ashx?partnerId=" + partnerId;
    public static String searchUrl = host + "Search.ashx?query=";
    public static String currentUrl = "";
    public static String currentKey = "";
    private static Stack<String> history = new Stack<>();
    private static HashMap<String, String> cache = new HashMap<String, String>();
}
