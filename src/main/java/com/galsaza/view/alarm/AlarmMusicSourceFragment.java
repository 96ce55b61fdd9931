/*
 * Shows the list of sound sources an alarm can play and routes a tap on a row to the screen for
 * that source. onCreateView builds the row list from a fixed preset entry followed by the sources
 * AlarmHelper reports, then wires the listeners. Some keys first check the selected device with
 * AlarmHelper.isCapable. Three keys run a loader that asks the selected device for the account
 * state, showing a loading indicator while it waits. The loader then opens
 * AlarmMusicSelectActivity with a "hasLogin" flag and the source type. Presets open
 * AlarmPresetFragment in the R.id.vfrag container instead of an activity.
 */
package com.galsaza.view.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import config.AppConfig;
import com.galsaza.api.douban.DoubanClient;
import com.galsaza.api.iheart.IHeartAccountManager;
import com.galsaza.api.iheart.IHeartAccountStore;
import com.galsaza.api.rhapsody.RhapsodyAccountStore;
import com.galsaza.musicapi.RhapsodyService;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.PlayerState;
import com.galsaza.model.iheart.ExplicitSetting;
import com.galsaza.model.rhapsody.UserInfo;
import com.galsaza.model.source.SourceInfo;
import com.galsaza.service.DeviceController;
import com.galsaza.alarm.AlarmHelper;
import com.galsaza.view.alarm.adapter.MusicSourceAdapter;
import com.galsaza.view.alarm.bean.AlarmSourceItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class AlarmMusicSourceFragment extends Fragment {
    private View rootView;
    private ListView listView;
    private Button backButton;
    private MusicSourceAdapter sourceAdapter;
    private String musicSourceName = "";
    private String musicSourceId = "";
    /**
     * Created when the fragment is constructed, so it posts to that thread's Looper; the loaders
     * use it for their delayed fallback that hides the loading indicator.
     */
    private Handler handler = new Handler();

    public AlarmMusicSourceFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so a second onCreateView reuses it instead of
        // inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarm_music_menu, container, false);
        } else {
            // A view can have only one parent, and Android throws when a view that still has one
            // is attached again, so the reused view is detached from its old container first.
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        // initViews must run first because bindListeners attaches to the views it looks up.
        initViews();
        bindListeners();
        initData();
        return rootView;
    }


    public void initViews() {
        backButton = (Button) rootView.findViewById(R.id.vback);
        listView = (ListView) rootView.findViewById(R.id.frg_ttmusic_listview);

        boolean showTunein = AppConfig.themeEnabled;
        // Rows come from buildMusicSourceList; the adapter gets this list once, so sources added
        // later do not appear until the view is built again.
        ArrayList<AlarmSourceItem> sourceList = buildMusicSourceList();
        sourceAdapter = new MusicSourceAdapter(getActivity(), sourceList);
        listView.setAdapter(sourceAdapter);

        rootView.findViewById(R.id.vheader).setBackgroundColor(getResources().getColor(R.color.bg_theme));
        rootView.findViewById(R.id.line_container).setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Returns the preset row at level 1, followed by one level-2 row per source that
     * AlarmHelper.createAlarmItem can turn into an item; with no sources the list holds only the
     * preset row.
     */
    private ArrayList<AlarmSourceItem> buildMusicSourceList() {
        ArrayList<AlarmSourceItem> musicSourceList = new ArrayList<>();
        AlarmSourceItem alarmSourceFavourites = new AlarmSourceItem();
        alarmSourceFavourites.setTitle(WAApplication.instance.getString(R.string.preset_content));
        alarmSourceFavourites.setKey("PresetSongs");
        alarmSourceFavourites.setLevel(1);
        musicSourceList.add(alarmSourceFavourites);

        List<SourceInfo> sourceList = AlarmHelper.getSources();
        for (int i = 0; i < sourceList.size(); i++) {
            AlarmSourceItem item = AlarmHelper.createAlarmItem(sourceList.get(i));
            // Sources for which createAlarmItem returns null get no row, so the row count can be
            // smaller than the source count.
            if (item == null) continue;
            item.setLevel(2);
            musicSourceList.add(item);
        }

        return musicSourceList;
    }

    public void initData() {

    }

    public void bindListeners() {
        // Returning true consumes every touch that reaches the root, so touches on empty areas do
        // not fall through to views beneath this fragment in the container.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        backButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack2(getActivity());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter holds the list from buildMusicSourceList, so position indexes that
                // list directly; keys are matched case-insensitively.
                AlarmSourceItem item = (AlarmSourceItem) sourceAdapter.getItem(position);
                String key = item.getKey();

                // A "MyFavouriteQueue" row does nothing on tap.
                if (!key.equalsIgnoreCase("MyFavouriteQueue")) {
                    if (key.equalsIgnoreCase("PresetSongs")) {
                        FragmentHelper.addFragment(getActivity(), R.id.vfrag, new AlarmPresetFragment(), true);
                    } else if (key.equalsIgnoreCase("TuneIn")) {
                        Intent intent = new Intent(getActivity(), AlarmMusicSelectActivity.class);
                        intent.putExtra("MusicSourceType", "TuneIn");
                        startActivity(intent);
                    } else if (key.equalsIgnoreCase("Douban")) {
                        // Gated keys check AlarmHelper.isCapable with a per-source number against
                        // the selected device. When the check fails, the user gets the firmware
                        // toast and nothing opens.
                        if (!AlarmHelper.isCapable(11, WAApplication.instance.selectedDevice)) {
                            showDownloadFirmwareToast();
                            return;
                        }
                        loadDoubanSource();
                    } else if (key.equalsIgnoreCase("iHeartRadio")) {
                        if (!AlarmHelper.isCapable(17, WAApplication.instance.selectedDevice)) {
                            showDownloadFirmwareToast();
                            return;
                        }
                        loadIHeartRadio();
                    } else if (key.equalsIgnoreCase("Ximalaya")) {
                        if (!AlarmHelper.isCapable(15, WAApplication.instance.selectedDevice)) {
                            showDownloadFirmwareToast();
                            return;
                        }
                        Intent intent = new Intent(getActivity(), AlarmMusicSelectActivity.class);
                        intent.putExtra("MusicSourceType", "Ximalaya");
                        startActivity(intent);
                    } else if (key.equalsIgnoreCase("Qingtingfm")) {
                        if (!AlarmHelper.isCapable(14, WAApplication.instance.selectedDevice)) {
                            showDownloadFirmwareToast();
                            return;
                        }
                        Intent intent = new Intent(getActivity(), AlarmMusicSelectActivity.class);
                        intent.putExtra("MusicSourceType", "Qingtingfm");
                        startActivity(intent);
                    } else if (key.equalsIgnoreCase("Rhapsody")) {
                        if (!AlarmHelper.isCapable(23, WAApplication.instance.selectedDevice)) {
                            showDownloadFirmwareToast();
                            return;
                        }
                        loadRhapsodySource();
                    } else if (key.equalsIgnoreCase("Tidal")) {
                        Intent intent = new Intent(getActivity(), AlarmMusicSelectActivity.class);
                        intent.putExtra("MusicSourceType", "Tidal");
                        startActivity(intent);
                    } else if (key.equalsIgnoreCase(org.teleal.cling.support.b.a.e.a_2.b)) {
                        // nothing to open for this source
                    }
                }
            }
        });
    }

    /**
     * Uses the application context, so the toast still shows if the fragment is no longer
     * attached.
     */
    public void showDownloadFirmwareToast() {
        Toast.makeText(WAApplication.instance.getApplicationContext(), WAApplication.instance.getResources().getString(R.string.pls_download_firmware), Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the loading indicator from both callbacks. On success it always opens the select
     * screen, whatever message the device returned.
     */
    private void loadIHeartRadio() {
        final PlayerState playerState = WAApplication.instance.selectedDevice.playerState;
        // Without player state there is no uuid to store the account under, so the tap is ignored
        // silently.
        if (playerState == null) return;

        String message = WAApplication.instance.getString(R.string.pleasewait);
        WAApplication.instance.showLoading(getActivity(), true, message);
        // Fallback that hides the loading indicator 20000 ms later even if neither callback has
        // run; it is not cancelled when a callback arrives first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);

        IHeartAccountManager.getInstance().requestLoginInfo(WAApplication.instance.selectedDevice, "iHeartRadio", new IHeartAccountManager.LoginCallback() {
            @Override
            public void onSuccess(final ExplicitSetting setting) {
                Log.i("IHEART_NEW", "从盒子获取用户信息成功！！！");
                WAApplication.instance.showLoading(getActivity(), false, null);

                boolean hasLogin = false;

                // Only the "Auto_Define" message counts as logged in. "not login", "action
                // timeout" and any other message leave hasLogin false and only differ in what is
                // logged.
                if (setting.message.equals("Auto_Define")) {
                    Log.i("IHEART_NEW", "盒子已经有iHeartRadio用户登录！！！      msg: " + setting.message + "  customRadio: " + setting.customRadio + ", name: " + setting.name + ", profileId: " + setting.profileId);
                    String uuid = playerState.getUuid();

                    // A fresh setting holding just the name, session, profile and custom-radio
                    // fields is saved under the player's uuid, so the select screen can read the
                    // account from IHeartAccountStore.
                    ExplicitSetting customSetting = new ExplicitSetting();
                    customSetting.name = setting.name;
                    customSetting.sessionId = setting.sessionId;
                    customSetting.profileId = setting.profileId;
                    customSetting.customRadio = setting.customRadio;

                    IHeartAccountStore.getInstance().save(customSetting, uuid);
                    hasLogin = true;
                } else if (setting.message.equals("not login")) {
                    Log.i("IHEART_NEW", "盒子没有iHeartRadio用户登录！！！");
                } else if (setting.message.equals("action timeout")) {
                    Log.i("IHEART_NEW", "用户登录超时！！！");
                }

                // The callback can arrive after the fragment has left its activity; starting an
                // activity then would fail, so it stops here.
                if (getActivity() == null) return;
                Intent in = new Intent(getActivity(), AlarmMusicSelectActivity.class);
                Intent intent = in.putExtra("MusicSourceType", "iHeartRadio")
                        .putExtra("hasLogin", hasLogin);
                startActivity(intent);
            }

            @Override
            public void onFailure(Throwable error) {
                Log.i("IHEART_NEW", "从盒子获取用户信息失败！！！");
                WAApplication.instance.showLoading(getActivity(), false, null);
                // On failure the select screen is not opened; the user stays on this list and sees
                // the load-failed toast.
                WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getString(R.string.ihr_load_failed));
            }
        });
    }

    /**
     * Follows the same steps as the loader above, but asks RhapsodyService by the device uuid and
     * reads the login state from the status field.
     */
    private void loadRhapsodySource() {
        String message = getActivity().getString(R.string.loading);
        WAApplication.instance.showLoading(getActivity(), true, message);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);

        RhapsodyService.getInstance().fetchUserInfo(WAApplication.instance.selectedDevice.uuid, "Rhapsody", new RhapsodyService.UserInfoCallback() {
            @Override
            public void onResult(final UserInfo userInfo) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                boolean hasLogin = false;
                // Only "Auto_Define" marks the user as logged in and saves the returned user info
                // under the device uuid; every other status opens the screen with hasLogin false.
                if (userInfo.status.equals("Auto_Define")) {
                    hasLogin = true;
                    RhapsodyAccountStore.getInstance().save(userInfo, WAApplication.instance.selectedDevice.uuid);
                } else if (userInfo.status.equals("action timeout")) {

                } else if (userInfo.status.equals("not login")) {

                }
                if (getActivity() == null) return;
                Intent in = new Intent(getActivity(), AlarmMusicSelectActivity.class);
                Intent intent = in.putExtra("MusicSourceType", "Rhapsody")
                        .putExtra("hasLogin", hasLogin);
                startActivity(intent);
            }

            @Override
            public void onError(Throwable error) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                // Errors show the shared load-failed text and do not open the select screen.
                WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getString(R.string.ihr_load_failed));
            }
        });
    }

    /**
     * Unlike the other two loaders, an error here still opens the select screen, with hasLogin
     * false.
     */
    private void loadDoubanSource() {
        String msg = getActivity().getString(R.string.pleasewait);
        WAApplication.instance.showLoading(getActivity(), true, msg);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);

        new DoubanClient().fetchAccount(WAApplication.instance.selectedDevice, new DeviceController.AccountCallback() {
            @Override
            public void onResult(org.teleal.cling.support.b.a.b.g.b_2 account) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                boolean hasLogin = false;
                if (getActivity() == null) return;
                Intent in = new Intent(getActivity(), AlarmMusicSelectActivity.class);
                // Only when the account reports logged in are its fields added as extras for the
                // select screen; otherwise the intent carries just the source type and hasLogin
                // false.
                if (account.a()) {
                    hasLogin = true;
                    in.putExtra("MarkSearch", account.e);
                    in.putExtra("Name", account.j);
                    in.putExtra("Icon", account.E);
                    in.putExtra("Login_username", account.a);
                    in.putExtra("Login_password", account.b);
                }
                Intent intent = in.putExtra("MusicSourceType", "Douban")
                        .putExtra("hasLogin", hasLogin);
                startActivity(intent);
            }

            @Override
            public void onError(Throwable error) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (getActivity() == null) return;
                Intent intent = new Intent(getActivity(), AlarmMusicSelectActivity.class)
                        .putExtra("MusicSourceType", "Douban")
                        .putExtra("hasLogin", false);
                startActivity(intent);
            }
        });
    }

}
