// Speaker stand-in (test support): the UPnP side of a stand-in speaker, its description.xml and SOAP actions answered from its state.
package standin;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class SpeakerUpnp {

    static final String CONTROL_PATH = "/upnp/control/";

    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
    private static final String PLAY_QUEUE = "urn:schemas-standin-org:service:PlayQueue:1";

    static String description(Speaker speaker) {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
                .append("<root xmlns=\"urn:schemas-upnp-org:device-1-0\">")
                .append("<specVersion><major>1</major><minor>0</minor></specVersion>")
                .append("<device>")
                .append("<deviceType>").append(Speaker.DEVICE_TYPE).append("</deviceType>")
                .append("<friendlyName>").append(escape(speaker.getName())).append("</friendlyName>")
                .append("<manufacturer>Standin</manufacturer>")
                .append("<modelName>").append(escape(speaker.getModel())).append("</modelName>")
                .append("<modelNumber>1</modelNumber>")
                .append("<serialNumber>").append(escape(speaker.getUuid().substring(5))).append("</serialNumber>")
                .append("<UDN>").append(speaker.getUuid()).append("</UDN>")
                .append("<serviceList>");
        // Each service element carries only serviceType, serviceId and controlURL. The UPnP device
        // architecture also requires SCPDURL and eventSubURL for every service, so a control point
        // that fetches a service description or subscribes to events finds nothing to follow here;
        // only control calls to CONTROL_PATH plus the service id are served.
        for (String[] service : new String[][]{{AV_TRANSPORT, "AVTransport"}, {RENDERING_CONTROL, "RenderingControl"}, {PLAY_QUEUE, "PlayQueue"}}) {
            xml.append("<service><serviceType>").append(service[0]).append("</serviceType>")
                    .append("<serviceId>urn:upnp-org:serviceId:").append(service[1]).append("</serviceId>")
                    .append("<controlURL>").append(CONTROL_PATH).append(service[1]).append("</controlURL></service>");
        }
        return xml.append("</serviceList></device></root>").toString();
    }

    /**
     * One SOAP call to a service ("AVTransport", "RenderingControl", "PlayQueue"): {HTTP status, body}.
     * Unknown actions get UPnP error 401, bad arguments 402.
     */
    static String[] control(Speaker speaker, String service, String body) {
        Element action;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
            action = firstElement(firstElement(document.getDocumentElement()));
        } catch (Exception e) {
            return fault(402, "Invalid Args");
        }
        if (action == null) {
            return fault(402, "Invalid Args");
        }
        Map<String, String> args = new LinkedHashMap<String, String>();
        NodeList children = action.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                args.put(localName(children.item(i)), children.item(i).getTextContent());
            }
        }
        String name = localName(action);
        Map<String, String> out = new LinkedHashMap<String, String>();
        String type;
        try {
            if (service.equals("AVTransport")) {
                type = AV_TRANSPORT;
                if (!avTransport(speaker.owner(), name, args, out)) return fault(401, "Invalid Action");
            } else if (service.equals("RenderingControl")) {
                type = RENDERING_CONTROL;
                if (!renderingControl(speaker, name, args, out)) return fault(401, "Invalid Action");
            } else if (service.equals("PlayQueue")) {
                type = PLAY_QUEUE;
                // Presets and music-service sign-ins are each speaker's own; queues and loop mode are the group's.
                Speaker target = name.endsWith("KeyMapping") || args.containsKey("ServiceName") ? speaker : speaker.owner();
                if (!playQueue(target, name, args, out)) return fault(401, "Invalid Action");
            } else {
                return fault(401, "Invalid Action");
            }
        } catch (IllegalArgumentException e) {
            return fault(402, "Invalid Args");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
                .append("<u:").append(name).append("Response xmlns:u=\"").append(type).append("\">");
        for (Map.Entry<String, String> entry : out.entrySet()) {
            xml.append('<').append(entry.getKey()).append('>').append(escape(entry.getValue()))
                    .append("</").append(entry.getKey()).append('>');
        }
        xml.append("</u:").append(name).append("Response></s:Body></s:Envelope>");
        return new String[]{"200", xml.toString()};
    }

    private static boolean avTransport(Speaker speaker, String action, Map<String, String> args, Map<String, String> out) {
        synchronized (speaker) {
            // The InstanceID argument that UPnP AVTransport actions take is never read here. Any
            // instance number acts on the owner speaker passed in.
            if (action.equals("GetTransportInfo")) {
                out.put("CurrentTransportState", speaker.transportState());
                out.put("CurrentTransportStatus", "OK");
                out.put("CurrentSpeed", "1");
            } else if (action.equals("GetPositionInfo")) {
                Track track = speaker.currentTrack();
                String position = time(speaker.position());
                out.put("Track", String.valueOf(speaker.trackNumber()));
                out.put("TrackDuration", track == null ? "0:00:00" : time(track.durationMillis));
                out.put("TrackMetaData", track == null ? "" : didl(track));
                out.put("TrackURI", track == null ? "" : track.url);
                out.put("RelTime", position);
                out.put("AbsTime", position);
                out.put("RelCount", "2147483647");
                out.put("AbsCount", "2147483647");
            } else if (action.equals("GetMediaInfo")) {
                List<Track> queue = speaker.getQueue();
                Track track = speaker.currentTrack();
                long total = 0;
                for (Track t : queue) {
                    total += t.durationMillis;
                }
                out.put("NrTracks", String.valueOf(queue.size()));
                out.put("MediaDuration", time(total));
                out.put("CurrentURI", track == null ? "" : track.url);
                out.put("CurrentURIMetaData", track == null ? "" : didl(track));
                out.put("NextURI", "");
                out.put("NextURIMetaData", "");
                out.put("PlayMedium", speaker.playMedium());
                out.put("TrackSource", speaker.queueSource());
                out.put("RecordMedium", "NOT_IMPLEMENTED");
                out.put("WriteStatus", "NOT_IMPLEMENTED");
            } else if (action.equals("SetAVTransportURI")) {
                String uri = required(args, "CurrentURI");
                speaker.playUrl(uri, trackFromDidl(args.get("CurrentURIMetaData"), uri));
            } else if (action.equals("Play")) {
                speaker.play();
            } else if (action.equals("Pause")) {
                speaker.pause();
            } else if (action.equals("Stop")) {
                speaker.stopPlayback();
            } else if (action.equals("Next")) {
                speaker.skip(true);
            } else if (action.equals("Previous")) {
                speaker.skip(false);
            } else if (action.equals("Seek")) {
                // The Unit argument is ignored, and Target is always read as h:mm:ss. UPnP
                // AVTransport Seek also allows units such as TRACK_NR, whose Target is a plain
                // number; here such a Target splits into one part, so parseTime throws and the
                // caller gets fault 402.
                speaker.seek(parseTime(required(args, "Target")));
            } else {
                return false;
            }
            return true;
        }
    }

    private static boolean renderingControl(Speaker speaker, String action, Map<String, String> args, Map<String, String> out) {
        synchronized (speaker) {
            if (action.equals("GetVolume")) {
                // GetVolume and SetVolume ignore the Channel argument (and InstanceID) and use the
                // speaker's single volume. UPnP RenderingControl keeps volume per channel, such as
                // Master, LF or RF.
                out.put("CurrentVolume", String.valueOf(speaker.getVolume()));
            } else if (action.equals("SetVolume")) {
                speaker.setVolume(parseInt(required(args, "DesiredVolume")));
            } else if (action.equals("GetMute")) {
                out.put("CurrentMute", speaker.isMuted() ? "1" : "0");
            } else if (action.equals("SetMute")) {
                String mute = required(args, "DesiredMute").trim();
                // Only "1" and "true" (any case) mute; every other value unmutes. The UPnP boolean
                // type must also accept "yes" as true when received, but here "yes" unmutes.
                speaker.setMuted(mute.equals("1") || mute.equalsIgnoreCase("true"));
            } else if (action.equals("SetChannel")) {
                speaker.setChannel(parseInt(required(args, "Channel")));
            } else if (action.equals("GetControlDeviceInfo")) {
                out.put("Status", speaker.statusJsonLocked());
            } else {
                return false;
            }
            return true;
        }
    }

    private static boolean playQueue(Speaker speaker, String action, Map<String, String> args, Map<String, String> out) {
        synchronized (speaker) {
            if (action.equals("SetQueueLoopMode")) {
                speaker.setLoopMode(parseInt(required(args, "LoopMode")));
            } else if (action.equals("PlayQueueWithIndex")) {
                if (!speaker.playQueue(required(args, "QueueName"), parseInt(required(args, "Index")))) {
                    throw new IllegalArgumentException("no such queue");
                }
            } else if (action.equals("BrowseQueue")) {
                String queueName = required(args, "QueueName");
                List<Track> tracks = speaker.queueNamed(queueName);
                if (tracks == null) {
                    throw new IllegalArgumentException("no such queue");
                }
                boolean current = queueName.equals("CurrentQueue") || queueName.equals(speaker.getQueueName());
                out.put("QueueContext", queueXml(queueName, tracks, current ? speaker.trackNumber() : 0));
            } else if (action.equals("CreateQueue")) {
                Element root = readQueue(required(args, "QueueContext"));
                speaker.saveQueue(text(root, "ListName"), text(root, "SourceName"), tracks(root));
            } else if (action.equals("AppendTracksInQueue")) {
                Element root = readQueue(required(args, "QueueContext"));
                speaker.appendTracks(text(root, "ListName"), text(root, "SourceName"), named(root, tracks(root)));
            } else if (action.equals("RemoveTracksInQueue")) {
                if (!speaker.removeTracks(required(args, "QueueName"), parseInt(required(args, "RangeStart")),
                        parseInt(required(args, "RangeEnd")))) {
                    throw new IllegalArgumentException("no such tracks");
                }
            } else if (action.equals("GetKeyMapping")) {
                out.put("QueueContext", speaker.getKeyMapping());
            } else if (action.equals("SetKeyMapping")) {
                // an iHeartRadio preset must name a station the service knows
                if (!SpeakerIHeart.knownStations(required(args, "QueueContext"))) {
                    throw new IllegalArgumentException("unknown station");
                }
                speaker.setKeyMapping(required(args, "QueueContext"));
            } else if (action.equals("GetUserInfo") && "Rhapsody".equals(args.get("ServiceName"))) {
                // the speaker is signed in to Napster with the replacement's member
                out.put("Result", NapsterCloud.userInfo());
            } else if (action.equals("GetUserInfo") && SpeakerIHeart.SERVICE.equals(args.get("ServiceName"))) {
                out.put("Result", speaker.iheart().userInfo());
            } else if (action.equals("Login") && SpeakerIHeart.SERVICE.equals(args.get("ServiceName"))) {
                if (!speaker.iheart().login(required(args, "UserName"), required(args, "Password"))) {
                    throw new IllegalArgumentException("wrong e-mail or password");
                }
                out.put("Result", speaker.iheart().userInfo());
            } else if (action.equals("Logout") && SpeakerIHeart.SERVICE.equals(args.get("ServiceName"))) {
                speaker.iheart().logout();
                out.put("Result", "{\"msg\":\"logout\"}");
            } else {
                return false;
            }
            return true;
        }
    }

    /**
     * A queue in the form CreateQueue takes: PlayList, ListName, ListInfo (TrackNumber, Index: the
     * playing track from 1, 0 for none), Tracks of Track (Title, Artist, Album, Duration, URL).
     */
    private static String queueXml(String name, List<Track> tracks, int index) {
        StringBuilder xml = new StringBuilder("<PlayList><ListName>").append(escape(name))
                .append("</ListName><ListInfo><TrackNumber>").append(tracks.size())
                .append("</TrackNumber><Index>").append(index).append("</Index></ListInfo><Tracks>");
        for (Track track : tracks) {
            xml.append("<Track><Title>").append(escape(track.title)).append("</Title><Artist>")
                    .append(escape(track.artist)).append("</Artist><Album>").append(escape(track.album))
                    .append("</Album><Duration>").append(track.durationMillis).append("</Duration><URL>")
                    .append(escape(track.url)).append("</URL></Track>");
        }
        return xml.append("</Tracks></PlayList>").toString();
    }

    /** The PlayList element of a queue the app sent; it must name the queue. */
    private static Element readQueue(String context) {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(context))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        if (text(root, "ListName").length() == 0) {
            throw new IllegalArgumentException("queue without a name");
        }
        return root;
    }

    private static List<Track> tracks(Element root) {
        // a Napster list the speaker reads itself from the service (its URL)
        if ("Rhapsody".equals(text(root, "SourceName")) && NapsterCloud.listTracks(text(root, "SearchUrl")) != null) {
            return NapsterCloud.listTracks(text(root, "SearchUrl"));
        }
        // a list the speaker reads itself from the Qobuz service (its URL and quality)
        if (text(root, "SearchUrl").length() > 0) {
            return QobuzCloud.listTracks(text(root, "SearchUrl"), text(root, "Quality"));
        }
        List<Track> tracks = new ArrayList<Track>();
        NodeList nodes = root.getElementsByTagName("Track");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element track = (Element) nodes.item(i);
            String duration = text(track, "Duration");
            tracks.add(new Track(text(track, "Title"), text(track, "Artist"), text(track, "Album"),
                    duration.length() == 0 ? 180000 : parseInt(duration), text(track, "URL")));
        }
        return tracks;
    }

    /** Of a list the speaker read itself, the tracks named beside it (a track put in the queue from that list). */
    private static List<Track> named(Element root, List<Track> listed) {
        NodeList nodes = root.getElementsByTagName("Track");
        if (text(root, "SearchUrl").length() == 0 || nodes.getLength() == 0) {
            return listed;
        }
        List<Track> named = new ArrayList<Track>();
        for (Track track : listed) {
            for (int i = 0; i < nodes.getLength(); i++) {
                if (track.title.equals(text((Element) nodes.item(i), "Title"))) {
                    named.add(track);
                }
            }
        }
        return named;
    }

    private static String didl(Track track) {
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:song=\"urn:standin:song\"><item id=\"0\" parentID=\"-1\" restricted=\"1\">"
                + "<dc:title>" + escape(track.title) + "</dc:title>"
                + "<upnp:artist>" + escape(track.artist) + "</upnp:artist>"
                + "<upnp:album>" + escape(track.album) + "</upnp:album>"
                + "<upnp:class>object.item.audioItem.musicTrack</upnp:class>"
                + (NapsterCloud.trackId(track.url) == null ? "" : "<song:id>" + escape(NapsterCloud.trackId(track.url)) + "</song:id>")
                + "<res duration=\"" + time(track.durationMillis) + "\">" + escape(track.url) + "</res>"
                + "</item></DIDL-Lite>";
    }

    /** The track a DIDL-Lite text describes (title, artist, album, duration), or null when it can't be read. */
    private static Track trackFromDidl(String didl, String uri) {
        if (didl == null || didl.trim().length() == 0) {
            return null;
        }
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(didl.trim()))).getDocumentElement();
            NodeList res = root.getElementsByTagName("res");
            String duration = res.getLength() == 0 ? "" : ((Element) res.item(0)).getAttribute("duration");
            return new Track(text(root, "dc:title"), text(root, "upnp:artist"), text(root, "upnp:album"),
                    duration.length() == 0 ? 180000 : parseTime(duration), uri);
        } catch (Exception e) {
            return null;
        }
    }

    private static String[] fault(int code, String description) {
        return new String[]{"500", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode>"
                + "<errorDescription>" + description + "</errorDescription></UPnPError></detail></s:Fault>"
                + "</s:Body></s:Envelope>"};
    }

    private static String required(Map<String, String> args, String name) {
        String value = args.get(name);
        if (value == null) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** "h:mm:ss" (optionally with a fraction) to milliseconds. */
    private static long parseTime(String text) {
        String[] parts = text.trim().split(":");
        if (parts.length != 3) {
            throw new IllegalArgumentException("bad time " + text);
        }
        try {
            double seconds = Double.parseDouble(parts[2]);
            return (Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60) * 1000 + (long) (seconds * 1000);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String time(long millis) {
        long seconds = millis / 1000;
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static Element firstElement(Element parent) {
        if (parent == null) {
            return null;
        }
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                return (Element) children.item(i);
            }
        }
        return null;
    }

    private static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
