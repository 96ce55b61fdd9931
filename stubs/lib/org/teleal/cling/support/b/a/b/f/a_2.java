// Stand-in for the speaker SDK's Spotify browse-result reader (bundled under Cling's package).
package org.teleal.cling.support.b.a.b.f;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class a_2 {

    /**
     * Reads a DIDL-Lite browse result: each item or container becomes a c_2 named by its title,
     * with source "SPOTIFY" and its resource (or id) as the URI.
     *
     * @throws IllegalArgumentException when the text is not XML
     */
    public static b_2 a(String didl) {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(didl.trim()))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("Not DIDL-Lite: " + e.getMessage(), e);
        }
        b_2 result = new b_2();
        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            String name = localName(node);
            if (!name.equals("item") && !name.equals("container")) {
                continue;
            }
            c_2 item = new c_2();
            item.a = text((Element) node, "title");
            item.j = item.a;
            item.k = "SPOTIFY";
            item.l = text((Element) node, "res");
            if (item.l.length() == 0) {
                item.l = ((Element) node).getAttribute("id");
            }
            result.c.add(item);
        }
        return result;
    }

    private static String localName(Node node) {
        String name = node.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static String text(Element parent, String localName) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && localName(nodes.item(i)).equals(localName)) {
                return nodes.item(i).getTextContent().trim();
            }
        }
        return "";
    }
}
