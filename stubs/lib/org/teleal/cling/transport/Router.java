// Stand-in for Cling's Router: takes SSDP answers, reads each device's description.xml and puts it in the registry.
package org.teleal.cling.transport;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.Registry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Router {

    private static final Logger log = Logger.getLogger(Router.class.getName());
    private static final int TIMEOUT_MILLIS = 3000;

    private final Registry registry;

    public Router(Registry registry) {
        this.registry = registry;
    }

    /**
     * A search answer or "alive" notice with a LOCATION is followed up: the description is fetched
     * and the device added to (or refreshed in) the registry. Anything else, and any failure to read
     * the description, is logged and dropped.
     */
    public void received(IncomingDatagramMessage message) {
        String location = message.getHeader("LOCATION");
        // An ssdp:byebye notice is dropped here, so the device stays in the registry; Cling
        // instead removes the remote device that the notice names.
        if (location == null || "ssdp:byebye".equals(message.getHeader("NTS"))) {
            return;
        }
        try {
            // The description is fetched and parsed on the calling thread, and no services or
            // embedded devices are read; Cling hands received messages to protocols run on its
            // executor.
            registry.addDevice(readDescription(new URL(location)));
        } catch (Exception e) {
            log.log(Level.INFO, "Can't read device description " + location + ": " + e);
        }
    }

    private RemoteDevice readDescription(URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        Element device;
        try {
            InputStream in = connection.getInputStream();
            try {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                device = child(root, "device");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        if (device == null || text(device, "UDN") == null) {
            throw new IllegalArgumentException("no root device with a UDN");
        }
        return new RemoteDevice(
                new RemoteDeviceIdentity(UDN.valueOf(text(device, "UDN")), url),
                DeviceType.valueOf(String.valueOf(text(device, "deviceType"))),
                new DeviceDetails(text(device, "friendlyName"),
                        new ManufacturerDetails(text(device, "manufacturer")),
                        new ModelDetails(text(device, "modelName"), text(device, "modelNumber")),
                        text(device, "serialNumber")));
    }

    private static Element child(Element parent, String name) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && name.equals(localName(node))) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String localName(Node node) {
        String name = node.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static String text(Element parent, String name) {
        Element element = child(parent, name);
        return element == null ? null : element.getTextContent().trim();
    }
}
