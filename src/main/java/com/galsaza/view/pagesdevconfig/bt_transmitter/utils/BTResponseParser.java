/*
 * Turns the speaker's JSON answers into the transmitter model: parseHistory builds one BTDevice
 * per list entry, and parseStatus reads the pairing state. Neither method throws a JSONException
 * to its caller; each returns a default instead.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.utils;

import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTDevice;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTStatusResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the speaker's Bluetooth answers: a device list {"num":n,"list":[{"name","ad","ct"}]} (ct 1
 * while connected) and the pairing state {"result":n}. Text that isn't such JSON gives an empty
 * list, or the state "failed".
 */
public class BTResponseParser {

    public static List<BTDevice> parseHistory(String text) {
        List<BTDevice> devices = new ArrayList<BTDevice>();
        try {
            // Only list is read and num is ignored, so the count comes from the array itself. A
            // missing list or a non-object entry stops parsing, and the devices already added are
            // kept.
            JSONArray list = new JSONObject(text).getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                BTDevice device = new BTDevice();
                // optString gives "" for a missing key, so name and address are never null.
                device.name = entry.optString("name");
                device.address = entry.optString("ad");
                // optInt gives 0 when ct is missing or not a number, so such a device counts as
                // not connected; "ct":"1" is coerced to 1 and counts as connected.
                device.connected = entry.optInt("ct") == 1;
                devices.add(device);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return devices;
    }

    public static BTStatusResult parseStatus(String text) {
        BTStatusResult result = new BTStatusResult();
        try {
            result.status = new JSONObject(text).getInt("result");
        } catch (JSONException e) {
            // Any parse error, including a missing result key, reads as failed (3).
            result.status = BTStatusCodes.BTStatus.BT_STATUS_FAILED.getValue();
        }
        return result;
    }
}
