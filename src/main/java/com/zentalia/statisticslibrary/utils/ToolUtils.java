/*
 * Helpers for the statistics library. The install id and the last event-stream settings live in a
 * private SharedPreferences file, stored as a plain string and as Gson JSON. The hashing helpers
 * give hex SHA-256 digests and raw HMAC-SHA256 bytes.
 */
package com.zentalia.statisticslibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zentalia.statisticslibrary.bean.DeviceBackData;

import java.security.MessageDigest;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing for request signing, and the statistics settings kept in SharedPreferences.
 */
public class ToolUtils {
    private static final String PREFS = "statistic";

    /**
     * The event-stream settings stored at the last device registration, or null.
     */
    public static DeviceBackData.ApiBean.DataBean ReadAwsMsg(Context context) {
        String json = prefs(context).getString(Constants.AWS_MSG, null);
        // Nothing saved yet gives null; so does JSON that Gson cannot read.
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, DeviceBackData.ApiBean.DataBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveAwsMsg(Context context, DeviceBackData.ApiBean.DataBean data) {
        prefs(context).edit().putString(Constants.AWS_MSG, new Gson().toJson(data)).apply();
    }

    /**
     * This install's id, made once and kept.
     */
    public static String getUuid(Context context) {
        SharedPreferences prefs = prefs(context);
        String uuid = prefs.getString(Constants.UUID_KEY, null);
        // The first call makes and saves a random UUID; later calls return the same one.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(Constants.UUID_KEY, uuid).apply();
        }
        return uuid;
    }

    /**
     * Lower-case hex of the SHA-256 of the text's UTF-8 bytes.
     */
    public static String getSHA256(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A null text is hashed as an empty one.
            return bytesToHex(digest.digest((text == null ? "" : text).getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the raw MAC bytes, which can serve as the key of a further call or go through
     * bytesToHex; errors reach the caller.
     */
    public static byte[] HmacSHA256(String data, byte[] key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes("UTF-8"));
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask turns the signed byte into 0 to 255, and %02x pads it to two digits: -1
            // gives "ff", and 5 gives "05".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
