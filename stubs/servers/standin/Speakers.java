// Speaker stand-in (test support): starts a set of stand-in speakers and points the app's discovery at them.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Speakers {

    /** The system property the app's discovery (the Cling stand-in) reads its search addresses from. */
    public static final String SEARCH_ADDRESSES_PROPERTY = "cling.search.addresses";

    private final List<Speaker> speakers;
    private final String previousAddresses;

    private Speakers(List<Speaker> speakers, String previousAddresses) {
        this.speakers = speakers;
        this.previousAddresses = previousAddresses;
    }

    /** The system property that moves the default speakers to other addresses: "ip,ip". */
    public static final String ADDRESSES_PROPERTY = "standin.addresses";

    /**
     * Starts "Kitchen" on 127.0.0.2 and "Living Room" on 127.0.0.3 (or the two addresses in
     * standin.addresses), each with a queue of three tracks, stopped at the first, and sets
     * cling.search.addresses to the two addresses.
     */
    public static Speakers startDefault() throws IOException {
        String[] ips = System.getProperty(ADDRESSES_PROPERTY, "127.0.0.2,127.0.0.3").split(",");
        return start(
                new Speaker(ips[0].trim(), "Kitchen", Arrays.asList(
                        new Track("Morning Light", "The Standins", "First Album", 215000, "http://" + ips[0].trim() + "/music/morning-light.mp3"),
                        new Track("Open Window", "The Standins", "First Album", 187000, "http://" + ips[0].trim() + "/music/open-window.mp3"),
                        new Track("Coffee Steam", "Loop Quartet", "Kitchen Songs", 242000, "http://" + ips[0].trim() + "/music/coffee-steam.mp3"))),
                new Speaker(ips[1].trim(), "Living Room", Arrays.asList(
                        new Track("Evening Walk", "Loop Quartet", "Kitchen Songs", 198000, "http://" + ips[1].trim() + "/music/evening-walk.mp3"),
                        new Track("Slow River", "The Standins", "Second Album", 263000, "http://" + ips[1].trim() + "/music/slow-river.mp3"),
                        new Track("Last Call", "Quiet Hours", "Night Set", 176000, "http://" + ips[1].trim() + "/music/last-call.mp3"))));
    }

    /**
     * Starts the given speakers and sets cling.search.addresses to their addresses; if one can't
     * start, those already started are stopped again.
     */
    public static Speakers start(Speaker... speakers) throws IOException {
        List<Speaker> started = new ArrayList<Speaker>();
        StringBuilder addresses = new StringBuilder();
        try {
            for (Speaker speaker : speakers) {
                speaker.start();
                started.add(speaker);
                addresses.append(addresses.length() == 0 ? "" : ",").append(speaker.getIp());
            }
        } catch (IOException e) {
            for (Speaker speaker : started) {
                speaker.stop();
            }
            throw e;
        }
        String previous = System.getProperty(SEARCH_ADDRESSES_PROPERTY);
        System.setProperty(SEARCH_ADDRESSES_PROPERTY, addresses.toString());
        return new Speakers(started, previous);
    }

    public List<Speaker> all() {
        return Collections.unmodifiableList(speakers);
    }

    public Speaker get(int index) {
        return speakers.get(index);
    }

    /** The running speaker with this address, or null. */
    public Speaker byIp(String ip) {
        for (Speaker speaker : speakers) {
            if (speaker.getIp().equals(ip)) {
                return speaker;
            }
        }
        return null;
    }

    /** Stops every speaker and puts cling.search.addresses back as it was. */
    public void stop() {
        for (Speaker speaker : speakers) {
            speaker.stop();
        }
        if (previousAddresses == null) {
            System.clearProperty(SEARCH_ADDRESSES_PROPERTY);
        } else {
            System.setProperty(SEARCH_ADDRESSES_PROPERTY, previousAddresses);
        }
    }
}
