/*
 * Routes text commands to device controllers and applies MCU status messages to DeviceItem models.
 * Outgoing commands go through sendCommand, which looks the controller up in ControllerRegistry by
 * name. Incoming messages go through dispatch, which picks a McuResponseParser handler by prefix,
 * or first redirects to dispatchToSlave when the message names a slave speaker. A single shared
 * instance is reached through getInstance.
 */
package com.galsaza.custom.ihome.command;

import android.text.TextUtils;

import com.galsaza.custom.ihome.cloud.McuResponseParser;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.ControllerRegistry;
import com.galsaza.service.DeviceController;

public class CommandDispatcher {

    private static CommandDispatcher instance = new CommandDispatcher();

    public static CommandDispatcher getInstance() {
        // The field is created when the class loads, so this check normally finds it already set.
        if (instance == null) {
            instance = new CommandDispatcher();
        }
        return instance;
    }

    public void sendCommand(String ssidName, String command) {
        // When no controller is registered under the name, the command is dropped without any
        // notice.
        DeviceController dc = ControllerRegistry.getInstance().getController(ssidName);
        if (dc != null) {
            dc.getCommandSender().sendCommand(command);
        }
    }

    public void queryStatus(String ssidName) {
        // Sends the channel-mode query and then the RGB query; each goes through the same lookup,
        // so an unknown name skips both.
        sendCommand(ssidName, "MCU+PAS+CLM+GET&");
        sendCommand(ssidName, "MCU+PAS+RGB+GET&");
    }

    public void dispatch(DeviceItem deviceItem, String command) {
        // A null device or an empty message is ignored, as is any message that matches none of the
        // prefixes below.
        if (deviceItem == null || TextUtils.isEmpty(command)) return;

        // Messages prefixed with "SlaveIP:" belong to a slave speaker of this device
        if (command.startsWith("SlaveIP:")) {
            // Spaces are stripped only on this branch, so IP parsing and the slave's prefix checks
            // see a compact string; direct messages must already match the prefixes exactly.
            String cmd = command.replaceAll(" ", "");
            dispatchToSlave(deviceItem, cmd);
            return;
        }

        if (command.startsWith("MCU+PAS+CLM+")) {
            McuResponseParser.applyChannelMode(deviceItem, command);
            return;
        }

        if (command.startsWith("MCU+PAS+RGB+VAL")) {
            McuResponseParser.applyRgbValue(deviceItem, command);
            return;
        }

        if (command.startsWith("MCU+PAS+BRN+")) {
            McuResponseParser.applyBrightness(deviceItem, command);
            return;
        }

        if (command.startsWith("MCU+PAS+EQ:")) {
            McuResponseParser.applyEqualizer(deviceItem, command);
            return;
        }

        // The prefix includes the trailing 00, so temperature messages with other characters at
        // that position fall through unhandled.
        if (command.startsWith("MCU+PAS+TMP+UNT+00")) {
            McuResponseParser.applyTemperatureUnit(deviceItem, command);
            return;
        }
    }

    /**
     * Repeats dispatch's prefix table against a different target: the ip taken from the message
     * finds a device under deviceItem, and the text extractValueAfter returns for that ip is
     * applied to it. An empty ip or an unknown slave stops the message silently.
     */
    public void dispatchToSlave(DeviceItem deviceItem, String command) {
        String ip = McuResponseParser.extractIp(command);
        if (TextUtils.isEmpty(ip)) return;
        DeviceItem slave = McuResponseParser.findDeviceByName(deviceItem, ip);
        if (slave == null) return;
        String slaveCommand = McuResponseParser.extractValueAfter(command, ip);
        if (slaveCommand.startsWith("MCU+PAS+CLM+")) {
            McuResponseParser.applyChannelMode(slave, slaveCommand);
            return;
        }
        if (slaveCommand.startsWith("MCU+PAS+RGB+VAL")) {
            McuResponseParser.applyRgbValue(slave, slaveCommand);
            return;
        }
        if (slaveCommand.startsWith("MCU+PAS+BRN+")) {
            McuResponseParser.applyBrightness(slave, slaveCommand);
            return;
        }
        if (slaveCommand.startsWith("MCU+PAS+EQ:")) {
            McuResponseParser.applyEqualizer(slave, slaveCommand);
            return;
        }
        if (slaveCommand.startsWith("MCU+PAS+TMP+UNT+00")) {
            McuResponseParser.applyTemperatureUnit(slave, slaveCommand);
            return;
        }
    }

}
