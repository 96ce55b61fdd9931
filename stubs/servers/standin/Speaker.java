// Speaker stand-in (test support): a speaker kept as plain state on its own loopback address, serving httpapi.asp, description.xml, SOAP and the log that getsyslog writes (/data/sys.log) on port 80, SSDP on UDP 1900 and MCU strings on TCP 8899.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public class Speaker {

    public static final int HTTP_PORT = 80;
    public static final int SSDP_PORT = 1900;
    public static final int MCU_PORT = 8899;
    public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";

    /** MCU frames: 20-byte little-endian header (op, payload length, status, 8 zero bytes), then the text. */
    private static final int MCU_OP = 538482200;
    private static final int MCU_HEADER = 20;

    /** Running speakers by address, so a speaker can join another's group by its IP. */
    private static final Map<String, Speaker> running = new ConcurrentHashMap<String, Speaker>();

    private final String ip;
    private final String uuid;
    private final String mac;
    private final String defaultName;
    private final List<Track> defaultQueue;
    private final Random random = new Random();
    private final Gson gson = new Gson();
    /** What the device-centre screens set and read. */
    public DeviceCentre centre;

    // Settings
    private String name;
    private String ssid;
    private int hideSsid;
    private String language = "en_us";
    private float timeZone;
    private int daylightSaving;
    private String syncedTime = "";
    private long shutdownAt;

    // Playback
    private int volume = 30;
    private boolean muted;
    /** 0 both, 1 left, 2 right. */
    private int channel;
    /** 0 repeat all, 1 repeat one, 2 shuffle, 3 no repeat, 4 shuffle without repeat, 5 shuffle repeating one. */
    private int loopMode;
    /** "play", "pause" or "stop". */
    private String playState = "stop";
    private String queueName = "CurrentQueue";
    /** A playing track taken out of the queue: it stays loaded, stopped, until something else plays. */
    private Track removedPlaying;
    /** Where the playing music comes from, as GetMediaInfo reports it: the medium and the service (the queue's source). */
    private String playMedium;
    private String queueSource;
    private final Map<String, String> savedSources = new LinkedHashMap<String, String>();
    private final List<Track> queue = new ArrayList<Track>();
    private final Map<String, List<Track>> savedQueues = new LinkedHashMap<String, List<Track>>();
    private int trackIndex;
    private long positionBase;
    private long playStartedAt;

    /** The presets (key list) as the app last stored them, "" for none. */
    private String keyMapping = "";
    /** The iHeartRadio account the speaker is signed in with. */
    private SpeakerIHeart iheart;
    /** Firmware version the update server offers; "0" for none. */
    private String newFirmware = "0";
    private String firmware = "1.0.0";
    /** When the offered update started (0: none): it downloads, writes, restarts silent and comes back with it. */
    private volatile long updateStartedAt;
    /** Whether the speaker comes back after an update's restart. */
    private volatile boolean returnsAfterUpdate = true;
    /** Whether the speaker answers SSDP searches. */
    private volatile boolean discoverable = true;
    /** Its own hotspot's name while in setup mode (new, or its Wi-Fi button held), else null. */
    private volatile String hotspot;
    /** Its model, as description.xml and getStatusEx ("project") give it. */
    private volatile String model = "Standin_Speaker";
    /** What the speaker did (httpapi commands carried out), newest last; "getsyslog" writes it to /data/sys.log. */
    private final List<String> log = new ArrayList<String>();
    private byte[] sysLog;

    // Group
    private Speaker master;
    private final List<Speaker> slaves = new ArrayList<Speaker>();

    // MCU
    private int colorMode;
    private String rgb = "FFFFFF";
    private int brightness = 50;
    private int bass;
    private int treble;
    private int temperatureUnit;
    /** The alarm as the MCU reports it after "MCU+PAS+ALM+TIM": power, hh, mm, source, mode, volume, effect. */
    private String alarm = "00700111000";
    private int alarmVolume = 20;
    private int alarmTone;
    private String alarmPreWake = "0";
    private int alarmTonePreview = -1;
    /** The display's dim/brighten schedule (ihomeLCDGet/Set). */
    private JsonObject lcd;
    /** The smart buttons: [{key, cmd_value, cmd_param}] (CavalierButtonCfgGet/Set). */
    private JsonArray buttons;

    // Alexa: signed in while it holds an access token
    private String alexaAccessToken = "";
    private String alexaRefreshToken = "";
    private String alexaLanguage = "en-US";
    private int alexaPrompt = 1;

    // Servers
    /** HTTP on a plain socket: the app sends raw JSON in the query, which a URI parser refuses. */
    private ServerSocket http;
    private DatagramSocket ssdp;
    private ServerSocket mcu;
    private final List<Thread> threads = new ArrayList<Thread>();
    private final List<Socket> mcuClients = new ArrayList<Socket>();

    /**
     * @param ip    the loopback address the speaker binds, e.g. "127.0.0.2"
     * @param name  its name as it reports it
     * @param queue the tracks of its current queue (it starts stopped at the first)
     */
    public Speaker(String ip, String name, List<Track> queue) {
        this.ip = ip;
        this.uuid = "uuid:" + UUID.nameUUIDFromBytes(("standin-speaker-" + ip).getBytes(StandardCharsets.UTF_8));
        byte[] id = uuid.getBytes(StandardCharsets.UTF_8);
        this.mac = String.format("02:00:%02X:%02X:%02X:%02X", id[5] & 0xff, id[6] & 0xff, id[7] & 0xff, id[8] & 0xff);
        this.defaultName = name;
        this.defaultQueue = new ArrayList<Track>(queue);
        restoreDefaults();
    }

    // ---------------------------------------------------------------- lifecycle

    /**
     * Binds HTTP on port 80, SSDP on UDP 1900 and the MCU port 8899, all on the speaker's own address.
     */
    public synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        InetAddress address = InetAddress.getByName(hotspot != null ? hotspotAddress() : ip);
        try {
            http = new ServerSocket();
            http.setReuseAddress(true);
            http.bind(new InetSocketAddress(address, HTTP_PORT));
            ssdp = new DatagramSocket(new InetSocketAddress(address, SSDP_PORT));
            mcu = new ServerSocket();
            mcu.setReuseAddress(true);
            mcu.bind(new InetSocketAddress(address, MCU_PORT));
        } catch (IOException e) {
            stop();
            throw e;
        }
        final ServerSocket httpServer = http;
        startThread("http-" + ip, new Runnable() {
            @Override
            public void run() {
                acceptHttp(httpServer);
            }
        });
        startThread("ssdp-" + ip, new Runnable() {
            @Override
            public void run() {
                serveSsdp();
            }
        });
        startThread("mcu-" + ip, new Runnable() {
            @Override
            public void run() {
                acceptMcu();
            }
        });
        running.put(ip, this);
    }

    /**
     * Closes every socket and waits for the speaker's threads to end. Its state is kept.
     */
    public void stop() {
        ServerSocket oldHttp;
        DatagramSocket oldSsdp;
        ServerSocket oldMcu;
        List<Thread> toJoin;
        synchronized (this) {
            running.remove(ip);
            oldHttp = http;
            oldSsdp = ssdp;
            oldMcu = mcu;
            http = null;
            ssdp = null;
            mcu = null;
            toJoin = new ArrayList<Thread>(threads);
            threads.clear();
        }
        closeQuietly(oldHttp);
        if (oldSsdp != null) {
            oldSsdp.close();
        }
        closeQuietly(oldMcu);
        synchronized (mcuClients) {
            for (Socket client : mcuClients) {
                closeQuietly(client);
            }
            mcuClients.clear();
        }
        for (Thread thread : toJoin) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void startThread(String name, Runnable body) {
        Thread thread = new Thread(body, "standin-" + name);
        thread.setDaemon(true);
        threads.add(thread);
        thread.start();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    // ---------------------------------------------------------------- state for tests

    public String getIp() {
        return ip;
    }

    /** The UDN, "uuid:" and the identifier; the same in description.xml, getStatusEx and slave lists. */
    public String getUuid() {
        return uuid;
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    public synchronized int getChannel() {
        return channel;
    }

    public synchronized int getLoopMode() {
        return loopMode;
    }

    /** "play", "pause" or "stop". */
    public synchronized String getPlayState() {
        return playState;
    }

    /** The track being played, or null with an empty queue. */
    public synchronized Track getCurrentTrack() {
        return currentTrack();
    }

    /** Index of the current track in the queue, from 0. */
    public synchronized int getTrackIndex() {
        catchUp();
        return trackIndex;
    }

    public synchronized long getPositionMillis() {
        return position();
    }

    public synchronized List<Track> getQueue() {
        return new ArrayList<Track>(queue);
    }

    public synchronized String getQueueName() {
        return queueName;
    }

    /** The speaker whose group this one joined, or null. */
    public synchronized Speaker getMaster() {
        return master;
    }

    public synchronized List<Speaker> getSlaves() {
        return new ArrayList<Speaker>(slaves);
    }

    public synchronized float getTimeZone() {
        return timeZone;
    }

    public synchronized int getColorMode() {
        return colorMode;
    }

    public synchronized String getRgb() {
        return rgb;
    }

    public synchronized int getBrightness() {
        return brightness;
    }

    public synchronized int getBass() {
        return bass;
    }

    public synchronized int getTreble() {
        return treble;
    }

    public synchronized int getTemperatureUnit() {
        return temperatureUnit;
    }

    /** The alarm as the MCU reports it: power, hh, mm, source, mode, volume (2 digits), effect (2 hex digits). */
    public synchronized String getAlarm() {
        return alarm;
    }

    /** Alarm settings made through httpapi (talksetAlarmVolume, talksetAlarmTone, talksetAlarmPreWake). */
    public synchronized int getAlarmVolume() {
        return alarmVolume;
    }

    public synchronized int getAlarmTone() {
        return alarmTone;
    }

    public synchronized String getAlarmPreWake() {
        return alarmPreWake;
    }

    /** The Alexa access token the app handed over (setAlexaToken), "" while signed out. */
    public synchronized String getAlexaAccessToken() {
        return alexaAccessToken;
    }

    public synchronized String getAlexaLanguage() {
        return alexaLanguage;
    }

    /** 1 when Alexa's tones are on. */
    public synchronized int getAlexaPrompt() {
        return alexaPrompt;
    }

    /** The presets as stored through SetKeyMapping, "" for none. */
    public synchronized String getLcd() {
        return lcd.toString();
    }

    public synchronized String getButtons() {
        return buttons.toString();
    }

    /** The tone last previewed, -1 for none. */
    public synchronized int getAlarmTonePreview() {
        return alarmTonePreview;
    }

    public synchronized String getKeyMapping() {
        return keyMapping;
    }

    /** The e-mail address the speaker is signed in to iHeartRadio with, or null. */
    public synchronized String getIHeartUser() {
        return iheart.user();
    }

    /**
     * The preset button with this number (from 1) is pressed: the group plays the preset. An
     * iHeartRadio preset plays its station's stream (the speaker reports the service as its
     * source) and goes into the signed-in user's history; false when there is no such preset, or
     * it names an iHeartRadio station with no one signed in or unknown to the service.
     */
    public boolean pressPreset(int number) {
        String[] key;
        SpeakerIHeart account;
        synchronized (this) {
            key = keyMapping.isEmpty() ? null : SpeakerIHeart.key(keyMapping, number);
            account = iheart;
        }
        if (key == null) {
            return false;
        }
        String[] station = key[1].equals(SpeakerIHeart.SERVICE) ? SpeakerIHeart.station(key[2]) : null;
        if (key[1].equals(SpeakerIHeart.SERVICE) && (station == null || !account.played(station[0]))) {
            return false;
        }
        Speaker owner = owner();
        synchronized (owner) {
            if (station == null) {
                owner.playUrl(key[2], new Track(key[0], "", "", 180000, key[2]));
            } else {
                owner.playUrl(station[3], new Track(station[1], station[2], SpeakerIHeart.SERVICE, 86400000, station[3]));
                owner.playMedium = "RADIO-NETWORK";
                owner.queueSource = SpeakerIHeart.SERVICE;
            }
        }
        return true;
    }

    SpeakerIHeart iheart() {
        return iheart;
    }

    /** Makes the speaker answer SSDP searches or keep silent, as one switched off or away would. */
    /** Makes the speaker stay away after an update's restart, as one that failed to start again would. */
    public synchronized void failRestartAfterUpdate() {
        returnsAfterUpdate = false;
    }

    public synchronized String getFirmware() {
        updateStep();
        return firmware;
    }

    /** Moves an update on by the time gone: after 25 s the restarted speaker runs the offered version. */
    private synchronized long updateStep() {
        long elapsed = updateStartedAt == 0 ? -1 : System.currentTimeMillis() - updateStartedAt;
        if (elapsed >= 25000 && returnsAfterUpdate) {
            firmware = newFirmware;
            newFirmware = "0";
            updateStartedAt = 0;
            elapsed = -1;
        }
        return elapsed;
    }

    /** Silent between 9 s into an update and its return (long enough for the search to lose it): answers nothing on HTTP or SSDP. */
    private boolean restarting() {
        long elapsed = System.currentTimeMillis() - updateStartedAt;
        return updateStartedAt != 0 && elapsed >= 9000 && (elapsed < 25000 || !returnsAfterUpdate);
    }

    /** getMvRomDownloadStatus: downloading (status 1) for 4 s, writing (3) for 3 s, then done (6). */
    private String downloadStatus() {
        long elapsed = updateStep();
        Map<String, Object> status = new LinkedHashMap<String, Object>();
        int size = 8 * 1024 * 1024;
        if (elapsed < 0) {
            status.put("status", 0);
        } else if (elapsed < 4000) {
            int done = (int) (size * (elapsed / 4000.0));
            status.put("status", 1);
            status.put("tsize", size);
            status.put("dsize", done);
            status.put("csize", done);
            status.put("progress", (int) (elapsed * 100 / 4000));
        } else if (elapsed < 7000) {
            status.put("status", 3);
            status.put("wsize", (int) (size * ((elapsed - 4000) / 3000.0)));
        } else {
            status.put("status", 6);
        }
        return gson.toJson(status);
    }

    public void setDiscoverable(boolean answer) {
        discoverable = answer;
    }

    // ---------------------------------------------------------------- setup mode

    /** The hotspots open now (speakers in setup mode), "ssid,ssid": the phone's Wi-Fi sees them. */
    public static final String HOTSPOTS_PROPERTY = "standin.hotspots";
    /** The hotspot the phone has joined; unset (or empty) while it is on its home network. */
    public static final String PHONE_HOTSPOT_PROPERTY = "standin.phone.hotspot";

    /** The speaker's address on its own hotspot (the app's setting cavalier.hotspot.address). */
    public static String hotspotAddress() {
        return System.getProperty("cavalier.hotspot.address", "10.10.10.254");
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    /** The name of its hotspot while it is in setup mode, else null. */
    public String getHotspot() {
        return hotspot;
    }

    /**
     * Its Wi-Fi button held (or a new speaker switched on): it leaves its network and opens its
     * hotspot ("CAV1_" or, for an "iHome_CAV5" model, "CAV5_" and 4 hex digits), where it answers
     * at the hotspot address, and only to a phone joined to that hotspot.
     */
    public void holdWifiButton() throws IOException {
        if (hotspot != null) {
            return;
        }
        stop();
        hotspot = (model.startsWith("iHome_CAV5") ? "CAV5_" : "CAV1_") + mac.substring(mac.length() - 5).replace(":", "");
        start();
        listHotspot(hotspot, true);
        String search = System.getProperty(Speakers.SEARCH_ADDRESSES_PROPERTY, "");
        if (!java.util.Arrays.asList(search.split(",")).contains(hotspotAddress())) {
            System.setProperty(Speakers.SEARCH_ADDRESSES_PROPERTY, search.isEmpty() ? hotspotAddress() : search + "," + hotspotAddress());
        }
    }

    /** Joined to a router: the hotspot closes and the speaker answers at its own address again. */
    private void leaveSetup() {
        String closed = hotspot;
        stop();
        hotspot = null;
        listHotspot(closed, false);
        try {
            start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void listHotspot(String ssid, boolean open) {
        java.util.Set<String> open2 = new java.util.LinkedHashSet<String>(java.util.Arrays.asList(System.getProperty(HOTSPOTS_PROPERTY, "").split(",")));
        open2.remove("");
        if (open) {
            open2.add(ssid);
        } else {
            open2.remove(ssid);
        }
        System.setProperty(HOTSPOTS_PROPERTY, String.join(",", open2));
    }

    /** In setup mode only a phone on its hotspot reaches it; otherwise any phone not on a hotspot does. */
    private boolean unreachable() {
        String joined = System.getProperty(PHONE_HOTSPOT_PROPERTY, "");
        String own = hotspot;
        return own == null ? !joined.isEmpty() : !own.equals(joined);
    }

    /**
     * The join command in setup mode answers OK: with a network it sees and the right password
     * it moves to its home address a second later (same uuid); otherwise it stays in setup mode.
     */
    private String joinFromSetup(String value) {
        if ("OK".equals(centre.command("wlanConnectApEx", value))) {
            Thread move = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    leaveSetup();
                }
            }, "standin-join-" + ip);
            move.setDaemon(true);
            move.start();
        }
        return "OK";
    }

    /** The update server offers this firmware version ("NewVer"); "0" offers none. */
    public synchronized void offerFirmware(String version) {
        newFirmware = version;
    }

    /**
     * A Spotify app elsewhere plays this track on the speaker (its url a "spotify:" URI): it
     * replaces the queue and plays, and the speaker reports Spotify as its source.
     */
    public void castSpotify(Track track) {
        Speaker owner = owner();
        synchronized (owner) {
            owner.playUrl(track.url, track);
        }
    }

    /** Joins master's group: the slave then plays what the master plays. */
    public void joinGroup(Speaker newMaster) {
        if (newMaster == this) {
            return;
        }
        leaveGroup();
        synchronized (this) {
            master = newMaster;
        }
        synchronized (newMaster) {
            if (!newMaster.slaves.contains(this)) {
                newMaster.slaves.add(this);
            }
        }
    }

    public void leaveGroup() {
        Speaker old;
        synchronized (this) {
            old = master;
            master = null;
        }
        if (old != null) {
            synchronized (old) {
                old.slaves.remove(this);
            }
        }
    }

    // ---------------------------------------------------------------- httpapi.asp

    /**
     * Carries out one httpapi command and returns the answer's text; "unknown command" for any
     * command the speaker does not know.
     */
    public String command(String command) {
        if (command.startsWith("SlaveIP:")) {
            return commandForSlave(command.substring("SlaveIP:".length()));
        }
        if (command.startsWith("getStatusEx:ip:")) {
            Speaker slave = slaveByIp(command.substring("getStatusEx:ip:".length()));
            return slave == null ? "failed" : slave.command("getStatusEx");
        }
        if (command.startsWith("setPlayerCmd:")) {
            return playerCommand(command.substring("setPlayerCmd:".length()));
        }
        if (command.startsWith("multiroom:")) {
            return multiroom(command.substring("multiroom:".length()));
        }
        if (command.startsWith("ConnectMasterAp:JoinGroupMaster:eth")) {
            String masterIp = command.substring("ConnectMasterAp:JoinGroupMaster:eth".length()).split(":")[0];
            Speaker newMaster = running.get(masterIp);
            if (newMaster == null || newMaster == this) {
                return "failed";
            }
            joinGroup(newMaster);
            return "OK";
        }
        if (command.equals("getPlayerStatus")) {
            Speaker owner = owner();
            Map<String, Object> status;
            synchronized (owner) {
                status = owner.playbackStatus();
            }
            synchronized (this) {
                status.put("ch", String.valueOf(channel));
                status.put("vol", String.valueOf(volume));
                status.put("mute", muted ? "1" : "0");
            }
            return gson.toJson(status);
        }
        String[] parts = command.split(":", 2);
        String name = parts[0];
        String value = parts.length > 1 ? parts[1] : null;
        if (hotspot != null && name.equals("wlanConnectApEx") && value != null) {
            return joinFromSetup(value);
        }
        String answer = centre.command(name, value);
        if (answer != null) {
            return answer;
        }
        synchronized (this) {
            if (name.equals("getStatusEx") && value == null) {
                return statusJson();
            }
            if (name.equals("setDeviceName") && value != null) {
                this.name = value;
                return "OK";
            }
            if (name.equals("setHexDeviceName") && value != null) {
                String decoded = fromHex(value);
                if (decoded == null) {
                    return "failed";
                }
                this.name = decoded;
                return "OK";
            }
            if (name.equals("setSSID") && value != null) {
                ssid = value;
                return "OK";
            }
            if (name.equals("setHideSSID") && value != null) {
                hideSsid = parseInt(value, hideSsid);
                return "OK";
            }
            if (name.equals("setLanguage") && value != null) {
                language = value;
                return "OK";
            }
            if (name.equals("setTimezone") && value != null) {
                String[] tz = value.split(":");
                try {
                    timeZone = Float.parseFloat(tz[0]);
                } catch (NumberFormatException e) {
                    return "failed";
                }
                if (tz.length > 1) {
                    daylightSaving = parseInt(tz[1], daylightSaving);
                }
                return "OK";
            }
            if (name.equals("timeSync") && value != null) {
                syncedTime = value;
                return "OK";
            }
            if (name.equals("setShutdown") && value != null) {
                int seconds = parseInt(value, -1);
                shutdownAt = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0;
                return "OK";
            }
            if (name.equals("getShutdown") && value == null) {
                long left = shutdownAt == 0 ? 0 : (shutdownAt - System.currentTimeMillis() + 999) / 1000;
                return String.valueOf(Math.max(0, left));
            }
            if (name.equals("talksetAlarmVolume") && value != null) {
                alarmVolume = parseInt(value, alarmVolume);
                return "OK";
            }
            if (name.equals("talksetAlarmTone") && value != null) {
                alarmTone = parseInt(value, alarmTone);
                return "OK";
            }
            if (name.equals("talksetAlarmPreWake") && value != null) {
                alarmPreWake = value;
                return "OK";
            }
            String alexa = alexaCommand(name, value);
            if (alexa != null) {
                return alexa;
            }
            if (name.equals("getMvRemoteUpdateStart") && value == null) {
                if (newFirmware.equals("0")) {
                    return "failed";
                }
                if (updateStartedAt == 0) {
                    updateStartedAt = System.currentTimeMillis();
                }
                return "OK";
            }
            if (name.equals("getMvRomDownloadStatus") && value == null) {
                return downloadStatus();
            }
            if (name.equals("talksetAlarmTonePreview") && value != null) {
                alarmTonePreview = parseInt(value, alarmTonePreview);
                return "OK";
            }
            if (name.equals("ihomeLCDGet") && value == null) {
                return lcd.toString();
            }
            if (name.equals("CavalierButtonCfgGet") && value == null) {
                return buttons.toString();
            }
            if ((name.equals("ihomeLCDSet") || name.equals("CavalierButtonCfgSet")) && value != null) {
                try {
                    JsonElement set = gson.fromJson(value, JsonElement.class);
                    if (name.equals("ihomeLCDSet")) {
                        for (Map.Entry<String, JsonElement> entry : set.getAsJsonObject().entrySet()) {
                            if (lcd.has(entry.getKey())) {
                                lcd.add(entry.getKey(), entry.getValue());
                            }
                        }
                    } else {
                        buttons = set.getAsJsonArray();
                    }
                } catch (JsonParseException | IllegalStateException e) {
                    return "failed";
                }
                return "OK";
            }
            if (name.equals("restoreToDefault") && value == null) {
                restoreDefaults();
                return "OK";
            }
            if (name.equals("getsyslog") && value == null) {
                sysLog = String.join("\n", log).concat("\n").getBytes(StandardCharsets.UTF_8);
                return "OK";
            }
        }
        if (name.equals("getsyslog") && value != null && value.startsWith("ip:")) {
            Speaker slave = slaveByIp(value.substring("ip:".length()));
            return slave == null ? "failed" : slave.command("getsyslog");
        }
        return "unknown command";
    }

    /** The Alexa commands (callers hold the lock); null for any other command. */
    private String alexaCommand(String name, String value) {
        if (name.equals("getAlexaProfile") && value == null) {
            // What Login with Amazon needs to authorise this speaker, with a fresh state and code each time.
            Map<String, Object> profile = new LinkedHashMap<String, Object>();
            profile.put("clientId", "standin-client." + uuid.substring(5));
            profile.put("productId", "Standin_Speaker");
            profile.put("serialNumber", mac.replace(":", ""));
            try {
                profile.put("redirectUri", java.net.URLEncoder.encode("http://" + ip + "/alexa/authresponse", "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            profile.put("scope", "alexa:all");
            profile.put("authState", Long.toHexString(random.nextLong()));
            profile.put("authCode", Long.toHexString(random.nextLong()));
            return gson.toJson(profile);
        }
        if (name.equals("getAlexaToken") && value != null) {
            Map<String, Object> token = new LinkedHashMap<String, Object>();
            token.put("loginStatus", alexaAccessToken.isEmpty() ? "not login" : "login");
            token.put("deviceId", value + "-" + mac.replace(":", ""));
            token.put("accessToken", alexaAccessToken);
            return gson.toJson(token);
        }
        if (name.equals("setAlexaToken") && value != null) {
            String[] tokens = value.split(":", 2);
            if (tokens[0].isEmpty() || tokens.length < 2) {
                return "failed";
            }
            alexaAccessToken = tokens[0];
            alexaRefreshToken = tokens[1];
            return "OK";
        }
        if (name.equals("alexaLogout") && value == null) {
            alexaAccessToken = "";
            alexaRefreshToken = "";
            return "OK";
        }
        if (name.equals("getAlexaLanguage") && value == null) {
            return alexaLanguage;
        }
        if (name.equals("setAlexaLanguage") && value != null) {
            alexaLanguage = value;
            return "OK";
        }
        if (name.equals("getAlexaPrompt") && value == null) {
            return "{\"have_prompt\":" + alexaPrompt + "}";
        }
        if (name.equals("setAlexaPrompt") && value != null) {
            alexaPrompt = parseInt(value, alexaPrompt) == 0 ? 0 : 1;
            return "OK";
        }
        return null;
    }

    /** "ip:command" or "ip" directly followed by the command: the command for that slave, through its master. */
    private String commandForSlave(String rest) {
        int end = 0;
        while (end < rest.length() && (Character.isDigit(rest.charAt(end)) || rest.charAt(end) == '.')) {
            end++;
        }
        String slaveIp = rest.substring(0, end);
        String slaveCommand = rest.substring(end).startsWith(":") ? rest.substring(end + 1) : rest.substring(end);
        Speaker slave = slaveByIp(slaveIp);
        if (slave == null) {
            return "failed";
        }
        return slave.command(slaveCommand);
    }

    private synchronized Speaker slaveByIp(String slaveIp) {
        for (Speaker slave : slaves) {
            if (slave.ip.equals(slaveIp)) {
                return slave;
            }
        }
        return null;
    }

    private String multiroom(String command) {
        String[] parts = command.split(":", 3);
        if (parts[0].equals("getSlaveList")) {
            return slaveListJson();
        }
        if (parts[0].equals("Ungroup")) {
            for (Speaker slave : getSlaves()) {
                slave.leaveGroup();
            }
            return "OK";
        }
        if (parts.length < 2) {
            return "unknown command";
        }
        Speaker slave = slaveByIp(parts[1]);
        if (slave == null) {
            return "failed";
        }
        if (parts[0].equals("SlaveKickout")) {
            slave.leaveGroup();
            return "OK";
        }
        if (parts.length < 3) {
            return "unknown command";
        }
        if (parts[0].equals("SlaveVolume")) {
            return slave.playerCommand("vol:" + parts[2]);
        }
        if (parts[0].equals("SlaveChannel")) {
            return slave.playerCommand("channel:" + parts[2]);
        }
        if (parts[0].equals("SlaveDeviceName")) {
            return slave.command("setDeviceName:" + parts[2]);
        }
        return "unknown command";
    }

    /**
     * setPlayerCmd: play, play:url, pause, resume, onepause, stop, next, prev, seek:s and loopmode:n act
     * on the group's playback (the master's); vol:n, mute:n and channel:n on this speaker.
     */
    private String playerCommand(String command) {
        String[] parts = command.split(":", 2);
        String op = parts[0];
        String value = parts.length > 1 ? parts[1] : null;
        if (value != null && (op.equals("vol") || op.equals("mute") || op.equals("channel"))) {
            synchronized (this) {
                if (op.equals("vol")) {
                    setVolume(parseInt(value, volume));
                } else if (op.equals("mute")) {
                    setMuted(parseInt(value, 0) == 1);
                } else {
                    setChannel(parseInt(value, channel));
                }
            }
            return "OK";
        }
        Speaker owner = owner();
        synchronized (owner) {
            return owner.transportCommand(op, value) ? "OK" : "unknown command";
        }
    }

    /** Callers hold the lock. */
    private boolean transportCommand(String op, String value) {
        if (op.equals("play") && value != null) {
            playUrl(value, null);
        } else if (op.equals("play") || op.equals("resume")) {
            play();
        } else if (op.equals("pause")) {
            pause();
        } else if (op.equals("onepause")) {
            if (playState.equals("play")) {
                pause();
            } else {
                play();
            }
        } else if (op.equals("stop")) {
            stopPlayback();
        } else if (op.equals("next")) {
            skip(true);
        } else if (op.equals("prev")) {
            skip(false);
        } else if (op.equals("seek") && value != null) {
            seek(parseInt(value, 0) * 1000L);
        } else if (op.equals("loopmode") && value != null) {
            setLoopMode(parseInt(value, loopMode));
        } else {
            return false;
        }
        return true;
    }

    private String statusJson() {
        updateStep();
        Map<String, Object> status = new LinkedHashMap<String, Object>();
        status.put("uuid", uuid);
        status.put("DeviceName", name);
        status.put("ssid", ssid);
        status.put("hideSSID", String.valueOf(hideSsid));
        status.put("language", language);
        status.put("firmware", firmware);
        status.put("upgrade_key", "standin-" + mac.replace(":", ""));
        status.put("hardware", "standin");
        status.put("mcu_ver", "1");
        status.put("dsp_ver", "1");
        status.put("Release", "20260101");
        status.put("build", "release");
        status.put("project", model);
        status.put("MAC", mac);
        status.put("sn", mac.replace(":", ""));
        status.put("security", "http");
        status.put("netstat", "2");
        status.put("internet", "1");
        status.put("apcli0", ip);
        status.put("uart_pass_port", String.valueOf(MCU_PORT));
        status.put("tz", String.valueOf(timeZone));
        status.put("dst", String.valueOf(daylightSaving));
        status.put("date_time", syncedTime);
        status.put("NewVer", newFirmware);
        // the model that the offered firmware is for, which the app finds again after the restart
        status.put("NewModel", "0".equals(newFirmware) ? "" : "Standin_Speaker");
        status.put("mcu_ver_new", "0");
        status.put("mode", "normal");
        status.put("upgrading", "0");
        status.put("region", "unknown");
        status.put("group", master == null ? "0" : "1");
        status.put("master_uuid", master == null ? "" : master.uuid);
        // features: bit 17 iHeartRadio, bit 22 Spotify
        status.put("plm_support", "0x" + Integer.toHexString((1 << 17) | (1 << 22)));
        status.put("udisk", "0");
        status.put("tfcard", "0");
        status.put("alexa_ver", "1.0");
        centre.addStatus(status);
        if (hotspot != null) {
            status.put("ssid", hotspot);
            status.put("netstat", "0");
            status.put("essid", "");
            status.put("apcli0", "");
        }
        return gson.toJson(status);
    }

    /**
     * The group's playback for getPlayerStatus (callers hold the lock): Title, Artist and Album are
     * hex-encoded UTF-8, positions and lengths in milliseconds.
     */
    private Map<String, Object> playbackStatus() {
        Track track = currentTrack();
        Map<String, Object> status = new LinkedHashMap<String, Object>();
        status.put("type", "0");
        status.put("loop", String.valueOf(loopMode));
        status.put("status", playState);
        status.put("curpos", String.valueOf(position()));
        status.put("totlen", String.valueOf(track == null ? 0 : track.durationMillis));
        status.put("Title", toHex(track == null ? "" : track.title));
        status.put("Artist", toHex(track == null ? "" : track.artist));
        status.put("Album", toHex(track == null ? "" : track.album));
        status.put("plicount", String.valueOf(queue.size()));
        status.put("plicurr", String.valueOf(queue.isEmpty() ? 0 : trackIndex + 1));
        return status;
    }

    private String slaveListJson() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Speaker slave : getSlaves()) {
            synchronized (slave) {
                Map<String, Object> entry = new LinkedHashMap<String, Object>();
                entry.put("name", slave.name);
                entry.put("uuid", slave.uuid);
                entry.put("ip", slave.ip);
                entry.put("version", "1.0.0");
                entry.put("Release", "20260101");
                entry.put("mask", "0");
                entry.put("volume", slave.volume);
                entry.put("mute", slave.muted ? "1" : "0");
                entry.put("channel", slave.channel);
                entry.put("ssid", slave.ssid);
                list.add(entry);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("slaves", list.size());
        answer.put("slave_list", list);
        return gson.toJson(answer);
    }

    private synchronized void restoreDefaults() {
        centre = new DeviceCentre();
        name = defaultName;
        ssid = "Standin_" + mac.substring(mac.length() - 5).replace(":", "");
        hideSsid = 0;
        language = "en_us";
        timeZone = 0;
        daylightSaving = 0;
        shutdownAt = 0;
        volume = 30;
        muted = false;
        channel = 0;
        loopMode = 0;
        playState = "stop";
        queueName = "CurrentQueue";
        // The first queue is the songs on the speaker's USB disk.
        playMedium = "SONGLIST-LOCAL";
        queueSource = "USBDiskQueue";
        queue.clear();
        queue.addAll(defaultQueue);
        savedQueues.clear();
        savedSources.clear();
        keyMapping = "";
        lcd = gson.fromJson("{\"dim_time\":\"22:00\",\"dim_brightness\":1,\"brighten_time\":\"06:30\",\"brighten_brightness\":7,"
                + "\"dim_enable\":0,\"brighten_enable\":0}", JsonObject.class);
        buttons = gson.fromJson("[{\"key\":\"doubleTap\",\"cmd_value\":\"cmd_next\",\"cmd_param\":\"\"},"
                + "{\"key\":\"tripleTap\",\"cmd_value\":\"cmd_prev\",\"cmd_param\":\"\"}]", JsonArray.class);
        iheart = new SpeakerIHeart();
        newFirmware = "0";
        alexaAccessToken = "";
        alexaRefreshToken = "";
        alexaLanguage = "en-US";
        alexaPrompt = 1;
        firmware = "1.0.0";
        updateStartedAt = 0;
        returnsAfterUpdate = true;
        trackIndex = 0;
        positionBase = 0;
        removedPlaying = null;
    }

    // ---------------------------------------------------------------- playback (callers hold the lock)

    /** The speaker whose playback this one follows: its master, or itself. */
    Speaker owner() {
        Speaker current;
        synchronized (this) {
            current = master;
        }
        return current == null ? this : current;
    }

    Track currentTrack() {
        catchUp();
        return removedPlaying != null ? removedPlaying : queue.isEmpty() ? null : queue.get(trackIndex);
    }

    long position() {
        catchUp();
        if (playState.equals("play")) {
            return positionBase + System.currentTimeMillis() - playStartedAt;
        }
        return positionBase;
    }

    void play() {
        removedPlaying = null;
        if (queue.isEmpty()) {
            return;
        }
        if (!playState.equals("play")) {
            if (playState.equals("stop")) {
                positionBase = 0;
                if (!audible(queue.get(trackIndex))) {
                    return;
                }
            }
            playState = "play";
            playStartedAt = System.currentTimeMillis();
        }
    }

    void pause() {
        if (playState.equals("play")) {
            positionBase = position();
            playState = "pause";
        }
    }

    void stopPlayback() {
        catchUp();
        playState = "stop";
        positionBase = 0;
    }

    /** Next or previous track by the loop mode; past the end without repeat it stops. */
    void skip(boolean forward) {
        catchUp();
        if (queue.isEmpty()) {
            return;
        }
        int index = forward ? nextIndex(false) : previousIndex();
        if (index < 0) {
            stopPlayback();
            return;
        }
        trackIndex = index;
        positionBase = 0;
        removedPlaying = null;
        playState = audible(queue.get(trackIndex)) ? "play" : "stop";
        playStartedAt = System.currentTimeMillis();
    }

    /**
     * Whether the track's audio comes back when the speaker GETs its URL (on loopback only; a
     * "spotify:" URI is the Spotify app's to play). An address it can't reach, a "##" placeholder
     * or an error answer is not audible.
     */
    private static boolean audible(Track track) {
        if (!track.url.startsWith("http")) {
            return !track.url.contains("://");
        }
        try {
            java.net.URL url = new java.net.URL(track.url);
            if (!url.getHost().matches("127(\\.\\d{1,3}){3}|localhost")) {
                return false;
            }
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setRequestProperty("Range", "bytes=0-4095");
            try {
                return connection.getResponseCode() / 100 == 2 && connection.getInputStream().read() >= 0;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    void seek(long millis) {
        Track track = currentTrack();
        if (track == null) {
            return;
        }
        positionBase = Math.max(0, Math.min(millis, track.durationMillis - 1));
        playStartedAt = System.currentTimeMillis();
    }

    void setVolume(int newVolume) {
        volume = Math.max(0, Math.min(100, newVolume));
    }

    void setMuted(boolean newMuted) {
        muted = newMuted;
    }

    void setChannel(int newChannel) {
        channel = newChannel;
    }

    void setLoopMode(int mode) {
        loopMode = mode;
    }

    /** Replaces the current queue with one track and plays it: a Spotify URI, or a URL pushed over DLNA. */
    void playUrl(String url, Track described) {
        boolean spotify = url.startsWith("spotify:");
        playMedium = spotify ? "SPOTIFY" : "THIRD-DLNA";
        queueSource = spotify ? url : "";
        queue.clear();
        queue.add(described != null ? described : new Track(url.substring(url.lastIndexOf('/') + 1), "", "", 180000, url));
        queueName = "CurrentQueue";
        trackIndex = 0;
        playState = "stop";
        play();
    }

    void setKeyMapping(String presets) {
        keyMapping = presets;
    }

    /**
     * Stores a queue under its name, with the source (service) it comes from. The name of the playing queue then
     * names the new list; the old one plays on as the current queue until something else plays.
     */
    void saveQueue(String name, String source, List<Track> tracks) {
        if (name.equals(queueName)) {
            queueName = "CurrentQueue";
        }
        savedQueues.put(name, new ArrayList<Track>(tracks));
        savedSources.put(name, source);
    }

    /** Adds tracks to the end of a named queue; a name the speaker doesn't hold is stored as a new queue. */
    void appendTracks(String name, String source, List<Track> tracks) {
        if (name.equals(queueName) || name.equals("CurrentQueue")) {
            queue.addAll(tracks);
        } else if (savedQueues.containsKey(name)) {
            savedQueues.get(name).addAll(tracks);
        } else {
            saveQueue(name, source, tracks);
        }
    }

    /**
     * Takes tracks start to end (from 1, inclusive) out of a named queue; false when the range is
     * not in it. When the playing track goes, the speaker stops with it loaded, at the track that took its place.
     */
    boolean removeTracks(String name, int start, int end) {
        boolean current = name.equals(queueName) || name.equals("CurrentQueue");
        List<Track> tracks = current ? queue : savedQueues.get(name);
        if (tracks == null || start < 1 || end < start || end > tracks.size()) {
            return false;
        }
        Track playing = current ? currentTrack() : null;
        tracks.subList(start - 1, end).clear();
        if (!current) {
            return true;
        }
        if (trackIndex >= end) {
            trackIndex -= end - start + 1;
        } else if (trackIndex >= start - 1) {
            removedPlaying = queue.isEmpty() ? null : playing;
            trackIndex = start - 1 < queue.size() ? start - 1 : 0;
            stopPlayback();
        }
        return true;
    }

    /** The medium of the music playing ("SONGLIST-LOCAL", "SONGLIST-NETWORK", "SPOTIFY", "THIRD-DLNA"). */
    String playMedium() {
        return playMedium;
    }

    /** The service the playing queue comes from ("USBDiskQueue", a queue's SourceName), or the Spotify URI. */
    String queueSource() {
        return queueSource;
    }

    /** The tracks of a named queue ("CurrentQueue" is the one playing), or null. */
    List<Track> queueNamed(String name) {
        if (name.equals(queueName) || name.equals("CurrentQueue")) {
            return new ArrayList<Track>(queue);
        }
        List<Track> saved = savedQueues.get(name);
        return saved == null ? null : new ArrayList<Track>(saved);
    }

    /** Plays a named queue from a position (from 1; 0 is the first); false when there is no such queue. */
    boolean playQueue(String name, int index) {
        List<Track> tracks = queueNamed(name);
        if (tracks == null || tracks.isEmpty()) {
            return false;
        }
        if (!name.equals("CurrentQueue")) {
            queueName = name;
            queueSource = savedSources.get(name);
            playMedium = "USBDiskQueue".equals(queueSource) ? "SONGLIST-LOCAL" : "SONGLIST-NETWORK";
        }
        queue.clear();
        queue.addAll(tracks);
        if ("TuneIn".equals(queueSource)) {
            // a TuneIn station: a radio stream, with no end
            playMedium = "RADIO-NETWORK";
            for (int i = 0; i < queue.size(); i++) {
                Track station = queue.get(i);
                queue.set(i, new Track(station.title, station.artist, station.album, 86400000, station.url));
            }
        }
        trackIndex = Math.max(0, Math.min(index - 1, queue.size() - 1));
        playState = "stop";
        play();
        return true;
    }

    int trackNumber() {
        catchUp();
        return queue.isEmpty() ? 0 : trackIndex + 1;
    }

    String transportState() {
        catchUp();
        if (queue.isEmpty()) {
            return "NO_MEDIA_PRESENT";
        }
        return playState.equals("play") ? "PLAYING" : playState.equals("pause") ? "PAUSED_PLAYBACK" : "STOPPED";
    }

    /** Moves on through the queue for the time played since the last look. */
    private void catchUp() {
        if (!playState.equals("play") || queue.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        long played = positionBase + now - playStartedAt;
        while (played >= queue.get(trackIndex).durationMillis) {
            played -= queue.get(trackIndex).durationMillis;
            int next = nextIndex(true);
            if (next < 0) {
                playState = "stop";
                positionBase = 0;
                return;
            }
            trackIndex = next;
        }
        positionBase = played;
        playStartedAt = now;
    }

    private int nextIndex(boolean automatic) {
        boolean repeatOne = loopMode == 1 || loopMode == 5;
        boolean shuffle = loopMode == 2 || loopMode == 4 || loopMode == 5;
        boolean repeat = loopMode == 0 || loopMode == 2 || loopMode == 5 || loopMode == 1;
        if (automatic && repeatOne) {
            return trackIndex;
        }
        if (shuffle && queue.size() > 1) {
            int next = random.nextInt(queue.size() - 1);
            return next >= trackIndex ? next + 1 : next;
        }
        if (trackIndex + 1 < queue.size()) {
            return trackIndex + 1;
        }
        return repeat ? 0 : -1;
    }

    private int previousIndex() {
        if (trackIndex > 0) {
            return trackIndex - 1;
        }
        return loopMode == 3 || loopMode == 4 ? 0 : queue.size() - 1;
    }

    synchronized String statusJsonLocked() {
        return statusJson();
    }

    // ---------------------------------------------------------------- HTTP

    private void acceptHttp(ServerSocket server) {
        while (!server.isClosed()) {
            final Socket client;
            try {
                client = server.accept();
            } catch (IOException e) {
                return;
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    serveHttp(client);
                }
            }, "standin-http-client-" + ip);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** One request a connection: request line, headers, a body of Content-Length, then the answer and close. */
    private void serveHttp(Socket client) {
        try {
            if (restarting() || unreachable()) {
                return;
            }
            client.setSoTimeout(10000);
            InputStream in = new java.io.BufferedInputStream(client.getInputStream());
            String[] request = readLine(in).split(" ");
            int length = 0;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring("content-length:".length()).trim());
                }
            }
            byte[] body = new byte[length];
            new DataInputStream(in).readFully(body);
            String target = request.length > 1 ? request[1] : "/";
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            String query = q < 0 ? null : java.net.URLDecoder.decode(target.substring(q + 1).replace("+", "%2B"), "UTF-8");
            String[] answer;
            if (path.equals("/httpapi.asp")) {
                String text = query != null && query.startsWith("command=")
                        ? command(query.substring("command=".length())) : "unknown command";
                synchronized (this) {
                    log.add(new java.util.Date() + " " + name + " httpapi " + query + " -> " + text);
                    if (log.size() > 500) log.remove(0);
                }
                answer = new String[] {"200", "text/plain; charset=utf-8", text};
            } else if (onDisk("http://" + ip + path)) {
                // a song on the speaker's USB disk: a little silence stands for its audio
                answer = new String[] {"200", "audio/mpeg", new String(new char[4096])};
            } else if (path.equals("/data/sys.log")) {
                synchronized (this) {
                    answer = sysLog == null ? new String[] {"404", "text/plain", "Not Found"}
                            : new String[] {"200", "text/plain", new String(sysLog, StandardCharsets.UTF_8)};
                }
            } else if (path.equals("/description.xml")) {
                answer = new String[] {"200", "text/xml; charset=\"utf-8\"", SpeakerUpnp.description(this)};
            } else if (path.startsWith(SpeakerUpnp.CONTROL_PATH) && request[0].equals("POST")) {
                String service = path.substring(SpeakerUpnp.CONTROL_PATH.length());
                String[] reply = SpeakerUpnp.control(this, service, new String(body, StandardCharsets.UTF_8));
                answer = new String[] {reply[0], "text/xml; charset=\"utf-8\"", reply[1]};
            } else {
                answer = new String[] {"404", "text/plain", "Not Found"};
            }
            byte[] bytes = answer[2].getBytes(StandardCharsets.UTF_8);
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.1 " + answer[0] + " " + (answer[0].equals("200") ? "OK" : "Error") + "\r\nContent-Type: " + answer[1]
                    + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // a broken request or a client gone: the connection is dropped
        } finally {
            closeQuietly(client);
        }
    }

    private boolean onDisk(String url) {
        for (Track track : defaultQueue) {
            if (track.url.equals(url)) {
                return true;
            }
        }
        return false;
    }

    static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- SSDP

    private void serveSsdp() {
        DatagramSocket socket;
        synchronized (this) {
            socket = ssdp;
        }
        byte[] buffer = new byte[2048];
        while (socket != null && !socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
            String searchTarget = ssdpSearchTarget(text);
            if (searchTarget == null || !discoverable || restarting() || unreachable()) {
                continue;
            }
            String st = searchTarget.equals("ssdp:all") ? DEVICE_TYPE : searchTarget;
            String reply = "HTTP/1.1 200 OK\r\n"
                    + "CACHE-CONTROL: max-age=1800\r\n"
                    + "EXT:\r\n"
                    + "LOCATION: http://" + (hotspot != null ? hotspotAddress() : ip) + ":" + HTTP_PORT + "/description.xml\r\n"
                    + "SERVER: Linux UPnP/1.0 Standin/1.0\r\n"
                    + "ST: " + st + "\r\n"
                    + "USN: " + (st.equals(uuid) ? uuid : uuid + "::" + st) + "\r\n\r\n";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            try {
                socket.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // the searcher has gone; keep serving
            }
        }
    }

    /** The ST of an M-SEARCH this speaker answers, or null. */
    private String ssdpSearchTarget(String text) {
        String[] lines = text.split("\r?\n");
        if (!lines[0].startsWith("M-SEARCH")) {
            return null;
        }
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("ST")) {
                String st = line.substring(colon + 1).trim();
                if (st.equals("ssdp:all") || st.equals("upnp:rootdevice") || st.equals(DEVICE_TYPE) || st.equals(uuid)) {
                    return st;
                }
                return null;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- MCU

    private void acceptMcu() {
        ServerSocket server;
        synchronized (this) {
            server = mcu;
        }
        while (server != null && !server.isClosed()) {
            final Socket client;
            try {
                client = server.accept();
            } catch (IOException e) {
                return;
            }
            synchronized (mcuClients) {
                mcuClients.add(client);
            }
            synchronized (this) {
                if (http == null) {
                    closeQuietly(client);
                    return;
                }
                startThread("mcu-client-" + ip, new Runnable() {
                    @Override
                    public void run() {
                        serveMcu(client);
                    }
                });
            }
        }
    }

    private void serveMcu(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            byte[] header = new byte[MCU_HEADER];
            while (true) {
                in.readFully(header);
                int length = ByteBuffer.wrap(header, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                if (length < 0 || length > 2048) {
                    return;
                }
                byte[] payload = new byte[length];
                in.readFully(payload);
                List<String> replies = mcuCommand(new String(payload, StandardCharsets.UTF_8));
                for (int i = 0; i < replies.size(); i++) {
                    if (i > 0) {
                        // The app reads one frame per read, so frames go out one at a time.
                        Thread.sleep(50);
                    }
                    out.write(mcuFrame(replies.get(i)));
                    out.flush();
                }
            }
        } catch (IOException e) {
            // client gone or speaker stopped
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            closeQuietly(client);
            synchronized (mcuClients) {
                mcuClients.remove(client);
            }
        }
    }

    private static byte[] mcuFrame(String text) {
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(MCU_HEADER + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(MCU_OP).putInt(payload.length).putInt(0).putInt(0).putInt(0).put(payload);
        return frame.array();
    }

    /**
     * The MCU's answers to one string: each setting is acknowledged by reporting its new value,
     * each GET by reporting the current one; unknown strings get no answer.
     */
    synchronized List<String> mcuCommand(String text) {
        List<String> replies = new ArrayList<String>();
        String body = text.endsWith("&") ? text.substring(0, text.length() - 1) : text;
        if (body.equals("MCU+PAS+CLM+GET")) {
            replies.add(channelModeReport());
        } else if (body.startsWith("MCU+PAS+CLM+")) {
            int mode = parseInt(body.substring("MCU+PAS+CLM+".length()), -1);
            if (mode >= 0 && mode <= 6) {
                colorMode = mode;
                replies.add(channelModeReport());
            }
        } else if (body.equals("MCU+PAS+RGB+GET")) {
            replies.add("MCU+PAS+RGB+VAL" + rgb + "&");
        } else if (body.startsWith("MCU+PAS+RGB+VAL")) {
            rgb = body.substring("MCU+PAS+RGB+VAL".length());
            replies.add("MCU+PAS+RGB+VAL" + rgb + "&");
        } else if (body.startsWith("MCU+PAS+BRN+")) {
            int value = parseInt(body.substring("MCU+PAS+BRN+".length()), -1);
            if (value >= 0) {
                brightness = value;
                replies.add("MCU+PAS+BRN+00" + brightness + "&");
            }
        } else if (body.equals("MCU+PAS+GET")) {
            replies.add("MCU+PAS+EQ:bass:" + bass + "&");
            replies.add("MCU+PAS+EQ:treble:" + treble + "&");
        } else if (body.startsWith("MCU+PAS+B") && isInt(body.substring("MCU+PAS+B".length()))) {
            bass = parseInt(body.substring("MCU+PAS+B".length()), bass);
            replies.add("MCU+PAS+EQ:bass:" + bass + "&");
        } else if (body.startsWith("MCU+PAS+T") && isInt(body.substring("MCU+PAS+T".length()))) {
            treble = parseInt(body.substring("MCU+PAS+T".length()), treble);
            replies.add("MCU+PAS+EQ:treble:" + treble + "&");
        } else if (body.startsWith("MCU+PAS+TMP+UNT+")) {
            temperatureUnit = parseInt(body.substring("MCU+PAS+TMP+UNT+".length()), 0) == 0 ? 0 : 1;
            replies.add("MCU+PAS+TMP+UNT+00" + temperatureUnit + "&");
        } else if (body.equals("MCU+PAS+ALM+GET")) {
            replies.add("MCU+PAS+ALM+TIM" + alarm + "&");
        } else if (body.startsWith("MCU+PAS+ALM+TIM") && body.length() == "MCU+PAS+ALM+TIM".length() + 11) {
            alarm = body.substring("MCU+PAS+ALM+TIM".length());
            replies.add("MCU+PAS+ALM+TIM" + alarm + "&");
        } else if (body.startsWith("MCU+VOL:")) {
            setVolume(parseInt(body.substring("MCU+VOL:".length()), volume));
            replies.add("MCU+VOL:" + volume);
        }
        return replies;
    }

    private String channelModeReport() {
        return "MCU+PAS+CLM+00" + colorMode + "&";
    }

    // ---------------------------------------------------------------- helpers

    private static boolean isInt(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String toHex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format(Locale.ROOT, "%02X", b & 0xff));
        }
        return hex.toString();
    }

    static String fromHex(String hex) {
        if (hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        try {
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return "Speaker " + ip + " " + defaultName;
    }
}
