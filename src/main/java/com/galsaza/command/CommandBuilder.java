/*
 * Turns device commands into request URL strings by joining a host-derived prefix from HttpClient2
 * with a fixed command literal and the caller's arguments. Where a command has two overloads, the
 * one without an id uses getBaseUrl and the one with an id hands that id to getSlaveBaseUrl, so
 * the choice of overload alone decides the prefix. getSysLogUrl takes another path and assembles a
 * file URL from the scheme prefix and the host itself. Every method is static and the class keeps
 * no state, so calls are independent and can be made in any order.
 */
package com.galsaza.command;

import com.galsaza.model.KeyValue;
import com.galsaza.utils.http.HttpClient2;

/**
 * Each method only returns a URL string. The command text follows getBaseUrl's result directly,
 * and getSlaveBaseUrl's after a ':'. Arguments are appended as given,
 * without escaping, and multiple arguments are joined with ':'.
 */
public class CommandBuilder {

    /**
     * The float goes through Java's string conversion, so 8f becomes "8.0", -3.5f becomes "-3.5",
     * and magnitudes of 10^7 and above switch to exponent form such as "1.0E7".
     */
    public static String setTimezone(KeyValue device, float time) { return HttpClient2.getBaseUrl(device) + "setTimezone:" + time; }
    /**
     * Same float text as the single-device form, after the slave prefix; for time 5.5f the tail is
     * ":setTimezone:5.5".
     */
    public static String setTimezone(KeyValue device, String id, float time) { return HttpClient2.getSlaveBaseUrl(device, id) + ":setTimezone:" + time; }
    /**
     * Ints render as plain decimal text, so tone 3 gives "talksetAlarmTone:3" and -1 gives
     * "talksetAlarmTone:-1"; no range check is made here.
     */
    public static String setAlarmTone(KeyValue device, int tone) { return HttpClient2.getBaseUrl(device) + "talksetAlarmTone:" + tone; }
    public static String setAlarmTone(KeyValue device, String id, int tone) { return HttpClient2.getSlaveBaseUrl(device, id) + ":talksetAlarmTone:" + tone; }
    /**
     * A null String argument is not rejected anywhere in this class: Java string concatenation
     * appends the text "null", so a null cfg gives "ihomeCfgGet:null".
     */
    public static String getIhomeCfg(KeyValue device, String cfg) { return HttpClient2.getBaseUrl(device) + "ihomeCfgGet:" + cfg; }
    public static String getIhomeCfg(KeyValue device, String id, String cfg) { return HttpClient2.getSlaveBaseUrl(device, id) + ":ihomeCfgGet:" + cfg; }
    public static String setIhomeAction(KeyValue device, String payload) { return HttpClient2.getBaseUrl(device) + "ihomeActionSet:" + payload; }
    public static String setIhomeAction(KeyValue device, String id, String payload) { return HttpClient2.getSlaveBaseUrl(device, id) + ":ihomeActionSet:" + payload; }
    /**
     * Commands without arguments end with the bare literal and have no trailing ':'.
     */
    public static String getAlert(KeyValue device) { return HttpClient2.getBaseUrl(device) + "alertget"; }
    public static String setAlarmPreWake(KeyValue device, String preWake) { return HttpClient2.getBaseUrl(device) + "talksetAlarmPreWake:" + preWake; }
    public static String setAlarmPreWake(KeyValue device, String id, String preWake) { return HttpClient2.getSlaveBaseUrl(device, id) + ":talksetAlarmPreWake:" + preWake; }
    public static String previewAlarmTone(KeyValue device, int tone) { return HttpClient2.getBaseUrl(device) + "talksetAlarmTonePreview:" + tone; }
    public static String previewAlarmTone(KeyValue device, String id, int tone) { return HttpClient2.getSlaveBaseUrl(device, id) + ":talksetAlarmTonePreview:" + tone; }
    public static String setAlarmVolume(KeyValue device, int volume) { return HttpClient2.getBaseUrl(device) + "talksetAlarmVolume:" + volume; }
    public static String setAlarmVolume(KeyValue device, String id, int volume) { return HttpClient2.getSlaveBaseUrl(device, id) + ":talksetAlarmVolume:" + volume; }
    /**
     * This overload is declared apart from its single-device sibling, but passing an id String
     * still selects it and gives the ":alertget" slave form.
     */
    public static String getAlert(KeyValue device, String id) { return HttpClient2.getSlaveBaseUrl(device, id) + ":alertget"; }
    public static String getWeatherInfo(KeyValue device) { return HttpClient2.getBaseUrl(device) + "getWeatherInfo"; }
    public static String syncTime(KeyValue device, String time) { return HttpClient2.getBaseUrl(device) + "timeSync:" + time; }
    public static String getShutdown(KeyValue device) { return HttpClient2.getBaseUrl(device) + "getShutdown"; }
    public static String setShutdown(KeyValue device, int mode) { return HttpClient2.getBaseUrl(device) + "setShutdown:" + mode; }
    public static String setSsid(KeyValue device, String ssid) { return HttpClient2.getBaseUrl(device) + "setSSID:" + ssid; }
    public static String startCheck(KeyValue device) { return HttpClient2.getBaseUrl(device) + "StartCheck"; }
    /**
     * For type 2 and config "abc" the command text is "setNetwork:2:abc".
     */
    public static String setNetwork(KeyValue device, int type, String config) { return HttpClient2.getBaseUrl(device) + "setNetwork:" + type + ":" + config; }
    public static String setLanguage(KeyValue device, String language) { return HttpClient2.getBaseUrl(device) + "setLanguage:" + language; }
    public static String getWlanApListEx(KeyValue device) { return HttpClient2.getBaseUrl(device) + "wlanGetApListEx"; }
    public static String restoreToDefault(KeyValue device) { return HttpClient2.getBaseUrl(device) + "restoreToDefault"; }
    public static String getStatusEx(KeyValue device) { return HttpClient2.getBaseUrl(device) + "getStatusEx"; }
    /**
     * The ip argument only goes into the command text, while the request prefix still comes from
     * device; ip "h2" gives "getStatusEx:ip:h2" after the base URL.
     */
    public static String getStatusExIp(KeyValue device, String ip) { return HttpClient2.getBaseUrl(device) + "getStatusEx:ip:" + ip; }
    public static String setDeviceName(KeyValue device, String name) { return HttpClient2.getBaseUrl(device) + "setDeviceName:" + name; }
    public static String setHexDeviceName(KeyValue device, String hexName) { return HttpClient2.getBaseUrl(device) + "setHexDeviceName:" + hexName; }
    public static String setHideSsid(KeyValue device, String state) { return HttpClient2.getBaseUrl(device) + "setHideSSID:" + state; }
    /**
     * Unlike the overload pairs, the three multiroom setters never call getSlaveBaseUrl. The id
     * travels inside the command text on the device's base URL, so id "a" and name "n" give
     * "multiroom:SlaveDeviceName:a:n".
     */
    public static String setMultiroomSlaveDeviceName(KeyValue device, String id, String name) { return HttpClient2.getBaseUrl(device) + "multiroom:SlaveDeviceName:" + id + ":" + name; }
    public static String setMultiroomSlaveChannel(KeyValue device, String id, int channel) { return HttpClient2.getBaseUrl(device) + "multiroom:SlaveChannel:" + id + ":" + channel; }
    public static String setMultiroomSlaveVolume(KeyValue device, String id, int volume) { return HttpClient2.getBaseUrl(device) + "multiroom:SlaveVolume:" + id + ":" + volume; }
    /**
     * This is the only method here with no fixed literal, so the caller supplies the whole
     * command, including any ':' separators it needs.
     */
    public static String rawCommand(KeyValue device, String command) { return HttpClient2.getBaseUrl(device) + command; }
    public static String getSyslog(KeyValue device) { return HttpClient2.getBaseUrl(device) + "getsyslog"; }
    public static String getSyslogIp(KeyValue device, String ip) { return HttpClient2.getBaseUrl(device) + "getsyslog:ip:" + ip; }
    /**
     * Skips getBaseUrl: the scheme prefix comes from device.subtitle and the host is device.title
     * used verbatim, followed by the fixed path "/data/sys.log".
     */
    public static String getSysLogUrl(KeyValue device) { return HttpClient2.getSchemePrefix(device.subtitle) + device.title + "/data/sys.log"; }
    public static String getMvRemoteUpdateStart(KeyValue device) { return HttpClient2.getBaseUrl(device) + "getMvRemoteUpdateStart"; }
    public static String getMvRomDownloadStatus(KeyValue device) { return HttpClient2.getBaseUrl(device) + "getMvRomDownloadStatus"; }
    public static String getMvRemoteUpdateStatus(KeyValue device) { return HttpClient2.getBaseUrl(device) + "getMvRemoteUpdateStatus"; }
    /**
     * The URL carries the literal "getMvRomBurnPrecent" exactly as written, spelled differently
     * from the method name.
     */
    public static String getMvRomBurnPercent(KeyValue device) { return HttpClient2.getBaseUrl(device) + "getMvRomBurnPrecent"; }
    /**
     * Case is kept as written: GetUpdateServer, SetUpdateServer, StartCheck and the Cavalier
     * commands begin with a capital, unlike most other literals here.
     */
    public static String getUpdateServer(KeyValue device) { return HttpClient2.getBaseUrl(device) + "GetUpdateServer"; }
    public static String setUpdateServer(KeyValue device, String server) { return HttpClient2.getBaseUrl(device) + "SetUpdateServer:" + server; }
    /**
     * The payload follows "ihomeLCDSet:" unchanged; the slave overload below puts the same text
     * after its own prefix.
     */
    public static String setLcd(KeyValue device, String payload) { return HttpClient2.getBaseUrl(device) + "ihomeLCDSet:" + payload; }
    public static String setLcd(KeyValue device, String id, String payload) { return HttpClient2.getSlaveBaseUrl(device, id) + ":ihomeLCDSet:" + payload; }
    public static String getLcd(KeyValue device) { return HttpClient2.getBaseUrl(device) + "ihomeLCDGet"; }
    public static String getLcd(KeyValue device, String id) { return HttpClient2.getSlaveBaseUrl(device, id) + ":ihomeLCDGet"; }
    public static String getCavalierButtonCfg(KeyValue device) { return HttpClient2.getBaseUrl(device) + "CavalierButtonCfgGet"; }
    public static String getCavalierButtonCfg(KeyValue device, String id) { return HttpClient2.getSlaveBaseUrl(device, id) + ":CavalierButtonCfgGet"; }
    public static String setCavalierButtonCfg(KeyValue device, String payload) { return HttpClient2.getBaseUrl(device) + "CavalierButtonCfgSet:" + payload; }
    public static String setCavalierButtonCfg(KeyValue device, String id, String payload) { return HttpClient2.getSlaveBaseUrl(device, id) + ":CavalierButtonCfgSet:" + payload; }
}
