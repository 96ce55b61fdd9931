/*
 * Alexa requests of two kinds: commands sent to the speaker as its base URL plus a command name,
 * and one form post to Amazon's token endpoint. Every call is asynchronous and answers through a
 * callback. The two typed callbacks share one error-code rule: -1 when the request itself failed,
 * 0 when the reply could not be read, and the HTTP status when Amazon answered with anything other
 * than 200. The profile read by getAlexaAuthInfo supplies the clientId and redirectUri that
 * getAmazonTokenByCode sends.
 */
package com.galsaza.api.alexa;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaAuthInfo;
import com.galsaza.model.alexa.AmazonToken;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.http.PlainHttpClient;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Alexa on a speaker: the speaker's Alexa profile, state, language and prompt tone (speaker
 * commands), and the exchange of the Amazon sign-in code for tokens, which are then handed to
 * the speaker.
 */
public class AlexaApi {

    public interface AlexaLoginCallback {
        void onSuccess(AlexaAuthInfo authInfo);

        void onError(int code, Exception error);
    }

    public interface AmazonTokenCallback {
        void onSuccess(AmazonToken token);

        void onError(int code, Exception error);
    }

    /**
     * Fills info from the speaker's profile JSON. Returns null when the text is not a JSON object.
     */
    public static AlexaAuthInfo parseProfile(AlexaAuthInfo info, String text) {
        try {
            JSONObject obj = new JSONObject(text);
            // Each optString keeps the field's current value when the key is missing, so a partial
            // profile overwrites only the fields it carries.
            info.clientId = obj.optString("clientId", info.clientId);
            info.productId = obj.optString("productId", info.productId);
            info.serialNumber = obj.optString("serialNumber", info.serialNumber);
            info.redirectUri = obj.optString("redirectUri", info.redirectUri);
            info.scope = obj.optString("scope", info.scope);
            info.authState = obj.optString("authState", info.authState);
            info.authCode = obj.optString("authCode", info.authCode);
            return info;
        } catch (Exception e) {
            // Any parse error, including text that is not a JSON object, ends here.
            return null;
        }
    }

    public static void getAlexaAuthInfo(DeviceItem device, final AlexaLoginCallback callback) {
        HttpClient2.getClientForDevice(device).getAsync(AlexaProfileRequest.create(device), new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                // A null response is handled like unreadable text and reported with code 0.
                AlexaAuthInfo info = response == null ? null : parseProfile(new AlexaAuthInfo(), response.text);
                if (info == null) {
                    callback.onError(0, new Exception("alexa profile parse error"));
                } else {
                    callback.onSuccess(info);
                }
            }

            @Override
            public void onError(Exception error) {
                callback.onError(-1, error);
            }
        });
    }

    /**
     * The speaker's Alexa state for the named service: {"loginStatus": "login"|"not login",
     * "deviceId": ..., "accessToken": ...}.
     */
    public static void fetchToken(DeviceItem device, String name, final AmazonTokenCallback callback) {
        // The name is appended as given, without URL encoding.
        String url = HttpClient2.getBaseUrl(device) + "getAlexaToken:" + name;
        HttpClient2.getClientForDevice(device).getAsync(url, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                try {
                    // A null response throws inside this try as well, so it also ends in onError
                    // with 0.
                    JSONObject obj = new JSONObject(response.text);
                    AmazonToken token = new AmazonToken();
                    // Missing keys become empty strings, so loginStatus, deviceId and accessToken
                    // are never null on success.
                    token.loginStatus = obj.optString("loginStatus", "");
                    token.deviceId = obj.optString("deviceId", "");
                    token.accessToken = obj.optString("accessToken", "");
                    callback.onSuccess(token);
                } catch (Exception e) {
                    callback.onError(0, e);
                }
            }

            @Override
            public void onError(Exception error) {
                callback.onError(-1, error);
            }
        });
    }

    /** Signs the speaker out of Alexa (the sign-out page's only request). */
    public static void fetchStatus(DeviceItem device, NoOpCallback callback) {
        sendCommand(device, "alexaLogout", callback);
    }

    /** Hands the tokens from the code exchange to the speaker. */
    public static void setAccessToken(DeviceItem device, String accessToken, String refreshToken, NoOpCallback callback) {
        // Each token is URL-encoded, so a colon or other reserved character in it cannot be
        // mistaken for the colon that separates the two; a null token is sent as an empty string.
        sendCommand(device, "setAlexaToken:" + encode(accessToken) + ":" + encode(refreshToken), callback);
    }

    /** The reply text is the language code, e.g. "en-US". */
    public static void getDeviceLanguage(DeviceItem device, NoOpCallback callback) {
        sendCommand(device, "getAlexaLanguage", callback);
    }

    public static void setDeviceLanguage(DeviceItem device, String code, NoOpCallback callback) {
        // The language code is appended as given, without encoding.
        sendCommand(device, "setAlexaLanguage:" + code, callback);
    }

    /** The reply is {"have_prompt": 1|0}. */
    public static void getDeviceAlexaSound(DeviceItem device, NoOpCallback callback) {
        sendCommand(device, "getAlexaPrompt", callback);
    }

    public static void setDeviceAlexaSound(DeviceItem device, int prompt, NoOpCallback callback) {
        // The prompt value is sent as its decimal digits.
        sendCommand(device, "setAlexaPrompt:" + prompt, callback);
    }

    /**
     * Exchanges the code from the Amazon sign-in page for an access and a refresh token.
     */
    public static void getAmazonTokenByCode(AlexaAuthInfo info, String code, final AmazonTokenCallback callback) {
        // HttpHeader is used here as a name-value pair; the four pairs are passed as the form of
        // the token post, in the OAuth authorization-code grant.
        List<HttpClient2.HttpHeader> form = new ArrayList<HttpClient2.HttpHeader>();
        form.add(new HttpClient2.HttpHeader("grant_type", "authorization_code"));
        form.add(new HttpClient2.HttpHeader("code", code));
        form.add(new HttpClient2.HttpHeader("client_id", info.clientId));
        form.add(new HttpClient2.HttpHeader("redirect_uri", decode(info.redirectUri)));
        // The base URL can be replaced through the system property; the path is appended directly,
        // so a replacement must end with a slash.
        String url = System.getProperty("cavalier.amazon.api.url", "https://api.amazon.com/") + "auth/o2/token";
        PlainHttpClient.getInstance().postFormAsync(url, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                // Any status other than 200 is reported with that status and the reply body as the
                // message, before anything is parsed.
                if (response.statusCode != 200) {
                    callback.onError(response.statusCode, new Exception(response.text));
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(response.text);
                    AmazonToken token = new AmazonToken();
                    // Missing keys become empty strings, so both token fields are non-null on
                    // success.
                    token.accessToken = obj.optString("access_token", "");
                    token.refreshToken = obj.optString("refresh_token", "");
                    // Marks whether an access token came back: "access_token" when one did, empty
                    // otherwise.
                    token.tokenType = token.accessToken.length() > 0 ? "access_token" : "";
                    callback.onSuccess(token);
                } catch (Exception e) {
                    callback.onError(0, e);
                }
            }

            @Override
            public void onError(Exception error) {
                callback.onError(-1, error);
            }
        }, form);
    }

    private static void sendCommand(DeviceItem device, String command, NoOpCallback callback) {
        // Shared by the speaker commands above: the command goes after the speaker's base URL as
        // is, is sent with that speaker's client, and the callback gets the raw reply.
        HttpClient2.getClientForDevice(device).getAsync(HttpClient2.getBaseUrl(device) + command, callback);
    }

    /** The profile holds redirectUri encoded; the sign-in page got it decoded. */
    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the raw value; Java always supports UTF-8, so this branch does not run
            // in practice.
            return value;
        }
    }

    private static String encode(String value) {
        try {
            // null is encoded as an empty string.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
