// Stand-in for the speaker SDK's link-result notifier (bundled under Cling's package): hands speaker-link results to observers.
package org.teleal.cling.android;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import com.androidwiimusdk.library.smartlinkver2.LinkStatus;

public class a_2 extends Observable {

    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }

    /**
     * Passes a link result on to every observer as a b_2. The map is the one the linker reports:
     * "STATUS" holds a LinkStatus name; on DEVICE_ON_LINE "UUID" and "IP" name the speaker.
     */
    public void a(Map map) {
        Map<String, String> values = new HashMap<String, String>();
        for (Object key : map.keySet()) {
            values.put(String.valueOf(key), String.valueOf(map.get(key)));
        }
        LinkStatus status;
        try {
            status = LinkStatus.valueOf(values.get("STATUS"));
        } catch (RuntimeException e) {
            status = LinkStatus.LINK_FAILED;
        }
        setChanged();
        notifyObservers(new b_2(status, values));
    }

    /** One link result: its status and the values reported with it. */
    public static class b_2 {

        private final LinkStatus status;
        private final Map<String, String> values;

        b_2(LinkStatus status, Map<String, String> values) {
            this.status = status;
            this.values = values;
        }

        public LinkStatus a() {
            return status;
        }

        public Map<String, String> b() {
            return values;
        }
    }
}
