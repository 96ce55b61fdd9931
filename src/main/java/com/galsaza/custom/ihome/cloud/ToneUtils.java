/*
 * Device-related helpers: checking a feature bit of the currently selected device, opening a music
 * app or its store page behind such a check, and mapping tone indexes and tone URLs to names and
 * keys.
 */
package com.galsaza.custom.ihome.cloud;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.flags.BitmaskUtils;
import com.galsaza.model.flags.FeatureFlags;

public class ToneUtils {
    /**
     * With no current device every feature counts as supported. An overrideBits of -1 means no
     * override, so supportBits becomes the third FeatureFlags value; any other value takes its
     * place.
     */
    public static boolean isFeatureSupported(int flag) {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) {
            return true;
        }
        int baseBits = device.status.supportBits;
        int extBits = device.status.extendedBits;
        int modelBits = device.status.featureBits;
        if (device.status.overrideBits == -1) {
            return BitmaskUtils.isSupportSet(new FeatureFlags(modelBits, extBits, baseBits), flag);
        }
        return BitmaskUtils.isSupportSet(new FeatureFlags(modelBits, extBits, device.status.overrideBits), flag);
    }

    public static void showFirmwareDownloadToast() {
        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(WAApplication.instance.getApplicationContext(), WAApplication.instance.getResources().getString(R.string.pls_download_firmware), 0).show();
    }

    public static void openSpotify(Activity activity) {
        // Flag 22 gates the launch. When the package has no launch intent, a VIEW intent opens its
        // store page instead. A null activity does nothing.
        if (isFeatureSupported(22)) {
            if (activity != null) {
                Intent LaunchIntent = WAApplication.instance.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.spotify.music");
                if (LaunchIntent == null) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.spotify.music"));
                    activity.startActivity(intent);
                    return;
                }
                activity.startActivity(LaunchIntent);
                return;
            }
            return;
        }
        showFirmwareDownloadToast();
    }

    /**
     * type must be 1, 2 or 3, where 1 and 3 read the same sleep array and 2 the wake array. A
     * negative index is treated as 0.
     */
    public static String getToneNameByIndex(int type, int index) {
        String[] array = null;
        switch (type) {
            case 1:
                array = WAApplication.instance.getResources().getStringArray(R.array.tones_sleep_array);
                break;
            case 2:
                array = WAApplication.instance.getResources().getStringArray(R.array.tones_wake_array);
                break;
            case 3:
                array = WAApplication.instance.getResources().getStringArray(R.array.tones_sleep_array);
                break;
        }
        if (index < 0) {
            index = 0;
        }
        return array[index];
    }

    public static String getToneFileKey(String url) {
        // Example: "tones/soft_rain.mp3" gives "soft_rain.mp3", then "ihometonesoft_rain", then
        // "ihometonesoft rain". The file name needs a dot, or the second substring throws.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String result = "ihometone" + fileName.substring(0, fileName.lastIndexOf("."));
        if (fileName.contains("_")) {
            result = result.replaceAll("_", " ");
        }
        return result;
    }
}
