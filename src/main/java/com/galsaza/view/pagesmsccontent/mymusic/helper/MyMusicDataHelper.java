package com.galsaza.view.pagesmsccontent.mymusic.helper;

/**
 * The phone-music page's data helper. The page creates one per instance; it holds no data of
 * its own yet.
 */
public class MyMusicDataHelper {
}
