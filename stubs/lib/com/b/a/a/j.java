// Stand-in for android-async-http's JsonHttpResponseHandler under its obfuscated name: the body of an answer as JSON (an array or an object).
package com.b.a.a;

import com.galsaza.http.HttpCallback;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class j extends HttpCallback {

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
        String text = body == null ? "" : new String(body).trim();
        try {
            if (text.startsWith("[")) {
                a(statusCode, headers, new JSONArray(text));
            } else {
                a(statusCode, headers, text.length() == 0 ? new JSONObject() : new JSONObject(text));
            }
        } catch (JSONException e) {
            a(statusCode, headers, e, new JSONObject());
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
        JSONObject object = new JSONObject();
        try {
            if (body != null && new String(body).trim().startsWith("{")) object = new JSONObject(new String(body));
        } catch (JSONException e) {
            // the body is not JSON: an empty object
        }
        a(statusCode, headers, error, object);
    }

    /** onSuccess with a JSON array body. */
    public void a(int statusCode, Header[] headers, JSONArray body) {
    }

    /** onSuccess with a JSON object body. */
    public void a(int statusCode, Header[] headers, JSONObject body) {
    }

    /** onFailure, with the body as an object (empty when it is none). */
    public void a(int statusCode, Header[] headers, Throwable error, JSONObject body) {
    }
}
