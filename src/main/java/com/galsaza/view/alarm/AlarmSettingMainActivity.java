package com.galsaza.view.alarm;

import android.support.v4.app.FragmentActivity;

import com.galsaza.model.b.ConfigEntry;
import com.galsaza.view.alarm.bean.AlarmRateSettings;

/**
 * Host of the older alarm pages (AlarmMusicSourceFragment, AlarmPresetFragment, AlarmRateFragment
 * in its R.id.vfrag): it keeps the alarm's repeat days and the source they chose. The pages only
 * cast their activity to it; nothing in the program opens it, so it is not in the manifest.
 */
public class AlarmSettingMainActivity extends FragmentActivity {
    private AlarmRateSettings rateSettings = new AlarmRateSettings();
    private ConfigEntry configEntry;

    public AlarmRateSettings getRateSettings() {
        return rateSettings;
    }

    public void setConfigEntry(ConfigEntry entry) {
        configEntry = entry;
    }
}
