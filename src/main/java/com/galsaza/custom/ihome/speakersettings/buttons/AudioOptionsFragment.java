/*
 * Offers the choices that can be assigned to one smart button: a Spotify preset, an iHeart source,
 * or the track forward and reverse controls. The button being edited is held in the static
 * currentButton, set through setSmartButton before the fragment is shown. Spotify and iHeart open
 * further pages. The track controls rewrite the button in place, post it on the EventBus for
 * SmartButtonFragment's onSmartButtonChanged, and pop back. The first view creation also fills
 * PresetStore with presets when it holds none, which the Spotify choice depends on.
 */
package com.galsaza.custom.ihome.speakersettings.buttons;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.IHOMESourceActivity;
import com.galsaza.custom.ihome.activity.IHOMESpotifyActivity;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.model.gesture.GestureConfig;
import com.galsaza.service.PlaylistCallbacks;
import com.galsaza.utils.playlist.PlaylistLoader;
import com.galsaza.utils.preset.PresetStore;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.teleal.cling.support.b.a.c.b_2;

public class AudioOptionsFragment extends BaseFragment {

    /**
     * Static, so the button survives a new instance of this fragment and is shared by all of them.
     * It is null until setSmartButton is called, and while null the track choices do nothing.
     */
    public static GestureConfig currentButton;

    private View rootView;
    private TextView tvSetPlaylist;
    private TextView tvSetTrackControl;
    private TextView tvSpotify;
    private TextView tvIheart;
    private TextView tvNext;
    private TextView tvPre;

    public void setSmartButton(GestureConfig button) {
        currentButton = button;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_speaker_audio_options, null);
            initViews();
            bindListeners();
            setHeadLineVisible(rootView, true);
            setTitle(rootView, WAApplication.resources.getString(R.string.ihome_device_info_024));
            setBackIcon(rootView, R.drawable.global_back1_ihome);

            // Runs once, with the first view, since it sits inside the rootView check.
            loadPlaylists();
        }

        return rootView;
    }

    /**
     * Presets are fetched only when the store is null or empty. The loading indicator is hidden on
     * both outcomes, and a success stores the list even if it is empty.
     */
    private void loadPlaylists() {
        List<b_2> presets = PresetStore.getInstance().getPresets();
        if (presets == null || presets.size() == 0) {
            WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.pleasewait));
            PlaylistLoader.loadPresets(new PlaylistCallbacks.PlaylistCallback() {
                @Override
                public void onSuccess(List<b_2> items) {
                    PresetStore.getInstance().setPresets(items);
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }

                @Override
                public void onFailure(Throwable err) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    }

    private void initViews() {
        tvSetPlaylist = (TextView) rootView.findViewById(R.id.tv_playlist);
        tvSetTrackControl = (TextView) rootView.findViewById(R.id.tv_track_control);
        tvSpotify = (TextView) rootView.findViewById(R.id.tv_spotify);
        tvIheart = (TextView) rootView.findViewById(R.id.tv_iheart);
        tvNext = (TextView) rootView.findViewById(R.id.tv_track_foward);
        tvPre = (TextView) rootView.findViewById(R.id.tv_track_reverse);

        TextViewUtils.setText(tvSetPlaylist, WAApplication.resources.getString(R.string.settings_assign_a_playlist));
        TextViewUtils.setText(tvSetTrackControl, WAApplication.resources.getString(R.string.settings_assign_a_track_control));
        tvSpotify.setText(WAApplication.resources.getString(R.string.source_spotify));
    }

    private void bindListeners() {
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        tvSpotify.setOnClickListener(clickListener);
        tvIheart.setOnClickListener(clickListener);
        tvNext.setOnClickListener(clickListener);
        tvPre.setOnClickListener(clickListener);
    }

    /**
     * Created as a field initializer, so it exists before bindListeners attaches it to the four
     * views.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == tvSpotify) {
                List<b_2> spotifyList = PresetStore.getInstance().getPresets();
                // If presets are still loading, or none has source SPOTIFY, the how-to page opens
                // instead.
                if (hasSpotifySource(spotifyList)) {
                    SpotifyPresetFragment fragment = new SpotifyPresetFragment();
                    // The full preset list is handed over, not only its Spotify entries.
                    fragment.setPlaylists(spotifyList);
                    fragment.setPresetInfo(currentButton);
                    FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                } else {
                    Intent intent = new Intent(getActivity(), IHOMESpotifyActivity.class);
                    intent.putExtra("param", "ACTION_SPOTIFY_HOW_TO_SAVE");
                    getActivity().startActivity(intent);
                }
            } else if (v == tvIheart) {
                Intent intent = new Intent(getActivity(), IHOMESourceActivity.class);
                intent.putExtra("param", "ACTION_OPEN_IHEART_AUDIO");
                getActivity().startActivity(intent);
            } else if (v == tvNext) {
                if (currentButton == null) return;
                // cmdValue selects the action; the param, description and label are replaced so
                // nothing from an earlier assignment remains.
                currentButton.cmdValue = "cmd_next";
                currentButton.cmdParam = "";
                currentButton.description = "";
                currentButton.commandLabel = WAApplication.resources.getString(R.string.settins_track_foward);
                // The post comes before the pop, so the edited button reaches the subscriber
                // before this page leaves the stack.
                EventBus.getDefault().post(currentButton);
                FragmentHelper.popBackStack2(getActivity());
            } else if (v == tvPre) {
                if (currentButton == null) return;
                currentButton.cmdValue = "cmd_prev";
                currentButton.cmdParam = "";
                currentButton.description = "";
                currentButton.commandLabel = WAApplication.resources.getString(R.string.settins_track_reverse);
                EventBus.getDefault().post(currentButton);
                FragmentHelper.popBackStack2(getActivity());
            }
        }
    };

    /**
     * Scans in order and stops at the first item whose e_3 equals "SPOTIFY"; a null or empty list
     * gives false.
     */
    private boolean hasSpotifySource(List<b_2> items) {
        if (items == null) return false;
        for (int i = 0; i < items.size(); ++i) {
            b_2 item = items.get(i);
            if (item.e_3.equals("SPOTIFY")) {
                return true;
            }
        }
        return false;
    }
}
