/*
 * Fetches an outline-style XML listing over HTTP, turns each qualifying outline element into a
 * child of one BrowseItem, and can then fetch a single entry's play address and wrap it as an
 * AlbumInfo. browse sends the request and hands both the raw response and the parsed item to a
 * BrowseCallback. loadDetail requests the entry's URL and reports through an ItemCallback.
 * toMusicItem supplies the AlbumInfo fields, and loadDetail then replaces playUri with the first
 * response line.
 */
package com.galsaza.browse;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.galsaza.tunein.browse.BrowseItem;
import com.galsaza.http.HttpCallback;
import com.galsaza.http.HttpClient2;
import com.galsaza.model.AlbumInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 1. 获取条目总列表数据
 */
public class BrowseProxy {

    public static void browse(String url,  final BrowseCallback browseCb) {
        // Surrounding whitespace is trimmed before the request; url must not be null, since trim
        // would throw.
        String querystring = url.trim();
        HttpClient2.request(querystring, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                Log.e("tuneBrowseProxy", " browse.ashx==>" + result);

                BrowseItem item;
                try {

                    // A parse failure does not reach onError: the exception is logged and an empty
                    // BrowseItem is passed to onResult with the raw response, so callers see a
                    // successful call with no children.
                    item = parseOutline(result);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("tuneBrowseProxy", " browse.ashx==> error==>" + e.getMessage());
                    item = new BrowseItem();

                }
                // browseCb may be null; the request is then still sent and parsed, but the result
                // is dropped.
                if (browseCb != null) {
                    browseCb.onResult(result, item);
                }
            }


            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);

                if (browseCb != null) {
                    browseCb.onError(error);
                }
            }
        });

    }

    /**
     * Walks the pull-parser events once and appends each matching outline element to the root's
     * children in document order. Nested outlines are not kept as a tree but land in the same flat
     * list. Head, title and status tags and all end tags are read past without effect.
     */
    private static BrowseItem parseOutline(String xlmContent) throws IOException, XmlPullParserException {
        BrowseItem result = new BrowseItem();

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(xlmContent.getBytes()), "utf-8");
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (name.equals("head")) {

                    } else if (name.equals("title")) {

                    } else if (name.equals("status")) {

                    } else if (name.equals("outline")) {

                        if (parser.getAttributeValue("", "type") == null) {
                            // An outline without a type attribute is left out entirely; break
                            // leaves the switch and parsing moves on to the next event.
                            break;
                        }

                        BrowseItem mic = new BrowseItem();
                        mic.itemType = parser.getAttributeValue(null, "type");

                        mic.text = parser.getAttributeValue("", "text");
                        // plain text outlines without link, key or image are skipped
                        if ((mic.itemType == null || !mic.itemType.equals("text")) || (TextUtils.isEmpty(mic.text) || parser.getAttributeValue(null, "URL") != null || parser.getAttributeValue(null, "key") != null || parser.getAttributeValue(null, "image") != null)) {
                            // Example: type="link" with a URL is kept; type="text" with text "No
                            // stations" and no URL, key or image is dropped; a text outline with
                            // empty text is kept.
                            mic.url = parser.getAttributeValue("", "URL");
                            mic.key = parser.getAttributeValue(null, "key");
                            mic.imageUrl = parser.getAttributeValue(null, "image");
                            mic.guideId = parser.getAttributeValue(null, "guide_id");
                            result.children.add(mic);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String name1 = parser.getName();
                    if (name1.equals("outline")) {

                    }
                    break;

            }
            eventType = parser.next();
        }

        return result;
    }

    /**
     * item.url is requested as is, without trimming.
     */
    public static void loadDetail(final BrowseItem item, final ItemCallback callback) {
        String url = item.url;

        HttpClient2.request(url, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                if (callback != null) {
                    AlbumInfo mi = toMusicItem(item);

                    // Only the first line of the response becomes playUri, e.g. "a\nb" gives "a".
                    // The else branch runs when split returns no elements, as for a body made only
                    // of newlines.
                    String[] lines = result.split("\n");
                    if (lines.length > 0) {
                        mi.playUri = lines[0];
                        ;
                    } else {
                        mi.playUri = result;
                    }

                    callback.onResult(result, mi);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // The ItemCallback has no error method and is not called here, so a failed request
                // produces no callback.
                super.onFailure(error);
            }
        });
    }

    /**
     * Copies the image, URL and text of a browse item into a new AlbumInfo; album, singer and
     * artist are set empty and duration to a fixed 1000.
     */
    public static AlbumInfo toMusicItem(BrowseItem item) {
        AlbumInfo mi = new AlbumInfo();
        mi.album = "";
        mi.albumArtUri = item.imageUrl;
        mi.singer = "";
        mi.artist = "";
        mi.duration = 1000;

        mi.playUri = item.url;
        mi.title = item.text;

        return mi;
    }

    public static interface ItemCallback {
        void onResult(String result, AlbumInfo item);
    }

    public static interface BrowseCallback {
        void onResult(String result, BrowseItem item);

        void onError(Throwable error);
    }
}
