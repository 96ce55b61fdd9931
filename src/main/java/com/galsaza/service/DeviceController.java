package com.galsaza.service;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayerState;
import com.galsaza.model.TimeFormatUtils;
import com.galsaza.model.UpnpDeviceRegistry;
import com.galsaza.service.PlaylistCallbacks.DlnaCallback;
import com.galsaza.uart.UartClient;
import com.galsaza.uart.UartDeviceListener;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.support.b.a.b.c.c_2;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Drives one speaker over UPnP: AVTransport for the transport, RenderingControl for volume and
 * channel, the speaker's PlayQueue service for its queues. Actions run on the device-service
 * thread (ServiceLauncher); their results come back through DlnaCallback on that thread. The
 * speaker's MCU pass-through is reached through getCommandSender().
 */
public class DeviceController {
    private static final String AV_TRANSPORT = "AVTransport";
    private static final String RENDERING_CONTROL = "RenderingControl";
    private static final String PLAY_QUEUE = "PlayQueue";
    private static final String CURRENT_QUEUE = "CurrentQueue";
    private static final int SKIP_SECONDS = 15;
    private static final MediaType XML = MediaType.parse("text/xml; charset=\"utf-8\"");
    private static final OkHttpClient http = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build();

    /** Result of reading a queue's contents. */
    public interface PlaylistCallback {
        void onSuccess(c_2 playlist);

        void onError(Throwable error);
    }

    /** Result of reading the account a music service is signed in with on the speaker. */
    public interface AccountCallback {
        void onResult(org.teleal.cling.support.b.a.b.g.b_2 account);

        void onError(Throwable error);
    }

    private final DeviceItem item;
    /** Short service name ("AVTransport") to {full service type, control URL}. */
    private Map<String, String[]> services;
    private final Map<String, DlnaCallback> subscriptions = new HashMap<String, DlnaCallback>();
    private final Map<String, String> lastQueueContexts = new HashMap<String, String>();
    private UartClient commandSender;

    public DeviceController(DeviceItem item) {
        this.item = item;
    }

    public void play() {
        send(AV_TRANSPORT, "Play", new String[][]{{"InstanceID", "0"}, {"Speed", "1"}}, null);
    }

    public void pause() {
        send(AV_TRANSPORT, "Pause", new String[][]{{"InstanceID", "0"}}, null);
    }

    public void stop() {
        send(AV_TRANSPORT, "Stop", new String[][]{{"InstanceID", "0"}}, null);
    }

    public void next() {
        send(AV_TRANSPORT, "Next", new String[][]{{"InstanceID", "0"}}, null);
    }

    public void previous() {
        send(AV_TRANSPORT, "Previous", new String[][]{{"InstanceID", "0"}}, null);
    }

    /** Jumps to this many seconds into the track. */
    public void seek(int seconds) {
        String target = TimeFormatUtils.formatTime(seconds);
        if (target.length() == 5) target = "0:" + target;
        send(AV_TRANSPORT, "Seek", new String[][]{{"InstanceID", "0"}, {"Unit", "REL_TIME"}, {"Target", target}}, null);
    }

    public void fastForward() {
        seek((int) (item.playerState.getTickTime() + SKIP_SECONDS));
    }

    public void rewind() {
        seek((int) Math.max(0, item.playerState.getTickTime() - SKIP_SECONDS));
    }

    /** The speaker's loop/shuffle mode number, as PlayerState holds it. */
    public void setPlayMode(int mode) {
        send(PLAY_QUEUE, "SetQueueLoopMode", new String[][]{{"LoopMode", String.valueOf(mode)}}, null);
    }

    public void setVolume(int volume) {
        send(RENDERING_CONTROL, "SetVolume", new String[][]{{"InstanceID", "0"}, {"Channel", "Master"}, {"DesiredVolume", String.valueOf(volume)}}, null);
    }

    /** Stereo channel: 0 both, 1 left, 2 right. */
    public void setChannel(int channel) {
        send(RENDERING_CONTROL, "SetChannel", new String[][]{{"InstanceID", "0"}, {"Channel", String.valueOf(channel)}}, null);
    }

    /** Plays the named queue from this position. */
    public void playQueue(String queueName, int index) {
        send(PLAY_QUEUE, "PlayQueueWithIndex", new String[][]{{"QueueName", queueName}, {"Index", String.valueOf(index)}}, null);
    }

    /** Reads the named queue; the result holds it as "QueueContext". */
    public void browseQueue(String queueName, DlnaCallback callback) {
        send(PLAY_QUEUE, "BrowseQueue", new String[][]{{"QueueName", queueName}}, callback);
    }

    /** Takes the tracks from rangeStart to rangeEnd (from 1, inclusive) out of the named queue. */
    public void removeQueueItems(String queueName, int rangeStart, int rangeEnd, DlnaCallback callback) {
        send(PLAY_QUEUE, "RemoveTracksInQueue", new String[][]{{"QueueName", queueName},
                {"RangeStart", String.valueOf(rangeStart)}, {"RangeEnd", String.valueOf(rangeEnd)}}, callback);
    }

    /** Adds the tracks of a queue described in the speaker's queue XML to the end of the queue it names. */
    public void appendQueueItems(String queueContext, DlnaCallback callback) {
        send(PLAY_QUEUE, "AppendTracksInQueue", new String[][]{{"QueueContext", queueContext}}, callback);
    }

    /** Hands the speaker a queue described in its queue XML. */
    public void sendXml(String queueContext, DlnaCallback callback) {
        send(PLAY_QUEUE, "CreateQueue", new String[][]{{"QueueContext", queueContext}}, callback);
    }

    /** Plays this position of the current queue. */
    public void sendIndex(int index, DlnaCallback callback) {
        send(PLAY_QUEUE, "PlayQueueWithIndex", new String[][]{{"QueueName", CURRENT_QUEUE}, {"Index", String.valueOf(index)}}, callback);
    }

    /** Reads the speaker's preset list; the result holds it as "QueueContext". */
    public void getKeyMapping(DlnaCallback callback) {
        send(PLAY_QUEUE, "GetKeyMapping", new String[0][], callback);
    }

    /** Replaces the speaker's preset list with this one. */
    public void setKeyMapping(String queueContext, DlnaCallback callback) {
        send(PLAY_QUEUE, "SetKeyMapping", new String[][]{{"QueueContext", queueContext}}, callback);
    }

    /** The speaker's sign-in for a music service ("Result" holds it as JSON). */
    public void getUserInfo(String serviceName, DlnaCallback callback) {
        send(PLAY_QUEUE, "GetUserInfo", new String[][]{{"ServiceName", serviceName}}, callback);
    }

    /** Signs the speaker in to a music service; extra carries what that service needs besides. */
    public void login(String userName, String password, String serviceName, String extra, DlnaCallback callback) {
        send(PLAY_QUEUE, "Login", new String[][]{{"UserName", userName}, {"Password", password},
                {"ServiceName", serviceName}, {"Extra", extra}}, callback);
    }

    /** Signs the speaker out of a music service. */
    public void logout(String serviceName, DlnaCallback callback) {
        send(PLAY_QUEUE, "Logout", new String[][]{{"ServiceName", serviceName}}, callback);
    }

    /** The Spotify presets stored on the speaker ("Result" holds them as DIDL-Lite). */
    public void browseSpotifyPresets(DlnaCallback callback) {
        send(PLAY_QUEUE, "BrowseSpotifyPresets", new String[0][], callback);
    }

    /**
     * Follows the named queue: the callback gets it now, and again each time requestPlayInfo
     * finds that it changed.
     */
    public void subscribe(String queueName, DlnaCallback callback) {
        synchronized (subscriptions) {
            subscriptions.put(queueName, callback);
            lastQueueContexts.remove(queueName);
        }
        browseSubscribed(queueName, callback);
    }

    /**
     * Reads transport state, play medium and service, and volume into the speaker's PlayerState, and
     * checks followed queues.
     */
    public void requestPlayInfo() {
        final PlayerState state = item.playerState;
        send(AV_TRANSPORT, "GetTransportInfo", new String[][]{{"InstanceID", "0"}}, new DlnaCallback() {
            @Override
            public void onSuccess(Map result) {
                Object status = result.get("CurrentTransportState");
                if (status != null) state.setPlayStatus(status.toString());
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
        send(AV_TRANSPORT, "GetMediaInfo", new String[][]{{"InstanceID", "0"}}, new DlnaCallback() {
            @Override
            public void onSuccess(Map result) {
                // PlayerState keeps the medium ("SONGLIST-NETWORK", "SPOTIFY", "LINE-IN" ...) as its
                // track source, and the service ("Tidal", "iHeartRadio" ...) as its track URI.
                Object medium = result.get("PlayMedium");
                if (medium != null) state.setTrackSource(medium.toString());
                Object source = result.get("TrackSource");
                if (source != null) state.setTrackUri(source.toString());
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
        send(RENDERING_CONTROL, "GetVolume", new String[][]{{"InstanceID", "0"}, {"Channel", "Master"}}, new DlnaCallback() {
            @Override
            public void onSuccess(Map result) {
                Object volume = result.get("CurrentVolume");
                if (volume != null) state.setVolume(Integer.parseInt(volume.toString().trim()));
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
        Map<String, DlnaCallback> followed;
        synchronized (subscriptions) {
            followed = new HashMap<String, DlnaCallback>(subscriptions);
        }
        for (Map.Entry<String, DlnaCallback> entry : followed.entrySet()) {
            browseSubscribed(entry.getKey(), entry.getValue());
        }
    }

    /** Reads the track, its length and the play position into the speaker's PlayerState. */
    public void requestPosition() {
        final PlayerState state = item.playerState;
        send(AV_TRANSPORT, "GetPositionInfo", new String[][]{{"InstanceID", "0"}}, new DlnaCallback() {
            @Override
            public void onSuccess(Map result) {
                Object metadata = result.get("TrackMetaData");
                if (metadata != null && metadata.toString().length() > 0) state.updateMetadata(metadata.toString());
                Object duration = result.get("TrackDuration");
                if (duration != null) state.setDuration(TimeFormatUtils.parseTime(duration.toString()));
                Object position = result.get("RelTime");
                if (position != null) state.updateTickTimeThrottled(TimeFormatUtils.parseTime(position.toString()));
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /** The speaker's MCU pass-through link, connected on first use. */
    public synchronized UartClient getCommandSender() {
        if (commandSender == null) {
            commandSender = new UartClient(item.ip, item.status.uartPort, new UartDeviceListener(item.uuid));
            commandSender.connect();
        }
        return commandSender;
    }

    /** Closes the MCU link and stops following queues. */
    public synchronized void release() {
        if (commandSender != null) {
            commandSender.disconnect();
            commandSender = null;
        }
        synchronized (subscriptions) {
            subscriptions.clear();
            lastQueueContexts.clear();
        }
    }

    /** Asks a speaker known only by its UPnP device for its control info ("Status" holds getStatusEx). */
    public static void getControlDeviceInfo(Device device, DlnaCallback callback) {
        String uuid = DeviceServiceListener.uuidOf(device);
        DeviceController controller = ControllerRegistry.getInstance().getController(uuid);
        if (controller == null) {
            DeviceItem item = new DeviceItem();
            item.uuid = uuid;
            item.ip = device.getIdentity().getDescriptorURL().getHost();
            controller = new DeviceController(item);
        }
        controller.send(RENDERING_CONTROL, "GetControlDeviceInfo", new String[][]{{"InstanceID", "0"}}, callback);
    }

    private void browseSubscribed(final String queueName, final DlnaCallback callback) {
        browseQueue(queueName, new DlnaCallback() {
            @Override
            public void onSuccess(Map result) {
                Object context = result.get("QueueContext");
                String text = context == null ? "" : context.toString();
                synchronized (subscriptions) {
                    if (subscriptions.get(queueName) != callback || text.equals(lastQueueContexts.get(queueName))) return;
                    lastQueueContexts.put(queueName, text);
                }
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    private void send(final String service, final String action, final String[][] args, final DlnaCallback callback) {
        ServiceLauncher.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result;
                try {
                    result = invoke(service, action, args);
                } catch (Exception e) {
                    if (callback != null) callback.onFailure(e);
                    return;
                }
                if (callback != null) callback.onSuccess(result);
            }
        });
    }

    /** One SOAP call; the answer's output arguments by name. Runs on the device-service thread. */
    private Map<String, String> invoke(String service, String action, String[][] args) throws Exception {
        String[] target = findService(service);
        StringBuilder body = new StringBuilder();
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
                .append("<u:").append(action).append(" xmlns:u=\"").append(target[0]).append("\">");
        for (String[] arg : args) {
            body.append('<').append(arg[0]).append('>').append(escape(arg[1])).append("</").append(arg[0]).append('>');
        }
        body.append("</u:").append(action).append("></s:Body></s:Envelope>");
        Request request = new Request.Builder().url(target[1])
                .header("SOAPACTION", "\"" + target[0] + "#" + action + "\"")
                .post(RequestBody.create(XML, body.toString())).build();
        Response response = http.newCall(request).execute();
        try {
            String text = response.body().string();
            if (!response.isSuccessful()) throw new Exception(action + " failed: HTTP " + response.code() + " " + text);
            Element responseElement = firstChild(firstChild(parse(text).getDocumentElement()));
            Map<String, String> result = new HashMap<String, String>();
            NodeList outputs = responseElement.getChildNodes();
            for (int i = 0; i < outputs.getLength(); i++) {
                Node node = outputs.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) result.put(localName(node), node.getTextContent());
            }
            return result;
        } finally {
            response.close();
        }
    }

    /**
     * The service's {type, control URL}, from the speaker's description read on first use. Only
     * the device-service thread calls this.
     */
    private String[] findService(String service) throws Exception {
        if (services == null) {
            RemoteDevice device = UpnpDeviceRegistry.getInstance().getDevice(item.uuid);
            if (device == null) throw new Exception("no UPnP device known for " + item.uuid);
            URL descriptor = device.getIdentity().getDescriptorURL();
            Response response = http.newCall(new Request.Builder().url(descriptor).build()).execute();
            Document description;
            try {
                description = parse(response.body().string());
            } finally {
                response.close();
            }
            Map<String, String[]> found = new HashMap<String, String[]>();
            NodeList list = description.getElementsByTagName("service");
            for (int i = 0; i < list.getLength(); i++) {
                Element element = (Element) list.item(i);
                String type = text(element, "serviceType");
                String[] parts = type.split(":");
                if (parts.length < 2) continue;
                found.put(parts[parts.length - 2], new String[]{type, new URL(descriptor, text(element, "controlURL")).toString()});
            }
            services = found;
        }
        String[] target = services.get(service);
        if (target == null) throw new Exception(item.uuid + " has no " + service + " service");
        return target;
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // this parser does not know the feature; external entities are still refused below
        }
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return builder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    private static Element firstChild(Element parent) throws Exception {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) return (Element) children.item(i);
        }
        throw new Exception("empty SOAP answer");
    }

    private static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
