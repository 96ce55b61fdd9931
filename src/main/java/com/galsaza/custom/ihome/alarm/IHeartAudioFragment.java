/*
 * Starts the iHeart login flow for the application's current device whenever this fragment builds
 * its view. If the feature check fails, it shows a firmware-download toast instead. The layout
 * itself gets no listeners.
 */
package com.galsaza.custom.ihome.alarm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.cloud.ToneUtils;
import com.galsaza.custom.ihome.command.IHeartLogin;

/**
 * Opens iHeart audio for the current device as soon as the view is created, unless that device
 * lacks feature 17.
 */
public class IHeartAudioFragment extends BaseFragment
{

    /**
     * Inflated once and reused when the view is built again.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is cached, but initViews still runs on every onCreateView, so coming back to
        // this fragment repeats the launch and the feature check.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_ihome_audio_iheart, null);
        }

        initViews();
        bindListeners();

        return rootView;

    }

    private void initViews()
    {
        openIHeartAudio();
    }

    private void openIHeartAudio()
    {
        // The launch goes ahead only when feature 17 is supported.
        if (!ToneUtils.isFeatureSupported(17))
        {
            ToneUtils.showFirmwareDownloadToast();
            return;
        }
        // The device is read from the application at call time, so the launch targets whichever
        // device is current when the view is built.
        IHeartLogin.login(getActivity(), WAApplication.instance.currentDevice, "ACTION_OPEN_IHEART_AUDIO");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private void bindListeners()
    {

    }
}
