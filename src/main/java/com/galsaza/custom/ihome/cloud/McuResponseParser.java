/*
 * Turns status strings reported by the speaker's MCU into fields on a DeviceItem and then signals
 * listeners. Channel mode, RGB value and brightness go out through ModeNotifier, temperature unit
 * through TemperatureNotifier, and equalizer levels by posting the DeviceItem on the default
 * EventBus. The value readers slice the command by position after a known prefix and drop its last
 * character, so they rely on the caller having matched the prefix already.
 */
package com.galsaza.custom.ihome.cloud;

import android.text.TextUtils;

import com.galsaza.custom.ihome.events.ModeNotifier;
import com.galsaza.custom.ihome.events.TemperatureNotifier;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceCache;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class McuResponseParser {
    // region 通道模式相关函数
    public static void applyChannelMode(DeviceItem deviceItem, String command) {
        int channelMode;

        // The first listed code found anywhere in command wins. A command with none of 000 to 006
        // falls back to mode 0 instead of keeping the old value.
        if (command.contains("MCU+PAS+CLM+000&")) {
            channelMode = 0;
        } else if (command.contains("MCU+PAS+CLM+001&")) {
            channelMode = 1;
        } else if (command.contains("MCU+PAS+CLM+002&")) {
            channelMode = 2;
        } else if (command.contains("MCU+PAS+CLM+003&")) {
            channelMode = 3;
        } else if (command.contains("MCU+PAS+CLM+004&")) {
            channelMode = 4;
        } else if (command.contains("MCU+PAS+CLM+005&")) {
            channelMode = 5;
        } else if (command.contains("MCU+PAS+CLM+006&")) {
            channelMode = 6;
        } else {
            channelMode = 0;
        }

        deviceItem.channelMode = channelMode;
        ModeNotifier.getInstance().sendModeOne();
    }
    // endregion

    // region RGB值相关函数
    public static void applyRgbValue(DeviceItem deviceItem, String command) {
        String data = "MCU+PAS+RGB+VAL";
        int start = data.length();
        // The last character is dropped. For a 19-character command the value is characters 15 to
        // 17, and when start equals end an empty string is stored.
        int end = command.length() - 1;
        if (start > end)
            return;
        String value = command.substring(start, end);
        deviceItem.rgbValue = value;
        ModeNotifier.getInstance().sendModeTwo();
    }
    // endregion

    // region 亮度相关函数
    public static void applyBrightness(DeviceItem deviceItem, String command) {
        String data = "MCU+PAS+BRN+";
        int start = data.length();
        int end = command.length() - 1;
        if (start > end)
            return;
        try {
            // The guard above checked the unshifted start, so a 13- or 14-character command passes
            // it and then makes substring throw. That exception, like a non-numeric value, is
            // swallowed and leaves brightness and observers untouched. For a 17-character command
            // the digits are characters 14 and 15.
            start += 2;
            String value = command.substring(start, end);
            deviceItem.brightness = Integer.parseInt(value);
            ModeNotifier.getInstance().sendModeThree();
        } catch (Exception ignored) {
        }
    }
    // endregion

    // region 均衡器设置相关函数
    public static void applyEqualizer(DeviceItem deviceItem, String command) {
        String data1 = "MCU+PAS+EQ:treble:";
        String data2 = "MCU+PAS+EQ:bass:";
        int start;
        if (command.startsWith(data1)) {
            start = data1.length();
        } else {
            start = data2.length();
        }
        int end = command.length() - 1;
        if (start > end)
            return;
        try {
            String value = command.substring(start, end);
            if (command.startsWith(data1)) {
                deviceItem.trebleLevel = Integer.parseInt(value);
            } else {
                deviceItem.bassLevel = Integer.parseInt(value);
            }
            // eqState keeps the whole raw command, and it is set and posted only after parsing
            // succeeds.
            deviceItem.eqState = command;
            EventBus.getDefault().post(deviceItem);
        } catch (Exception ignored) {
        }
    }
    // endregion

    // region 温度单位相关函数
    public static void applyTemperatureUnit(DeviceItem deviceItem, String command) {
        // Only this exact string selects unit 0; every other command, including a malformed one,
        // sets unit 1.
        if (command.equals("MCU+PAS+TMP+UNT+000&"))
            deviceItem.temperatureUnit = 0;
        else
            deviceItem.temperatureUnit = 1;

        TemperatureNotifier.getInstance().sendTemperatureUnit();
    }
    // endregion

    public static DeviceItem findDeviceByName(DeviceItem selected, String devId) {
        if (selected == null)
            return null;
        DeviceCache cache = DeviceCache.getInstance();
        List<DeviceItem> cachedList = cache.getSlaves(selected.uuid);
        if (cachedList != null && !cachedList.isEmpty()) {
            if (TextUtils.isEmpty(devId))
                return null;
            for (int i = 0; i < cachedList.size(); i++) {
                String dev = cachedList.get(i).ip;
                if (devId.equals(dev)) {
                    return cachedList.get(i);
                }
            }
        }

        return null;
    }

    public static String extractIp(String command) {
        // Only the piece between the first and second colon is tested. For "A:B:C" that is "B",
        // which is returned only if it is a dotted IPv4 address.
        String[] parts = command.split(":");
        if (parts.length < 2) {
            return null;
        }
        String possibleIp = parts[1];

        if (isValidIp(possibleIp)) {
            return possibleIp;
        } else {
            return null;
        }
    }

    public static boolean isValidIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }

        // 匹配IPv4地址的正则表达式
        String ipv4Pattern = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";

        return ip.matches(ipv4Pattern);
    }

    public static String extractValueAfter(String command, String prefix) {
        if (command.contains(prefix)) {
            // Skips one extra character after the first occurrence of prefix, so at least one
            // character must follow it or substring throws. For example, "ABC:xyz" with prefix
            // "ABC" gives "xyz".
            return command.substring(command.indexOf(prefix) + prefix.length() + 1);
        } else
            return null;
    }
}
