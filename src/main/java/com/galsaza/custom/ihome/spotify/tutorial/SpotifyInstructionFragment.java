/*
 * Landing screen of the Spotify tutorial. Its wording changes depending on whether the current
 * device holds an Alexa token. It offers to open or get the Spotify app, a help dialog for linking
 * Alexa, and a web page about Connect. initViews fills the texts and finds every view, and
 * initListeners attaches handlers and sets the open button's label, so initViews must run first.
 * Both the back control and the open button finish the activity.
 */
package com.galsaza.custom.ihome.spotify.tutorial;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.cloud.ToneUtils;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.dlg.SpotifyHelpDialog;

public class SpotifyInstructionFragment extends SpotifyTutorialBaseFragment {

    View rootView;
    TextView txtLearnMore;
    TextView txt1;
    TextView txt2;
    TextView txt3;
    TextView txt4;
    Button btnOpen;
    Button btnLinkAlexa;

    public SpotifyInstructionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null){
            rootView = inflater.inflate(R.layout.frag_spotify_instruction, container, false);

            setBackIcon(rootView, R.drawable.global_back1_ihome);
            setTitle(rootView, WAApplication.instance.getString(R.string.source_spotify).toUpperCase());

            initViews();
            initListeners();
            loadData();
        }
        return rootView;
    }

    @Override
    public void initViews() {

        btnLinkAlexa = (Button)rootView.findViewById(R.id.btn_link_to_alexa);
        btnOpen = (Button)rootView.findViewById(R.id.btn_open);
        txtLearnMore = (TextView)rootView.findViewById(R.id.txt_learn);
        txt1 = (TextView)rootView.findViewById(R.id.txt1);
        txt2 = (TextView)rootView.findViewById(R.id.txt2);
        txt3 = (TextView)rootView.findViewById(R.id.txt3);
        txt4 = (TextView)rootView.findViewById(R.id.txt4);

        // Forces a white background on the bottom step area, whatever colour the layout gives it.
        rootView.findViewById(R.id.easy_link_step_btm).setBackgroundColor(Color.WHITE);

        TextViewUtils.setText(txtLearnMore, WAApplication.resources.getString(R.string.Learn_More));

        DeviceItem device = WAApplication.instance.currentDevice;
        // A missing device, a missing alexaAuth or an empty token all count as unlinked. INVISIBLE
        // hides the link button but keeps its space in the layout. The third and fourth lines are
        // cleared so only two lines of text remain.
        if (device == null || device.alexaAuth == null || TextUtils.isEmpty(device.alexaAuth.token)) {

            btnLinkAlexa.setVisibility(View.INVISIBLE);

            TextViewUtils.setText(txt1, "Ready to play some music?");

            txt2.setText("Listen on your speakers or TV, using the Spotify app as a remote.");
            txt3.setText("");
            txt4.setText("");
        } else {

            // In the linked case, only txt1 and txt3 are replaced. txt2 and txt4 keep whatever
            // text the layout supplies.
            TextViewUtils.setText(txt1, "Use your voice to control Spotify.");

            TextViewUtils.setText(txt3, "Remote control.");
        }
    }

    @Override
    public void initListeners() {
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity finishes right after launching the app, so coming back from Spotify
                // does not return to this tutorial.
                ToneUtils.openSpotify(getActivity());
                getActivity().finish();
            }
        });

        btnLinkAlexa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is created for each tap and is not kept in a field.
                SpotifyHelpDialog dialog = new SpotifyHelpDialog(getActivity());
                dialog.show();
            }
        });

        txtLearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Connect web page in whatever app handles ACTION_VIEW for that address.
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://spotify.com/connect"));
                startActivity(i);
            }
        });

        // Only the label depends on whether the app can be launched. A null intent gives the "get"
        // wording, but the click handler above is the same in both cases.
        if (getSpotifyLaunchIntent() == null) {
            btnOpen.setText("GET SPOTIFY FREE");
        } else {
            btnOpen.setText("OPEN SPOTIFY");
        }
    }


    /**
     * Asks the package manager for the launcher intent of the Spotify package. The result is null
     * when that package is absent or has no launchable activity.
     */
    private Intent getSpotifyLaunchIntent()
    {
        PackageManager manager = WAApplication.instance.getApplicationContext().getPackageManager();
        Intent i = manager.getLaunchIntentForPackage("com.spotify.music");
        return i;
    }

    @Override
    public void loadData() {

    }
}
