// Stand-in for the speaker SDK's DIDL-Lite metadata reader (bundled under Cling's package): the first item of a DIDL-Lite text as an AlbumInfo.
package org.teleal.cling.support.b.a.e;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.model.ModelUtil;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.galsaza.model.AlbumInfo;

public class d_2 {

    /**
     * Reads title, artist (or creator), album, album art, the resource URL and its duration (in
     * milliseconds) of the first item; missing values stay at AlbumInfo's defaults.
     *
     * @throws IllegalArgumentException when the text is not DIDL-Lite with an item
     */
    public static AlbumInfo a(String didl) {
        Element item;
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(didl.trim()))).getDocumentElement();
            item = child(root, "item");
        } catch (Exception e) {
            throw new IllegalArgumentException("Not DIDL-Lite: " + e.getMessage(), e);
        }
        if (item == null) {
            throw new IllegalArgumentException("DIDL-Lite without an item");
        }
        AlbumInfo info = new AlbumInfo();
        info.title = text(item, "title", info.title);
        info.creator = text(item, "creator", info.creator);
        info.artist = text(item, "artist", info.creator);
        info.album = text(item, "album", info.album);
        info.albumArtUri = text(item, "albumArtURI", info.albumArtUri);
        Element res = child(item, "res");
        if (res != null) {
            info.playUri = res.getTextContent().trim();
            String duration = res.getAttribute("duration");
            if (duration.length() > 0) {
                int dot = duration.indexOf('.');
                info.duration = ModelUtil.fromTimeString(dot < 0 ? duration : duration.substring(0, dot)) * 1000;
            }
        }
        return info;
    }

    /**
     * The same for metadata a QPlay sender gave the speaker; the track's source type is "QPLAY".
     */
    public static AlbumInfo b(String didl) {
        AlbumInfo info = a(didl);
        info.sourceType = "QPLAY";
        return info;
    }

    private static Element child(Element parent, String localName) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            String name = node.getNodeName();
            if (node instanceof Element && name.substring(name.indexOf(':') + 1).equals(localName)) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String text(Element parent, String localName, String fallback) {
        Element element = child(parent, localName);
        return element == null ? fallback : element.getTextContent().trim();
    }
}
