/*
 * Static helpers for alarm setup that read shared application state through
 * WAApplication.instance: the user's saved sources from the app config, a device's capability
 * bits, and the mapping from a source to a display item. Both getSources and createAlarmItem
 * return null for "nothing to show", so callers must check for null rather than expect an empty
 * list or a default item.
 */
package com.galsaza.alarm;

import android.content.res.Resources;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.flags.BitmaskUtils;
import com.galsaza.model.flags.FeatureFlags;
import com.galsaza.model.source.SourceInfo;
import com.galsaza.view.alarm.bean.AlarmSourceItem;

import java.util.List;

public class AlarmHelper {
    public static List<SourceInfo> getSources() {
        List<SourceInfo> sourceInfos = WAApplication.instance.appConfig.loadUserSources();
        // An empty list is turned into null, so callers get one signal whether the config returned
        // nothing or returned no sources.
        if (sourceInfos == null || sourceInfos.size() == 0)
            return null;
        else return sourceInfos;
    }

    public static boolean isCapable(int cap, DeviceItem deviceItem) {
        // With no device to check, every capability is reported as supported.
        if (deviceItem == null)
            return true;

        int alarmCap = deviceItem.status.supportBits;
        int alarmExtendCap = deviceItem.status.extendedBits;
        int alarmFeatureExtBits = deviceItem.status.featureBits;
        boolean exsitFeature;
        FeatureFlags flags;
        // An override value other than -1 replaces the base capability bits
        if (deviceItem.status.overrideBits != -1) {
            // For example, with overrideBits 0 the device's supportBits are left out of the test
            // entirely, even where they would have the requested bit set.
            flags = new FeatureFlags(alarmFeatureExtBits, alarmExtendCap, deviceItem.status.overrideBits);
            exsitFeature = BitmaskUtils.isSupportSet(flags, cap);
            if (exsitFeature)
                return true;
            else return false;
        }
        // Same test as the override branch, with supportBits as the base bits.
        flags = new FeatureFlags(alarmFeatureExtBits, alarmExtendCap, alarmCap);
        exsitFeature = BitmaskUtils.isSupportSet(flags,cap);
        if (exsitFeature)
            return true;
        else return false;
    }

    public static AlarmSourceItem createAlarmItem(SourceInfo si) {
        if (si == null)
            return null;
        Resources res = WAApplication.instance.getResources();
        AlarmSourceItem item = null ;
        // Each recognised id gets a fixed internal name and a localized title from string
        // resources; any other id leaves item null, and null is returned.
        if (si.id == 16) {
            item = new AlarmSourceItem();
            item.setName("TuneIn");
            item.setTitle(res.getString(R.string.title_tune));
        } else if (si.id == 11) {
            item = new AlarmSourceItem();
            item.setName("Douban");
            item.setTitle(res.getString(R.string.title_douban));
        } else if (si.id == 15) {
            item = new AlarmSourceItem();
            item.setName("Ximalaya");
            item.setTitle(res.getString(R.string.title_ximalaya));
        } else if (si.id == 17) {
            item = new AlarmSourceItem();
            item.setName("iHeartRadio");
            item.setTitle(res.getString(R.string.title_iheart));
        } else if (si.id == 14) {
            item = new AlarmSourceItem();
            item.setName("Qingtingfm");
            item.setTitle(res.getString(R.string.audioplayer_sourcemanage_001));
        } else if (si.id == 18) {
            item = new AlarmSourceItem();
            item.setName("Tidal");
            item.setTitle(res.getString(R.string.sourcemanage_tidal_001));
        } else if (si.id == 23) {
            item = new AlarmSourceItem();
            item.setName("Rhapsody");
            item.setTitle(res.getString(R.string.Napster));
        }
        return item;
    }
}
