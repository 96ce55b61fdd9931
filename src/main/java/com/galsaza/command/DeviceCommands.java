/*
 * Adapts DeviceItem records to CommandBuilder's KeyValue-based builders. Each wrapper makes a
 * fresh KeyValue from the device, forwards its other arguments unchanged and returns
 * CommandBuilder's URL string as is. The overload pairs mirror CommandBuilder's, so passing an id
 * String selects the getSlaveBaseUrl form there. getStatusExUrl and getDebugInfoUrl stand apart
 * and build an httpapi.asp URL from a bare host string and a boolean scheme flag, with no
 * DeviceItem involved. All methods are static and the class has no fields, so calls share no state
 * and need no order.
 */
package com.galsaza.command;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.KeyValue;

/**
 * Builds command URLs for a device by wrapping its address and scheme info
 * and handing them to {@link CommandBuilder}.
 */
public class DeviceCommands {

    /**
     * Every wrapper here copies device.ip into title and device.status.protocol into subtitle, the two
     * fields CommandBuilder reads as host and as scheme source. A null device or a null
     * device.status throws NullPointerException before any URL is built.
     */
    public static String setTimezone(DeviceItem device, float time) {
        // A new KeyValue is built on every call, so the wrapper itself never shares or reuses a
        // target between calls.
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        // The time is forwarded as a float, so CommandBuilder's string conversion applies: 8f ends
        // the URL with "setTimezone:8.0".
        return CommandBuilder.setTimezone(target, time);
    }

    /**
     * The id is passed straight to CommandBuilder and from there to getSlaveBaseUrl; the device
     * still supplies the host and the scheme source.
     */
    public static String setTimezone(DeviceItem device, String id, float time) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setTimezone(target, id, time);
    }

    /**
     * The tone travels as an int; 2 ends the URL with "talksetAlarmTone:2".
     */
    public static String setAlarmTone(DeviceItem device, int tone) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setAlarmTone(target, tone);
    }

    public static String setAlarmTone(DeviceItem device, String id, int tone) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setAlarmTone(target, id, tone);
    }

    /**
     * cfg is forwarded as is, so a null cfg reaches CommandBuilder and appears as the text "null".
     */
    public static String getIhomeCfg(DeviceItem device, String cfg) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.getIhomeCfg(target, cfg);
    }

    public static String getIhomeCfg(DeviceItem device, String id, String cfg) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.getIhomeCfg(target, id, cfg);
    }

    /**
     * Neither layer encodes the payload, so it reaches the URL exactly as the caller built it.
     */
    public static String setIhomeAction(DeviceItem device, String payload) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setIhomeAction(target, payload);
    }

    public static String setIhomeAction(DeviceItem device, String id, String payload) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setIhomeAction(target, id, payload);
    }

    /**
     * Takes nothing beyond the device; the result is the base URL followed by "alertget".
     */
    public static String getAlert(DeviceItem device) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.getAlert(target);
    }

    public static String setAlarmPreWake(DeviceItem device, String preWake) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setAlarmPreWake(target, preWake);
    }

    public static String setAlarmPreWake(DeviceItem device, String id, String preWake) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setAlarmPreWake(target, id, preWake);
    }

    /**
     * Follows the same path as setAlarmTone with the preview literal; tone 4 gives
     * "talksetAlarmTonePreview:4".
     */
    public static String previewAlarmTone(DeviceItem device, int tone) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.previewAlarmTone(target, tone);
    }

    public static String previewAlarmTone(DeviceItem device, String id, int tone) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.previewAlarmTone(target, id, tone);
    }

    /**
     * Volume 30 gives "talksetAlarmVolume:30"; neither layer checks a range.
     */
    public static String setAlarmVolume(DeviceItem device, int volume) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setAlarmVolume(target, volume);
    }

    public static String setAlarmVolume(DeviceItem device, String id, int volume) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setAlarmVolume(target, id, volume);
    }

    /**
     * Passing an id selects this overload, which yields the ":alertget" form after the slave
     * prefix.
     */
    public static String getAlert(DeviceItem device, String id) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.getAlert(target, id);
    }

    public static String getWeatherInfo(DeviceItem device) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.getWeatherInfo(target);
    }

    /**
     * Here the time is a String, unlike setTimezone's float, so its text is exactly what the
     * caller supplies.
     */
    public static String syncTime(DeviceItem device, String time) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.syncTime(target, time);
    }

    public static String getShutdown(DeviceItem device) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.getShutdown(target);
    }

    /**
     * The mode appears as decimal text; 1 gives "setShutdown:1".
     */
    public static String setShutdown(DeviceItem device, int mode) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setShutdown(target, mode);
    }

    public static String setSsid(DeviceItem device, String ssid) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setSsid(target, ssid);
    }

    public static String startCheck(DeviceItem device) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.startCheck(target);
    }

    /**
     * type and config become "setNetwork:<type>:<config>", so 2 and "abc" give "setNetwork:2:abc".
     */
    public static String setNetwork(DeviceItem device, int type, String config) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setNetwork(target, type, config);
    }

    public static String setLanguage(DeviceItem device, String language) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setLanguage(target, language);
    }

    public static String getWlanApListEx(DeviceItem device) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.getWlanApListEx(target);
    }

    public static String restoreToDefault(DeviceItem device) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.restoreToDefault(target);
    }

    public static String getStatusEx(DeviceItem device) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.getStatusEx(target);
    }

    public static String getStatusExUrl(String ip, boolean https) { return (https ? "https://" : "http://") + ip + "/httpapi.asp?command=" + "getStatusEx"; }

    /**
     * ip is command text only, while the request host is device.ip; ip "h2" gives
     * "getStatusEx:ip:h2" after the device's base URL.
     */
    public static String getStatusExIp(DeviceItem device, String ip) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.getStatusExIp(target, ip);
    }

    public static String getDebugInfoUrl(String ip, boolean https) { return (https ? "https://" : "http://") + ip + "/httpapi.asp?command=" + "getDebugInfo"; }

    public static String setDeviceName(DeviceItem device, String name) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setDeviceName(target, name);
    }

    /**
     * hexName passes through unchanged, and neither layer checks that it is hex.
     */
    public static String setHexDeviceName(DeviceItem device, String hexName) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setHexDeviceName(target, hexName);
    }

    /**
     * state is a String and is inserted verbatim after "setHideSSID:".
     */
    public static String setHideSsid(DeviceItem device, String state) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setHideSsid(target, state);
    }

    /**
     * The multiroom wrappers put id into the command text rather than handing it to
     * getSlaveBaseUrl, so the host is always device.ip.
     */
    public static String setMultiroomSlaveDeviceName(DeviceItem device, String id, String name) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setMultiroomSlaveDeviceName(target, id, name);
    }

    public static String setMultiroomSlaveChannel(DeviceItem device, String id, int channel) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setMultiroomSlaveChannel(target, id, channel);
    }

    /**
     * id "a" and volume 30 give "multiroom:SlaveVolume:a:30" on the device's base URL.
     */
    public static String setMultiroomSlaveVolume(DeviceItem device, String id, int volume) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setMultiroomSlaveVolume(target, id, volume);
    }

    /**
     * command is appended with no literal before it, so the caller owns the entire command text,
     * separators included.
     */
    public static String rawCommand(DeviceItem device, String command) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.rawCommand(target, command);
    }

    public static String getSyslog(DeviceItem device) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.getSyslog(target);
    }

    /**
     * Works like getStatusExIp: ip goes into "getsyslog:ip:<ip>" while the host stays device.ip.
     */
    public static String getSyslogIp(DeviceItem device, String ip) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.getSyslogIp(target, ip);
    }

    /**
     * The four Mv wrappers take only the device, and each yields the base URL plus one fixed
     * literal.
     */
    public static String getMvRemoteUpdateStart(DeviceItem device) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.getMvRemoteUpdateStart(target);
    }

    public static String getMvRomDownloadStatus(DeviceItem device) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.getMvRomDownloadStatus(target);
    }

    public static String getMvRemoteUpdateStatus(DeviceItem device) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.getMvRemoteUpdateStatus(target);
    }

    /**
     * The result ends in "getMvRomBurnPrecent", the literal CommandBuilder sends, not the method
     * name.
     */
    public static String getMvRomBurnPercent(DeviceItem device) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.getMvRomBurnPercent(target);
    }

    public static String getUpdateServer(DeviceItem device) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.getUpdateServer(target);
    }

    /**
     * server is appended after "SetUpdateServer:" unchanged.
     */
    public static String setUpdateServer(DeviceItem device, String server) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setUpdateServer(target, server);
    }

    public static String setLcd(DeviceItem device, String payload) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setLcd(target, payload);
    }

    /**
     * The id selects CommandBuilder's slave LCD setter, so the payload follows ":ihomeLCDSet:"
     * after the slave prefix.
     */
    public static String setLcd(DeviceItem device, String id, String payload) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setLcd(target, id, payload);
    }

    public static String getLcd(DeviceItem device) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.getLcd(target);
    }

    /**
     * Wrappers are declared in a different order from CommandBuilder's methods, but calls are
     * matched by parameter list, so declaration order has no effect.
     */
    public static String getCavalierButtonCfg(DeviceItem device) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.getCavalierButtonCfg(target);
    }

    public static String getLcd(DeviceItem device, String id) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.getLcd(target, id);
    }

    /**
     * Passing an id yields the slave prefix followed by ":CavalierButtonCfgGet".
     */
    public static String getCavalierButtonCfg(DeviceItem device, String id) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.getCavalierButtonCfg(target, id);
    }

    public static String setCavalierButtonCfg(DeviceItem device, String payload) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setCavalierButtonCfg(target, payload);
    }

    /**
     * id and payload are forwarded unchanged, yielding the slave prefix, then
     * ":CavalierButtonCfgSet:", then the payload.
     */
    public static String setCavalierButtonCfg(DeviceItem device, String id, String payload) {
        KeyValue target = new KeyValue();
        target.title = device.ip;
        target.subtitle = device.status.protocol;
        return CommandBuilder.setCavalierButtonCfg(target, id, payload);
    }
}
