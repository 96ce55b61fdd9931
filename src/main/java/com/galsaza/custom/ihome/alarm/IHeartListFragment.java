/*
 * Lists radio stations from either a recent list or a favorites list and lets the user assign one
 * to the button command held in the buttons-screen AudioOptionsFragment.currentButton. Each resume
 * fetches the recent list; the radio group switches to favorites, which are fetched once and then
 * cached. Results first get names from a local cache, then per-station asynchronous lookups patch
 * the remaining names and re-render the list. currentMode decides which list these late callbacks
 * may update. Picking a row loads it onto the device through PlaylistLoader. The index it reports
 * is written into the shared command object, which is posted on EventBus before the fragment
 * closes.
 */
package com.galsaza.custom.ihome.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.config.flags.IHeartRadioApi;
import com.galsaza.custom.ihome.adapter.PresetAdapter;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.gesture.GestureConfig;
import com.galsaza.model.iheart.station.ArtistItem;
import com.galsaza.model.iheart.station.LoginItem;
import com.galsaza.model.iheart.station.StationItem;
import com.galsaza.service.PlaylistCallbacks.DlnaCallback;
import com.galsaza.utils.playlist.PlaylistLoader;
import com.galsaza.utils.preset.PresetStore;
import com.galsaza.custom.ihome.cloud.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.teleal.cling.support.b.a.c.b_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IHeartListFragment extends BaseFragment {
    private View rootView;
    private Button presetButton;
    private ListView listView;
    private RadioGroup sourceGroup;
    private PresetAdapter adapter;
    private DeviceItem device;
    /**
     * Holds modeRecent (0) or modeFavorites (1). It starts as recent, matching the fetch made in
     * onResume. updateRecentList and updateFavoritesList drop results that arrive for the other
     * mode.
     */
    private int currentMode = 0;
    private int modeRecent = 0;
    private int modeFavorites = 1;
    private List<AlbumInfo> favorites;
    private List<AlbumInfo> recents;
    /**
     * Refers to the shared static command object, not a copy. savePreset changes that same object
     * before posting it.
     */
    private GestureConfig presetCommand;
    /**
     * -1 means no slot index has been reported yet. onIndexed replaces it with a 0-based slot.
     */
    private int presetIndex = -1;

    @Override

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only on first creation. Later calls return the same root with its existing
        // listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_audio_list_iheart, null);
            initViews();
            bindListeners();
            setBackIcon(rootView, R.drawable.global_back1_ihome);
            setTitle(rootView, WAApplication.instance.getString(R.string.source_iheart).toUpperCase());
        }
        return rootView;
    }

    private void initViews() {
        presetButton = rootView.findViewById(R.id.btn_ezlink_pre);
        sourceGroup = rootView.findViewById(R.id.radio_group);
        listView = rootView.findViewById(R.id.list_view);
        adapter = new PresetAdapter(getActivity());
        listView.setAdapter(adapter);
        device = WAApplication.instance.selectedDevice;
        // Without a device no selection listener is installed, so tapping rows does nothing.
        if (device == null) return;
        applyCurrentPreset();

        adapter.setOnPresetSelectedListener(item -> {
            if (adapter == null || device == null) return;

            WAApplication.instance.showLoading(getActivity(), true,
                    WAApplication.instance.getString(R.string.pleasewait));

            // Saving needs onIndexed to have run before onSuccess. If onSuccess comes first, only
            // the success toast is shown and the screen stays open.
            PlaylistLoader.loadPlaylist(item, device.uuid, new DlnaCallback() {
                @Override
                public void onSuccess(Map stringStringMap) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true,
                            WAApplication.instance.getString(R.string.ihome_set_success));
                    // presetIndex starts at -1 and is set by the IndexCallback below, counting
                    // slots from 0.
                    if (presetIndex >= 0) {
                        savePreset(item, presetIndex);
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true,
                            WAApplication.instance.getString(R.string.faiied));
                }
            }, new PlaylistLoader.IndexCallback() {
                @Override
                public void onIndexed(int index, List<b_2> items) {
                    presetIndex = index;
                    // Replaces the stored preset list. applyCurrentPreset reads this list the next
                    // time the views are built.
                    PresetStore.getInstance().setPresets(items);
                }
            });
        });
    }

    private void applyCurrentPreset() {
        if (adapter == null) {
            return;
        }

        presetCommand = com.galsaza.custom.ihome.speakersettings.buttons.AudioOptionsFragment.currentButton;
        // Highlighting only applies when the command already targets a preset. cmdValue must be
        // non-null for the equals call.
        if (presetCommand != null && presetCommand.cmdValue.equals("cmd_preset")) {
            List<b_2> items = PresetStore.getInstance().getPresets();
            // presetIndex on the command is 1-based. For example, 3 selects list element 2, whose
            // a field is passed to setSelectedName. Out-of-range or null entries leave nothing
            // highlighted.
            int index = presetCommand.presetIndex - 1;
            if (items != null && index >= 0 && index < items.size() && items.get(index) != null) {
                String presetName = items.get(index).a;
                adapter.setSelectedName(presetName);
            }
        }
    }

    private void bindListeners() {
        presetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        sourceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (device == null) return;
                if (checkedId == R.id.rb_favorites) {
                    currentMode = modeFavorites;
                    // A non-empty cached list is shown without another request. Only an empty or
                    // missing list triggers a fetch.
                    if (favorites != null && favorites.size() > 0) {
                        showItems(favorites);
                    } else {
                        // Both load callbacks are created lazily and reused for every later
                        // request.
                        if (favoritesCallback == null) {
                            favoritesCallback = new FavoritesLoadCallback();
                        }
                        IHeartRadioApi.getFavoriteStations(device.uuid, 999, 0, true, favoritesCallback);
                    }
                } else if (checkedId == R.id.rb_recent) {
                    currentMode = modeRecent;
                    if (recents != null && recents.size() > 0) {
                        showItems(recents);
                    } else {
                        if (recentCallback == null) {
                            recentCallback = new RecentLoadCallback();
                        }
                        IHeartRadioApi.getRecentStations(device.uuid, true, recentCallback);
                    }
                }
            }
        });
    }

    private void savePreset(AlbumInfo item, int index) {
        if (presetCommand == null) {
            return;
        }
        presetCommand.cmdValue = "cmd_preset";
        // Converts the 0-based slot to the 1-based number applyCurrentPreset expects. For example,
        // an index of 0 stores presetIndex 1 and cmdParam "1".
        presetCommand.presetIndex = index + 1;
        presetCommand.cmdParam = presetCommand.presetIndex + "";
        presetCommand.description = WAApplication.resources.getString(R.string.source_iheart);
        presetCommand.commandLabel = item.title;
        // Listeners receive the same shared object that currentButton refers to, and the screen
        // closes right after.
        EventBus.getDefault().post(presetCommand);
        goBack();
    }

    @Override

    public void onResume() {
        super.onResume();
        // This refetch runs on every resume, even in favorites mode. The result then only
        // dismisses the loading indicator, because updateRecentList ignores it outside recent
        // mode.
        if (device == null) return;
        WAApplication.instance.showLoading(getActivity(), true,
                WAApplication.instance.getString(R.string.pleasewait));

        if (recentCallback == null) {
            recentCallback = new RecentLoadCallback();
        }
        IHeartRadioApi.getRecentStations(device.uuid, true, recentCallback);
    }

    RecentLoadCallback recentCallback = null;

    // Live radio ("LR") entries may come without a name; fill it in by station id.
    private List<ArtistItem> resolveStationNames(List<ArtistItem> artistList) {
        // Names are filled in place and the same list is returned. Non-null entries are assumed to
        // have a non-null type.
        if (artistList == null || artistList.size() == 0) {
            return artistList;
        }

        for (int i = 0; i < artistList.size(); i++) {
            ArtistItem artistItem = artistList.get(i);
            if (artistItem == null || !artistItem.type.contains("LR")) {
                continue;
            }

            if (StringUtils.isBlank(artistItem.name)) {
                String cachedName = IHeartRadioApi.getCachedLiveStationName(artistItem.id);
                if (cachedName != null && cachedName.length() > 0) {
                    artistItem.name = cachedName;
                }
            }
            artistList.set(i, artistItem);
        }

        return artistList;
    }

    /**
     * Sends one asynchronous lookup for each live-radio entry whose name is still blank. Each
     * answer triggers a full re-render. For example, two such entries cause two lookups and up to
     * two redraws.
     */
    private void loadStationNames(List<ArtistItem> artistList) {
        if (artistList == null || artistList.size() == 0) {
            return;
        }

        for (int i = 0; i < artistList.size(); i++) {
            ArtistItem artistItem = artistList.get(i);
            if (artistItem == null || !artistItem.type.contains("LR")) {
                continue;
            }

            if (StringUtils.isBlank(artistItem.name)) {
                IHeartRadioApi.getLiveStation(artistItem.id, false, new IHeartRadioApi.StringResultCallback<Map<String, String>>() {
                    @Override
                    public void onResult(String stationId, Map<String, String> liveStation,
                                         boolean fromCache) {
                        applyStationName(artistList, stationId, liveStation);
                    }

                    @Override
                    public void onError(Throwable t, String stationId) {

                    }
                });
            }
        }
    }

    private void applyStationName(List<ArtistItem> artistList, String stationId, Map<String, String> liveStation) {
        if (artistList == null || artistList.size() == 0
                || liveStation == null || liveStation.size() == 0) {
            return;
        }

        for (int i = 0; i < artistList.size(); i++) {
            ArtistItem artistItem = artistList.get(i);
            if (!artistItem.type.contains("LR")) {
                continue;
            }

            // Only entries matching the returned station id are changed. The name comes from the
            // map's "name" key and becomes null if that key is absent.
            if (artistItem.id.equals(stationId)) {
                artistItem.name = liveStation.get("name");
                artistList.set(i, artistItem);
            }
        }
        // The whole list is re-rendered after each lookup, not just the changed entry.
        updateRecentList(artistList);
    }

    private void updateRecentList(List<ArtistItem> artistList1) {
        if (currentMode != modeRecent) {
            return;
        }

        // A null or empty result keeps the previously shown recent list on screen.
        if (artistList1 == null || artistList1.size() == 0) {
            return;
        }

        if (recents != null) {
            recents.clear();
        } else {
            recents = new ArrayList<>();
        }

        for (ArtistItem artistItem : artistList1) {
            // Recent entries are converted with the device uuid; favorites are converted without
            // it.
            recents.add(StationItem.fromArtistItem(artistItem, device.uuid));
        }

        showItems(recents);
    }

    FavoritesLoadCallback favoritesCallback = null;

    private void updateFavoritesList(List<LoginItem> loginList) {
        if (currentMode != modeFavorites) {
            return;
        }

        if (loginList == null || loginList.size() == 0) {
            return;
        }

        if (favorites != null) {
            favorites.clear();
        } else {
            favorites = new ArrayList<>();
        }

        for (LoginItem loginItem : loginList) {
            favorites.add(StationItem.fromLoginItem(loginItem));
        }

        // The cached favorites list is refilled in place and then shown.
        showItems(favorites);
    }

    private List<LoginItem> resolveFavoriteNames(List<LoginItem> loginItems) {
        if (loginItems == null || loginItems.size() == 0) {
            return loginItems;
        }

        for (int i = 0; i < loginItems.size(); i++) {
            LoginItem loginItem = loginItems.get(i);
            if (loginItem == null || !loginItem.type.contains("LR")) {
                continue;
            }

            if (StringUtils.isBlank(loginItem.name)) {
                String cachedName = IHeartRadioApi.getCachedLiveStationName(loginItem.id);
                if (cachedName != null && cachedName.length() > 0) {
                    loginItem.name = cachedName;
                }
            }

            loginItems.set(i, loginItem);
        }

        return loginItems;
    }

    private void loadFavoriteNames(List<LoginItem> loginItems) {
        if (loginItems == null || loginItems.size() == 0) {
            return;
        }

        for (int i = 0; i < loginItems.size(); i++) {
            LoginItem loginItem = loginItems.get(i);
            if (loginItem == null || !loginItem.type.contains("LR")) {
                continue;
            }

            // Unlike recents, a blank altName also triggers a lookup, but applyFavoriteName only
            // fills in name.
            if (StringUtils.isBlank(loginItem.name) || StringUtils.isBlank(loginItem.altName)) {
                IHeartRadioApi.getLiveStation(loginItem.id, false, new IHeartRadioApi.StringResultCallback<Map<String, String>>() {
                    @Override
                    public void onResult(String stationId, Map<String, String> liveStation,
                                         boolean fromCache) {
                        applyFavoriteName(loginItems, stationId, liveStation);
                    }

                    @Override
                    public void onError(Throwable t, String stationId) {

                    }
                });
            }
        }
    }

    private void applyFavoriteName(List<LoginItem> loginItems, String stationId, Map<String, String> liveStation) {
        if (loginItems == null || loginItems.size() == 0
                || liveStation == null || liveStation.size() == 0) {
            return;
        }

        for (int i = 0; i < loginItems.size(); i++) {
            LoginItem loginItem = loginItems.get(i);
            if (!loginItem.type.contains("LR")) {
                continue;
            }

            if (loginItem.id.equals(stationId)) {
                loginItem.name = liveStation.get("name");
                loginItems.set(i, loginItem);
            }
        }

        updateFavoritesList(loginItems);
    }

    /**
     * Calls made before initViews has created the adapter are ignored.
     */
    private void showItems(List<AlbumInfo> items) {
        if (adapter == null) {
            return;
        }
        adapter.setPresets(items);
    }

    /**
     * The list is shown at once with whatever names the cache supplied. When the second argument
     * is false, lookups for the missing names are also started and re-render the list as they
     * return.
     */
    class RecentLoadCallback implements IHeartRadioApi.ListCallback<ArtistItem> {
        @Override
        public void onResult(List<ArtistItem> artistItems, boolean stationResult) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            List<ArtistItem> processed = resolveStationNames(artistItems);
            if (!stationResult) {
                loadStationNames(processed);
            }
            updateRecentList(processed);
        }

        @Override
        public void onError(Throwable t) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            String msg = WAApplication.instance.getString(R.string.ihr_load_failed);
            WAApplication.instance.showToast(getActivity(), true, msg);
        }
    }

    /**
     * Mirrors RecentLoadCallback for the favorites list, using the LoginItem conversion path.
     */
    class FavoritesLoadCallback implements IHeartRadioApi.ListCallback<LoginItem> {
        @Override
        public void onResult(List<LoginItem> loginItems, boolean stationResult) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            List<LoginItem> processed = resolveFavoriteNames(loginItems);
            if (!stationResult) {
                loadFavoriteNames(processed);
            }
            updateFavoritesList(processed);
        }

        @Override
        public void onError(Throwable t) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            String msg = WAApplication.instance.getString(R.string.ihr_load_failed);
            WAApplication.instance.showToast(getActivity(), true, msg);
        }
    }
}
