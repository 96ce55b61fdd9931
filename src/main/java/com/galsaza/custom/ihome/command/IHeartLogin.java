/*
 * Opens the iHeartRadio screens for a device after asking the current device which iHeartRadio
 * account, if any, is logged in. login shows a wait indicator and requests the login info through
 * IHeartAccountManager. On reply it replaces the fragment in the vfrag container according to the
 * reply's message, using settingsItems to build the settings page rows. When an account is
 * present, its fields are saved in IHeartAccountStore under the player state's uuid before the
 * screen changes.
 */
package com.galsaza.custom.ihome.command;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.galsaza.api.iheart.IHeartAccountManager;
import com.galsaza.api.iheart.IHeartAccountStore;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.alarm.IHeartListFragment;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayerState;
import com.galsaza.model.iheart.ExplicitSetting;
import com.galsaza.model.iheart.SettingsItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.iheart.IHeartIndexFragment;
import com.galsaza.view.pagesmsccontent.iheart.IHeartSettingsFragment;

public class IHeartLogin {

    // The settings page's rows: each of its sections with its entries, titled as the page's
    // dispatch reads them (log out, account options with the explicit status, terms, privacy).
    private static List<SettingsItem> settingsItems(FragmentActivity activity, IHeartSettingsFragment fragment) {
        // The entry counter runs across all sections, so together the fragment's sections must
        // hold at most four entries. For sections of one and three entries the list becomes: a
        // header, the first title, a header, then the other three titles, six rows in all.
        int[] titles = {R.string.settings_content_001, R.string.settings_content_002, R.string.settings_content_003, R.string.settings_content_004};
        List<SettingsItem> items = new ArrayList<SettingsItem>();
        int entry = 0;
        for (int i = 0; i < fragment.sectionTitles.length; i++) {
            SettingsItem section = new SettingsItem();
            section.type = SettingsItem.TYPE_SECTION;
            section.title = fragment.sectionTitles[i];
            items.add(section);
            for (int j = 0; j < fragment.sectionItems[i].length; j++, entry++) {
                SettingsItem item = new SettingsItem();
                item.title = activity.getString(titles[entry]);
                item.hasStatus = titles[entry] == R.string.settings_content_002;
                items.add(item);
            }
        }
        return items;
    }

    /**
     * action must be non-null; only the exact string ACTION_OPEN_IHEART_AUDIO selects the audio
     * list, and any other value selects the settings path. The request goes to WAApplication's
     * current device, while the account is stored under the uuid of the given device's player
     * state.
     */
    public static void login(final FragmentActivity activity, final DeviceItem deviceItem, String action) {
        final PlayerState state = deviceItem.playerState;
        // Returning here, before the loading indicator is shown, leaves no indicator to hide.
        if (state == null) return;

        String message = activity.getString(R.string.pleasewait);
        WAApplication.instance.showLoading(activity, true, message);

        final boolean openAudio = action.equals("ACTION_OPEN_IHEART_AUDIO");
        IHeartAccountManager.getInstance().requestLoginInfo(WAApplication.instance.currentDevice, "iHeartRadio", new IHeartAccountManager.LoginCallback() {
            @Override
            public void onSuccess(final ExplicitSetting setting) {
                Log.i("IHEART_NEW", "\u4ece\u76d2\u5b50\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u6210\u529f\uff01\uff01\uff01");
                // runOnUiThread makes the indicator and fragment changes run on the UI thread,
                // whichever thread delivers the reply.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(activity, false, null);
                        // The message is matched exactly; a reply with any other message only
                        // hides the indicator and leaves the current screen in place.
                        if (setting.message.equals("Auto_Define")) {
                            Log.i("IHEART_NEW", "\u76d2\u5b50\u5df2\u7ecf\u6709iHeartRadio\u7528\u6237\u767b\u5f55\uff01\uff01\uff01" +
                                    "      msg: " + setting.message + "  customRadio: " + setting.customRadio +
                                    ", name: " + setting.name + ", sessionId: ***" + ", profileId: " + setting.profileId);

                            String uuid = state.getUuid();
                            // Only the four account fields are copied into a fresh setting before
                            // saving, so nothing else from the reply is stored.
                            ExplicitSetting explicitSetting = new ExplicitSetting();
                            explicitSetting.name = setting.name;
                            explicitSetting.sessionId = setting.sessionId;
                            explicitSetting.profileId = setting.profileId;
                            explicitSetting.customRadio = setting.customRadio;
                            IHeartAccountStore.getInstance().save(explicitSetting, uuid);

                            if (openAudio) {
                                IHeartListFragment fragment = new IHeartListFragment();
                                FragmentHelper.replaceFragment(activity, R.id.vfrag, fragment, false);
                            } else {
                                IHeartSettingsFragment fragment = new IHeartSettingsFragment();
                                // The rows are built from the fragment's section arrays, so the
                                // fragment is created first and passed to settingsItems.
                                fragment.setItems(settingsItems(activity, fragment));
                                FragmentHelper.replaceFragment(activity, R.id.vfrag, fragment, false);
                            }
                        } else if (setting.message.equals("not login")) {
                            Log.i("IHEART_NEW", "\u76d2\u5b50\u6ca1\u6709iHeartRadio\u7528\u6237\u767b\u5f55\uff01\uff01\uff01");

                            IHeartIndexFragment fragment = new IHeartIndexFragment();
                            fragment.setFromSettings(openAudio);
                            FragmentHelper.replaceFragment(activity, R.id.vfrag, fragment, false);
                        } else if (setting.message.equals("action timeout")) {
                            Log.i("IHEART_NEW", "\u7528\u6237\u767b\u5f55\u8d85\u65f6\uff01\uff01\uff01");

                            IHeartIndexFragment fragment = new IHeartIndexFragment();
                            fragment.setFromSettings(openAudio);
                            FragmentHelper.replaceFragment(activity, R.id.vfrag, fragment, false);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                Log.i("IHEART_NEW", "\u4ece\u76d2\u5b50\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25\uff01\uff01\uff01");
                // Failure hides the indicator and shows a toast, without changing the screen.
                WAApplication.instance.showLoading(activity, false, null);
                WAApplication.instance.showToast(activity, true, activity.getString(R.string.ihr_load_failed));
            }
        });
    }

}
