/*
 * Tutorial screen that explains playback, with the premium-account note shown in rich text and a
 * button that opens the three-page short introduction. The view is built once, and the base class
 * hooks run in the order initViews, initListeners, loadData. Listeners need the button that
 * initViews looks up.
 */
package com.galsaza.custom.ihome.spotify.tutorial;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class SpotifyHowToPlayFragment extends SpotifyTutorialBaseFragment {

    View rootView;
    TextView hintText;
    Button tutorialButton;

    public SpotifyHowToPlayFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only while rootView is null keeps one view tree for the fragment's lifetime,
        // so the hooks below run just once.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.frag_spotify_how_to_play, container, false);

            setTitle(rootView, WAApplication.instance.getString(R.string.source_spotify).toUpperCase());

            initViews();
            initListeners();
            loadData();
        }
        return rootView;
    }

    @Override
    public void initViews() {
        hintText = (TextView)rootView.findViewById(R.id.tv_hint1);
        tutorialButton = (Button)rootView.findViewById(R.id.btn_tutorial);
        TextViewUtils.setText(tutorialButton, WAApplication.resources.getString(R.string.Spotify_Tutorial));

        String noteHint = WAApplication.resources.getString(R.string.Note_);
        String info = WAApplication.resources.getString(R.string.Note_Premium_account_required);
        // Every occurrence of the note label is wrapped in bold tags, so Html.fromHtml renders
        // only that prefix in bold and the rest of the sentence as plain text.
        info = info.replaceAll(noteHint, "<b>" + noteHint + "</b>");
        hintText.setText(Html.fromHtml(info));
    }

    @Override
    public void initListeners() {
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the content of the vfrag container for a new short introduction on each
                // tap.
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new SpotifyIntroShortFragment(), true);
            }
        });
    }

    @Override
    public void loadData() {

    }
}
