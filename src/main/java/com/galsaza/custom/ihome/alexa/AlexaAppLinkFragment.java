/*
 * Shows the first page of the voice-assistant introduction and offers either to launch the
 * companion app or to open its store page. onCreateView inflates and fills the layout only once.
 * initViews probes whether the app is installed and picks the download label to match.
 * bindListeners wires the back control, the Next button (which puts AlexaVoiceFragment in the
 * vfrag container) and the download text.
 */
package com.galsaza.custom.ihome.alexa;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class AlexaAppLinkFragment extends BaseFragment {
    /**
     * Cached root view. Once it is set, later onCreateView calls return it unchanged, so views are
     * looked up and listeners bound only once per fragment instance.
     */
    private View rootView;

    private TextView downloadView;
    private Button nextButton;
    private TextView hintView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_about_page1, null);
            initViews();

            setHeadLineVisible(rootView, true);
            setBackIcon(rootView, R.drawable.global_back1_ihome);
            setTitle(rootView, WAApplication.instance.getString(R.string.alexa_overview_txt_000));
            bindListeners();
        }

        return rootView;
    }

    /**
     * Asks the package manager for a launch intent for the hard-coded package id; null means no
     * launchable app with that id is installed. With realLaunch false this is only a probe, so
     * initViews can choose the label without starting anything; with true it also starts the app.
     * The return value tells whether the app was found.
     */
    private boolean launchAmazonApp(boolean realLaunch) {
        Intent launchIntent = WAApplication.instance.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.amazon.dee.app");
        if (launchIntent != null) {
            if(realLaunch) {
                startActivity(launchIntent);//null pointer check in case package name was not found
            }
            return true;
        }

        return false;
    }

    private void initViews() {
        downloadView = (TextView) rootView.findViewById(R.id.tv_download);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        hintView = (TextView) rootView.findViewById(R.id.tv_hint);

        TextViewUtils.setText(hintView, WAApplication.resources.getString(R.string.ihome_alexa_voice_011));
        TextViewUtils.setText(nextButton, WAApplication.resources.getString(R.string.ihome_global_next).toUpperCase());

        // When the app is already installed, the download label is replaced with the installed-app
        // text, matching what a tap will do.
        if(launchAmazonApp(false)) {
            downloadView.setText(WAApplication.resources.getString(R.string.ihome_alexa_voice_014));
        }
    }

    private void bindListeners() {
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlexaVoiceFragment fragment = new AlexaVoiceFragment();
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });

        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store page opens only when no launch intent exists.
                if(!launchAmazonApp(true)) {
                    openPlayStore();
                }
            }
        });
    }

    /**
     * Opens the app's store listing as an https ACTION_VIEW intent, which whatever app the system
     * resolves for that address will handle.
     */
    private void openPlayStore() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app"));
        startActivity(intent);
    }
}
