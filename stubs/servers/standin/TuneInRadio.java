// TuneIn replacement (test support): TuneIn's OPML directory on 127.0.0.1 (cavalier.tunein.url), working from its own categories and stations: Browse.ashx lists the categories (no id) or a category's stations, Tune.ashx?id= answers a station's stream address on its first line, and the streams and station logos are served too.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public class TuneInRadio extends CloudHost {
    public static final String URL_PROPERTY = "cavalier.tunein.url";
    /** Category id to its title, in the directory's order. */
    private final Map<String, String> categories = new LinkedHashMap<String, String>();
    /** Station id to {id, name, category}. */
    private final Map<String, String[]> stations = new LinkedHashMap<String, String[]>();

    /**
     * The directory is fixed at seven categories and the stations added through addStation, unlike
     * TuneIn's live directory.
     */
    public static TuneInRadio startDefault() throws IOException {
        TuneInRadio radio = new TuneInRadio();
        String[][] categories = {{"local", "Local Radio"}, {"music", "Music"}, {"talk", "Talk"}, {"sports", "Sports"},
                {"location", "By Location"}, {"language", "By Language"}, {"podcast", "Podcasts"}};
        for (String[] category : categories) {
            radio.categories.put(category[0], category[1]);
        }
        radio.addStation("s101", "Harbour FM", "local");
        radio.addStation("s201", "Jazz Standin", "music");
        radio.addStation("s202", "Classic Loop", "music");
        radio.addStation("s301", "Talk Around", "talk");
        radio.bind(URL_PROPERTY);
        return radio;
    }

    public synchronized void addStation(String id, String name, String category) {
        stations.put(id, new String[]{id, name, category});
    }

    @Override
    void serve(HttpExchange exchange, byte[] body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String id = query(exchange, "id");
        if (path.equals("/Browse.ashx") && id == null) {
            StringBuilder outlines = new StringBuilder();
            for (Map.Entry<String, String> category : categories.entrySet()) {
                outlines.append(outline("link", category.getValue(), baseUrl + "Browse.ashx?id=" + category.getKey(), category.getKey(), null));
            }
            opml(exchange, "Browse", outlines.toString());
        } else if (path.equals("/Browse.ashx") && categories.containsKey(id)) {
            StringBuilder outlines = new StringBuilder();
            for (String[] station : stations.values()) {
                if (station[2].equals(id)) {
                    outlines.append(outline("audio", station[1], baseUrl + "Tune.ashx?id=" + station[0], station[0], baseUrl + "logo/" + station[0] + ".png"));
                }
            }
            opml(exchange, categories.get(id), outlines.toString());
        } else if (path.equals("/Tune.ashx") && stations.containsKey(id)) {
            send(exchange, "audio/x-mpegurl", (baseUrl + "stream/" + id + "\n").getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/stream/") && stations.containsKey(path.substring(8))) {
            // a little silence stands for the station's audio
            send(exchange, "audio/mpeg", new byte[4096]);
        } else if (path.startsWith("/logo/") && stations.containsKey(path.substring(6).replace(".png", ""))) {
            send(exchange, "image/png", java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String outline(String type, String text, String url, String guideId, String image) {
        return "<outline type=\"" + type + "\" text=\"" + escape(text) + "\" URL=\"" + escape(url) + "\" guide_id=\"" + guideId + "\""
                + (image == null ? " key=\"" + guideId + "\"" : " image=\"" + escape(image) + "\"") + "/>";
    }

    private static void opml(HttpExchange exchange, String title, String outlines) throws IOException {
        send(exchange, "text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><opml version=\"1\"><head><title>" + escape(title)
                + "</title><status>200</status></head><body>" + outlines + "</body></opml>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        send(exchange, 200, type, bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
