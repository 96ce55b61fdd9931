/*
 * Talks to vTuner's XML pages over plain HTTP, and each answer comes back through the callback
 * passed in. ensureSession logs in with a token from VTunerTokenProvider and records success in a
 * static flag. fetchItems turns a list page into VTunerItem objects, using VTunerStation for
 * stations. Adding and removing share one request path and differ only in the page named. A status
 * other than 200, a token that cannot be made, or XML that cannot be parsed goes to onError.
 */
package com.galsaza.api.vtuner;

import android.util.Xml;

import com.galsaza.model.vtuner.VTunerItem;
import com.galsaza.model.vtuner.VTunerStation;
import com.galsaza.model.vtuner.VTunerTokenProvider;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.http.PlainHttpClient;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The vTuner favourites of this phone: a session is opened once with the phone's vTuner token,
 * then favourite lists are read (vTuner's list XML: Item elements with ItemType and StationId)
 * and stations added or removed.
 */
public class CollectionApi {

    private static final String BASE_URL = "http://iriver.vtuner.com/setupapp/iriver/asp/browsexml/";

    /**
     * Set only after a login answered with 200 and never cleared in this class, so every later
     * ensureSession call skips the request.
     */
    private static boolean sessionOpen = false;

    public static void ensureSession(final ActionCallback callback) {
        if (sessionOpen) {
            callback.onSuccess();
            return;
        }
        String token;
        try {
            // Any Throwable from the token provider goes to onError before a request is sent.
            token = VTunerTokenProvider.getInstance().generateToken();
        } catch (Throwable t) {
            callback.onError(t);
            return;
        }
        PlainHttpClient.getInstance().getAsync(BASE_URL + "loginXML.asp?token=" + token, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                // A non-200 answer leaves sessionOpen false, so the next ensureSession call tries
                // the login again.
                if (response.statusCode != 200) {
                    callback.onError(new Exception("HTTP " + response.statusCode));
                    return;
                }
                sessionOpen = true;
                callback.onSuccess();
            }

            @Override
            public void onError(Exception error) {
                callback.onError(error);
            }
        });
    }

    /**
     * url is used whole, so the caller builds it. The list is handed on only when the status is
     * 200 and the XML parses.
     */
    public static void fetchItems(String url, final ItemsCallback callback) {
        PlainHttpClient.getInstance().getAsync(url, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                if (response.statusCode != 200) {
                    callback.onError(new Exception("HTTP " + response.statusCode));
                    return;
                }
                try {
                    callback.onSuccess(parseItems(response.text));
                } catch (Exception e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Exception error) {
                callback.onError(error);
            }
        });
    }

    public static void addToCollection(long stationId, ActionCallback callback) {
        changeCollection("AddFavXML.asp", stationId, callback);
    }

    public static void removeFromCollection(long stationId, ActionCallback callback) {
        changeCollection("DelFavXML.asp", stationId, callback);
    }

    private static void changeCollection(String page, long stationId, final ActionCallback callback) {
        String mac;
        try {
            // The same provider token is sent as the mac query parameter.
            mac = VTunerTokenProvider.getInstance().generateToken();
        } catch (Throwable t) {
            callback.onError(t);
            return;
        }
        // Only the status is checked; the body of a 200 answer is not read.
        PlainHttpClient.getInstance().getAsync(BASE_URL + page + "?StationId=" + stationId + "&mac=" + mac, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                if (response.statusCode == 200)
                    callback.onSuccess();
                else
                    callback.onError(new Exception("HTTP " + response.statusCode));
            }

            @Override
            public void onError(Exception error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Returns the items in document order, or an empty list when the XML holds no Item.
     */
    private static List<VTunerItem> parseItems(String xml) throws Exception {
        List<VTunerItem> items = new ArrayList<VTunerItem>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        String type = null;
        String stationId = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("Item")) {
                    // Empty rather than null marks an Item as open, so an Item without ItemType is
                    // still kept, as a plain VTunerItem with type "". StationId is cleared so it
                    // never carries over from the previous Item.
                    type = "";
                    stationId = null;
                } else if (name.equals("ItemType")) {
                    type = parser.nextText().trim();
                } else if (name.equals("StationId")) {
                    stationId = parser.nextText().trim();
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("Item") && type != null) {
                VTunerItem item;
                if (type.equals("Station")) {
                    VTunerStation station = new VTunerStation();
                    // A Station without StationId gets 0. A non-numeric one throws
                    // NumberFormatException, which fetchItems passes to onError.
                    station.stationId = stationId == null ? 0 : Long.parseLong(stationId);
                    item = station;
                } else {
                    item = new VTunerItem();
                }
                item.type = type;
                items.add(item);
                // Set back to null so a stray closing Item tag adds nothing.
                type = null;
            }
        }
        return items;
    }
}
