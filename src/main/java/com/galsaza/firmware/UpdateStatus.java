/*
 * Parses one JSON status reply from the device into public number and text fields;
 * FirmwareUpdater's poller reads count, dcount and status from it.
 */
package com.galsaza.firmware;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStatus {

    public int count;
    public int downloadCount;
    public int totalSize;
    public int downloadedSize;
    public int checkedSize;
    public int status;
    public int progress;
    public String name;
    public String version;
    public String newVersion;
    public int writtenSize;

    /**
     * Each field is set only when its key is present, so a missing key leaves 0 or null. Short
     * keys map to longer names, for example dcount to downloadCount and new_ver to newVersion.
     * Text that is not a JSON object, or a present key whose value cannot be read as the expected
     * type, makes the whole parse return null after the stack trace is printed.
     */
    public static UpdateStatus parse(String text) {
        UpdateStatus us = new UpdateStatus();
        try {
            JSONObject json = new JSONObject(text);
            if (json.has("status")) {
                us.status = json.getInt("status");
            }
            if (json.has("count")) {
                us.count = json.getInt("count");
            }
            if (json.has("dcount")) {
                us.downloadCount = json.getInt("dcount");
            }
            if (json.has("tsize")) {
                us.totalSize = json.getInt("tsize");
            }
            if (json.has("dsize")) {
                us.downloadedSize = json.getInt("dsize");
            }
            if (json.has("csize")) {
                us.checkedSize = json.getInt("csize");
            }
            if (json.has("progress")) {
                us.progress = json.getInt("progress");
            }
            if (json.has("name")) {
                us.name = json.getString("name");
            }
            if (json.has("ver")) {
                us.version = json.getString("ver");
            }
            if (json.has("new_ver")) {
                us.newVersion = json.getString("new_ver");
            }
            if (json.has("wsize")) {
                us.writtenSize = json.getInt("wsize");
            }
            return us;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
