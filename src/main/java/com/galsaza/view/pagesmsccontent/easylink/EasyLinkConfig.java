package com.galsaza.view.pagesmsccontent.easylink;

/**
 * Time limits of putting a speaker on the Wi-Fi, in milliseconds.
 */
public class EasyLinkConfig {

    /** How long the speaker may take to join the network. */
    public static final long CONNECT_TIMEOUT = 120000;

    /** How long the app looks for the speaker on the network once it has joined. */
    public static final long SEARCH_TIMEOUT = 60000;
}
