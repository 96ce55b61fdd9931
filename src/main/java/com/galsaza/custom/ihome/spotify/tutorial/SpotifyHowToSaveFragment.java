/*
 * Tutorial screen about saving. Its button opens the seven-page long introduction, and its back
 * control finishes the whole activity instead of popping a fragment. Setup uses the same
 * build-once pattern and hook order as the other tutorial screens.
 */
package com.galsaza.custom.ihome.spotify.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class SpotifyHowToSaveFragment extends SpotifyTutorialBaseFragment {

    View rootView;
    Button tutorialButton;

    public SpotifyHowToSaveFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only on the first call, so the listeners are attached once to a single
        // view tree.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.frag_spotify_how_to_save, container, false);
            setTitle(rootView, WAApplication.instance.getString(R.string.source_spotify).toUpperCase());
            setBackIcon(rootView, R.drawable.global_back1_ihome);
            initViews();
            initListeners();
            loadData();
        }
        return rootView;
    }

    @Override
    public void initViews() {
        tutorialButton = (Button)rootView.findViewById(R.id.btn_tutorial);
        TextViewUtils.setText(tutorialButton, WAApplication.resources.getString(R.string.Spotify_Tutorial));

    }

    @Override
    public void initListeners() {
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a new long introduction in the vfrag container.
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new SpotifyIntroLongFragment(), true);
            }
        });

        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity closes the entire tutorial flow, not just this screen.
                getActivity().finish();
            }
        });
    }

    @Override
    public void loadData() {

    }
}
