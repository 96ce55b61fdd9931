/*
 * Holds one device's settings and converts them to and from an MCU command string: toCommand
 * writes power, hour, minute, source, mode, volume and effect as fixed-width fields after a
 * prefix, and parse reads that 11-character payload back. The other getters adapt fields for
 * display, such as a source name and a zero-based volume index.
 */
package com.galsaza.custom.ihome.data;

import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;

/**
 * 设备状态
 */
public class DeviceStatus {
    /**
     * Empty unless set; parse fills it from its argument.
     */
    public String deviceId = "";
    private int power = 0;
    private int hour = 0;
    private int minute = 0;
    private int sourceType = 0;
    private int soundMode = 0;
    /**
     * The default of 5 maps to volume index 0.
     */
    private int volume = 5;
    private int effect = 0;

    /**
     * 生成MCU命令
     *
     * @return MCU命令
     */
    public String toCommand() {
        // A round trip with parse needs single-digit power, source and mode, hour, minute and
        // volume up to 99 and effect up to 255; power 1, 08:04, source 1, mode 2, volume 12,
        // effect 10 gives MCU+PAS+ALM+TIM1080412120A&.
        return "MCU+PAS+ALM+TIM" + power + formatHour() + formatMinute() +
                +sourceType + soundMode + formatVolume() + formatEffect() + "&";
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }


    public int getEffect() {
        return effect;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    private String formatEffect() {
        // Uppercase hex padded to two digits with zeros: 10 becomes 0A.
        String buf = String.format("%2s", Integer.toHexString(effect).toUpperCase());
        return buf.replace(" ", "0");
    }

    /**
     * 设置sourceType和mode
     *
     * @param sourceType 信号来源 0:蓝牙
     * @param soundMode  模式 1~4 对应 Sound1~Sound4
     */
    public void setSourceAndMode(int sourceType, int soundMode) {
        this.sourceType = sourceType;
        this.soundMode = soundMode;
    }

    /**
     * 获取信号源名称
     *
     * @return sourceName
     */
    public String getSourceName() {
        // Source 0 gives the Bluetooth name from app resources whatever soundMode holds; other
        // sources map mode 1 to 4 to SoundN and anything else to an empty string.
        if (sourceType == 0) {
            return WAApplication.resources.getString(R.string.Bluetooth);
        }
        if (soundMode == 1) {
            return "Sound1";
        }
        if (soundMode == 2) {
            return "Sound2";
        }
        if (soundMode == 3) {
            return "Sound3";
        }
        if (soundMode == 4) {
            return "Sound4";
        }
        return "";
    }

    public int getSoundMode() {
        if (sourceType == 0) { //bluetooth
            return 0;
        }
        return soundMode;
    }

    /**
     * 获取音量index
     *
     * @return index
     */
    public int getVolumeIndex() {
        // Volume 12 gives index 7; anything at or below 5 clamps to 0.
        int delta = volume - 5;
        return delta < 0 ? 0 : delta;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public String formatVolume() {
        String buf = String.format("%2d", volume);
        return buf.replace(" ", "0");
    }

    /**
     * 生成显示用的字符串
     *
     * @return 示例 08 : 04
     */
    public String toDisplayString() {
        String hh = formatHour();
        String mm = formatMinute();
        return hh + " : " + mm;
    }

    private String formatHour() {
        String buf = String.format("%2d", hour);
        return buf.replace(" ", "0");
    }

    private String formatMinute() {
        String buf = String.format("%2d", minute);
        return buf.replace(" ", "0");
    }

    /**
     * 从命令字符串解析出状态数据
     *
     * @param command  命令
     * @param deviceId 设备id
     * @return 设备状态，出错时返回null
     */
    public static DeviceStatus parse(String command, String deviceId) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(command)) {
            return null;
        }
        // Both replacements strip every occurrence, so what remains must be exactly 11 characters:
        // 1080412120A gives power 1, hour 8, minute 4, source 1, mode 2, volume 12 and effect hex
        // 0A, which is 10.
        command = command.replace("MCU+PAS+ALM+TIM", "");
        command = command.replace("&", "");
        int len = command.length();
        if (len != 11) {
            return null;
        }
        DeviceStatus status = new DeviceStatus();
        try {
            status.deviceId = deviceId;
            status.power = Integer.valueOf("" + command.charAt(0));
            status.hour = Integer.valueOf(command.substring(1, 3));
            status.minute = Integer.valueOf(command.substring(3, 5));
            status.sourceType = Integer.valueOf("" + command.charAt(5));
            status.soundMode = Integer.valueOf("" + command.charAt(6));
            status.volume = Integer.valueOf(command.substring(7, 9));
            status.effect = Integer.valueOf(command.substring(9, 11), 16);
        } catch (Exception e) {
            return null;
        }
        return status;
    }

}
