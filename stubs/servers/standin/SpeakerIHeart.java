// Speaker stand-in (test support): a speaker's iHeartRadio side: the account it is signed in with (checked at the iHeart replacement, cavalier.iheart.url), the stations its presets name, and what it played, told to the service's history.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class SpeakerIHeart {

    static final String SERVICE = "iHeartRadio";
    private static final String STATIONS = "/api/v2/content/liveStations/";

    private String name;
    private String profileId;
    private String sessionId;
    private String explicit = "0";

    /** The e-mail the speaker is signed in with, or null. */
    synchronized String user() {
        return profileId == null ? null : name;
    }

    /** GetUserInfo's Result: {"msg":"not login"}, or the user with the explicit preference the service holds now. */
    synchronized String userInfo() {
        if (profileId == null) {
            return "{\"msg\":\"not login\"}";
        }
        JsonObject preferences = call("GET", "/api/v1/profile/" + profileId + "/preferences", null);
        if (preferences != null) {
            explicit = preferences.get("explicit").getAsString();
        }
        JsonObject info = new JsonObject();
        info.addProperty("name", name);
        info.addProperty("sessionId", sessionId);
        info.addProperty("profileId", profileId);
        info.addProperty("explicit", explicit);
        return info.toString();
    }

    /** Signs in with the account if the service takes the password; false (still signed out) if not. */
    synchronized boolean login(String email, String password) {
        JsonObject user = call("POST", "/api/v1/account/login", "userName=" + encode(email) + "&password=" + encode(password));
        if (user == null) {
            return false;
        }
        name = user.get("userName").getAsString();
        profileId = user.get("profileId").getAsString();
        sessionId = user.get("sessionId").getAsString();
        explicit = user.get("explicit").getAsString();
        return true;
    }

    synchronized void logout() {
        name = null;
        profileId = null;
        sessionId = null;
    }

    /** Whether every iHeartRadio key of a preset list names a live station the service knows. */
    static boolean knownStations(String keyList) {
        NodeList keys = keys(keyList);
        for (int i = 0; i < keys.getLength(); i++) {
            Element key = (Element) keys.item(i);
            if (text(key, "Source").equals(SERVICE) && station(text(key, "Url")) == null) {
                return false;
            }
        }
        return true;
    }

    /** {Name, Source, Url} of the key with this index in a preset list, or null. */
    static String[] key(String keyList, int index) {
        NodeList keys = keys(keyList);
        for (int i = 0; i < keys.getLength(); i++) {
            Element key = (Element) keys.item(i);
            if (text(key, "Index").equals(String.valueOf(index))) {
                return new String[]{text(key, "Name"), text(key, "Source"), text(key, "Url")};
            }
        }
        return null;
    }

    /** {id, name, genre, streamUrl} of the live station at this address of the service, or null. */
    static String[] station(String url) {
        String base = System.getProperty(IHeartCloud.URL_PROPERTY);
        if (base == null || url == null || !url.startsWith(base + STATIONS)) {
            return null;
        }
        JsonObject answer = new SpeakerIHeart().call("GET", url.substring(base.length()), null);
        if (answer == null) {
            return null;
        }
        JsonObject hit = answer.getAsJsonArray("hits").get(0).getAsJsonObject();
        return new String[]{hit.get("id").getAsString(), hit.get("name").getAsString(),
                hit.get("genre").getAsString(), hit.get("streamUrl").getAsString()};
    }

    /** Tells the service the signed-in user heard this station; false when no one is signed in. */
    synchronized boolean played(String stationId) {
        return profileId != null && call("POST", "/api/v1/history/" + profileId + "/stations", "type=LR&id=" + encode(stationId)) != null;
    }

    /** One call to the service with this speaker's session; the answer, or null unless it is 200. */
    private JsonObject call(String method, String path, String form) {
        String base = System.getProperty(IHeartCloud.URL_PROPERTY);
        if (base == null) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setRequestMethod(method);
            if (profileId != null) {
                connection.setRequestProperty("X-User-ID", profileId);
                connection.setRequestProperty("X-Session-ID", sessionId);
            }
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            if (connection.getResponseCode() != 200) {
                connection.disconnect();
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            return null;
        }
    }

    private static NodeList keys(String keyList) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(keyList))).getDocumentElement().getElementsByTagName("Key");
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
