/*
 * Sends account login, registration and password-reset requests as asynchronous form posts, and
 * turns a user JSON document into a Credentials object. Each request method builds its URL from a
 * base and a fixed path. It hands the caller's header lists to PlainHttpClient and adapts the
 * NoOpCallback result onto the caller's ActionCallback or SimpleListener. The base comes from the
 * cavalier.account.url system property, with a built-in default. No state is kept between calls,
 * so the methods may be called in any order, and parseUser works on any JSON text the caller
 * supplies.
 */
package com.galsaza.custom.ihome.command;

import android.util.Log;

import com.galsaza.custom.ihome.callback.ActionCallback;
import com.galsaza.custom.ihome.callback.SimpleListener;
import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.utils.http.HttpClient2.HttpHeader;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.http.PlainHttpClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {

    /**
     * The header list is passed to the form post as is. On success the callback receives the
     * response body as text through onFailure. A null response is routed to onError, so the
     * callback sees onComplete.
     */
    public void login(List<HttpHeader> httpHeaders, final ActionCallback callback) {
        // The property is read on every call, so changing it at runtime redirects later requests;
        // its value must end in a slash because the path is appended without one.
        String url = System.getProperty("cavalier.account.url", "https://api.vendor.example/") + "api/v3/login/";
        PlainHttpClient.getInstance().postFormAsync(url, new NoOpCallback() {
            @Override
            public void onError(Exception exception) {
                Log.i("AccountManager", "login onFailure: "+exception.getLocalizedMessage());
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onSuccess(HttpResponse2 response) {
                // Calling onError directly gives the null case the same exit, so the callback gets
                // onComplete exactly as for a transport failure.
                if (response == null) {
                    onError(new Exception("requestDeviceProperty response null"));
                    return;
                }
                Log.i("AccountManager", "login onSuccess");
                if (callback != null) {
                    callback.onFailure(response.text.toString());
                }
            }
        }, httpHeaders);
    }

    /**
     * Unlike login, the form fields and the request headers come as two separate lists, passed in
     * that order to postFormWithHeadersAsync. Results reach the callback the same way as for
     * login: onComplete on an error or a null response, and the body text through onFailure
     * otherwise.
     */
    public void register(List<HttpHeader> bodyHeaders, List<HttpHeader> headers, final ActionCallback callback) {
        String url = System.getProperty("cavalier.account.url", "https://api.vendor.example/") + "api/v3/register/";
        PlainHttpClient.getInstance().postFormWithHeadersAsync(url, new NoOpCallback() {
            @Override
            public void onError(Exception exception) {
                Log.i("AccountManager", "register onFailure: "+exception.getLocalizedMessage());
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onSuccess(HttpResponse2 response) {
                if (response == null) {
                    onError(new Exception("requestDeviceProperty response null"));
                    return;
                }
                Log.i("AccountManager", "register onSuccess");
                if (callback != null) {
                    callback.onFailure(response.text.toString());
                }
            }
        }, bodyHeaders, headers);
    }

    /**
     * The listener gets onStart once a non-null response arrives, and onStop on a transport error
     * or a null response; the response body is only logged, not passed on.
     */
    public void resetPassword(List<HttpHeader> httpHeaders, final SimpleListener listener) {
        String url = System.getProperty("cavalier.account.url", "https://api.vendor.example/") + "api/v3/password/reset/";
        PlainHttpClient.getInstance().postFormAsync(url, new NoOpCallback() {
            @Override
            public void onError(Exception exception) {
                if (listener != null) {
                    listener.onStop();
                }
            }

            @Override
            public void onSuccess(HttpResponse2 response) {
                if (response == null) {
                    onError(new Exception("requestDeviceProperty response null"));
                    return;
                }
                Log.i("APP-UI", "response: "+response.text);
                if (listener != null) {
                    listener.onStart();
                }
            }
        }, httpHeaders);
    }

    /**
     * Reads nine string keys from the JSON object into the Credentials setters in the order shown.
     * getString throws when a key is absent, and the catch then returns the object with every
     * setter before the failing key applied and the rest left unset. For example, a document
     * missing zip_code keeps only the first six values. Malformed JSON fails at the constructor,
     * so nothing is set.
     */
    public Credentials parseUser(String json) {
        Credentials credentials = new Credentials();
        try {
            JSONObject jsonObject = new JSONObject(json);
            credentials.setCreatedAt(jsonObject.getString("username"));
            credentials.setRefreshToken(jsonObject.getString("email"));
            credentials.setSecret(jsonObject.getString("first_name"));
            credentials.setClientId(jsonObject.getString("last_name"));
            credentials.setRegion(jsonObject.getString("evrythng_user_id"));
            credentials.setSessionId(jsonObject.getString("evrythng_api_key"));
            credentials.setToken(jsonObject.getString("zip_code"));
            credentials.setUserId(jsonObject.getString("jwt_token"));
            credentials.setApiKey(jsonObject.getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return credentials;
    }

}
