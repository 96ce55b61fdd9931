/*
 * Stores network passwords in the "wifipwd" preferences file, keyed by network name. The same file
 * also holds a remembered network name under the key "wifiname". Writes use commit, which blocks
 * until the change is saved.
 */
package com.galsaza.storage2;

import android.content.Context;
import android.content.SharedPreferences;

public class WifiPasswordStore {

    private SharedPreferences prefs;

    public WifiPasswordStore(Context context) {
        prefs = context.getSharedPreferences("wifipwd", 0);
    }

    public void savePassword(String name, String pwd) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, pwd);
        editor.commit();
    }

    public String getPassword(String name) {
        // Returns null when nothing is stored for that name.
        return prefs.getString(name, null);
    }

    public String getWifiName(Context context) {
        SharedPreferences spf = context.getSharedPreferences("wifipwd", Context.MODE_PRIVATE);
        // Returns an empty string when no name was saved.
        return spf.getString("wifiname", "");
    }

    public void saveWifiName(Context context, String wifiName) {
        context.getSharedPreferences("wifipwd", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("wifiname", wifiName);
        editor.commit();
    }
}
