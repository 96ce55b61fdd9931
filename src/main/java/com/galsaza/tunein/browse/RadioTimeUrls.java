package com.galsaza.tunein.browse;

import java.util.HashMap;
import java.util.Stack;

public class RadioTimeUrls {
    public static String partnerId = "YOUR_PARTNER_ID";
    /**
     * Built once at class load. Assigning partnerId later does not change this URL.
     */
    public static String browseUrl = "http://opml.radiotime.com/Browse.ashx?partnerId=" + partnerId;
    public static String searchUrl = "http://opml.radiotime.com/Search.ashx?query=";
    public static String currentUrl = "";
    public static String currentKey = "";
    private static Stack<String> history = new Stack<>();
    private static HashMap<String, String> cache = new HashMap<String, String>();
}
