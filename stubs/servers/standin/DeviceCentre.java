// Speaker stand-in (test support): the state a speaker keeps for the device-centre screens: its router link and signal, the networks it sees, its hotspot password, its languages and its Bluetooth transmitter.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

/**
 * Holds one speaker's state behind synchronized methods: addStatus writes the link, hotspot and
 * language fields into a status map, and command answers the httpapi commands it knows, passes the
 * Bluetooth ones to btCommand and returns null for any other. Unlike a real speaker, it lists
 * three fixed networks with BSSIDs built from their list index rather than scanning, and Bluetooth
 * discovery only copies two fixed nearby devices. The weather zip code stays empty because no
 * command here sets it.
 */
public class DeviceCentre {

    /** Bluetooth pairing: none asked, under way, done, failed (as BTResponseParser reads them). */
    private static final int PAIR_NO = 0;
    private static final int PAIR_PROCESS = 1;
    private static final int PAIR_OK = 2;
    private static final int PAIR_FAILED = 3;

    private final Gson gson = new Gson();
    /** Networks the speaker sees: name, password, signal (percent), channel. */
    private final String[][] networks = {{"HomeNet", "homenet123", "80", "6"}, {"Neighbour", "secret99", "60", "11"}, {"Cafe", "", "35", "1"}};
    private int rssi = -55;
    private String essid = "HomeNet";
    private String hotspotPassword = "";
    /** English (bit 2), German (bit 3) and French (bit 6). */
    private int languageMask = 0x4C;
    private String zipCode = "";
    private final List<String[]> btHistory = new ArrayList<String[]>();
    private final List<String[]> btNearby = new ArrayList<String[]>();
    private final List<String[]> btFound = new ArrayList<String[]>();
    private String btConnected = "";
    private String btPairing = "";
    private int pairState = PAIR_NO;
    /** Runs its backup firmware, off the internet, until it joins a network. */
    private boolean backup;

    DeviceCentre() {
        btHistory.add(new String[]{"Headphones", "11:22:33:44:55:01"});
        btHistory.add(new String[]{"Car Speaker", "11:22:33:44:55:02"});
        btNearby.add(new String[]{"Party Speaker", "11:22:33:44:55:10"});
        btNearby.add(new String[]{"Desk Speaker", "11:22:33:44:55:11"});
    }

    /** The router signal in dBm, as getStatusEx reports it. */
    public synchronized void setSignal(int dBm) {
        rssi = dBm;
    }

    public synchronized void setBackup(boolean onBackup) {
        backup = onBackup;
    }

    public synchronized String getEssid() {
        return essid;
    }

    public synchronized String getHotspotPassword() {
        return hotspotPassword;
    }

    public synchronized String getBtConnected() {
        return btConnected;
    }

    public synchronized int getBtHistorySize() {
        return btHistory.size();
    }

    synchronized void addStatus(Map<String, Object> status) {
        status.put("RSSI", String.valueOf(rssi));
        status.put("essid", essid);
        status.put("pwd_state", hotspotPassword.isEmpty() ? "0" : "1");
        status.put("language_mask", Integer.toHexString(languageMask));
        status.put("zipcode_support", "1");
        if (backup) {
            status.put("mode", "backup");
            status.put("internet", "0");
        }
    }

    /** The answer to one httpapi command this part knows, or null. */
    synchronized String command(String name, String value) {
        if (name.equals("setNetwork") && value != null) {
            String[] parts = value.split(":", 2);
            hotspotPassword = parts[0].equals("1") && parts.length > 1 ? parts[1] : "";
            return "OK";
        }
        if (name.equals("StartCheck") && value == null) {
            return "OK";
        }
        if (name.equals("getWeatherInfo") && value == null) {
            return "{\"zipcode\":\"" + zipCode + "\"}";
        }
        if (name.equals("wlanGetApListEx") && value == null) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < networks.length; i++) {
                Map<String, Object> ap = new LinkedHashMap<String, Object>();
                ap.put("ssid", networks[i][0]);
                ap.put("bssid", String.format("02:11:22:33:44:%02x", i));
                ap.put("rssi", networks[i][2]);
                ap.put("channel", networks[i][3]);
                ap.put("auth", networks[i][1].isEmpty() ? "OPEN" : "WPA2PSK");
                ap.put("encry", networks[i][1].isEmpty() ? "NONE" : "AES");
                ap.put("extch", "0");
                list.add(ap);
            }
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("res", String.valueOf(list.size()));
            answer.put("aplist", list);
            return gson.toJson(answer);
        }
        if (name.equals("wlanConnectApEx") && value != null) {
            Map<String, String> fields = new LinkedHashMap<String, String>();
            for (String field : value.split(":")) {
                String[] pair = field.split("=", 2);
                fields.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
            String ssid = Speaker.fromHex(fields.get("ssid"));
            String password = Speaker.fromHex(fields.get("pwd"));
            for (String[] network : networks) {
                if (network[0].equals(ssid) && network[1].equals(password)) {
                    essid = ssid;
                    backup = false;
                    return "OK";
                }
            }
            return "failed";
        }
        return btCommand(name, value);
    }

    private String btCommand(String name, String value) {
        if (name.equals("getbthistory")) {
            return btList(btHistory);
        }
        if (name.equals("delbthistory") && value != null) {
            btHistory.remove(find(btHistory, value));
            if (value.equals(btConnected)) btConnected = "";
            return "OK";
        }
        if (name.equals("startbtdiscovery") && value != null) {
            btFound.clear();
            btFound.addAll(btNearby);
            return "OK";
        }
        if (name.equals("getbtdiscoveryresult")) {
            return btList(btFound);
        }
        if (name.equals("connectbta2dpsynk") && value != null) {
            btPairing = value;
            pairState = PAIR_PROCESS;
            return "OK";
        }
        if (name.equals("disconnectbta2dpsynk") && value != null) {
            if (value.equals(btConnected)) btConnected = "";
            return "OK";
        }
        if (name.equals("getbtpairstatus")) {
            int state = pairState;
            if (state == PAIR_PROCESS) {
                // The pairing ends at the next look: with a speaker it knows or sees, or not at all.
                String[] device = find(btHistory, btPairing);
                if (device == null) device = find(btFound, btPairing);
                if (device == null) {
                    pairState = PAIR_FAILED;
                } else {
                    pairState = PAIR_OK;
                    btConnected = btPairing;
                    btHistory.remove(device);
                    btHistory.add(0, device);
                }
            }
            return "{\"result\":" + state + "}";
        }
        return null;
    }

    private String btList(List<String[]> devices) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String[] device : devices) {
            Map<String, Object> entry = new LinkedHashMap<String, Object>();
            entry.put("name", device[0]);
            entry.put("ad", device[1]);
            entry.put("ct", device[1].equals(btConnected) ? 1 : 0);
            list.add(entry);
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("num", list.size());
        answer.put("list", list);
        return gson.toJson(answer);
    }

    private static String[] find(List<String[]> devices, String address) {
        for (String[] device : devices) {
            if (device[1].equals(address)) return device;
        }
        return null;
    }
}
