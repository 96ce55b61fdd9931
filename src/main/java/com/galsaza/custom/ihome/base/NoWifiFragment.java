/*
 * Keeps the user on a no-Wi-Fi screen until Wi-Fi comes back. The back key is ignored, the button
 * sends the user to the system Wi-Fi settings, and the host's Wi-Fi callback moves on to the
 * speaker search.
 */
package com.galsaza.custom.ihome.base;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.wiimusoftapsdklibrary.SoftApUtils;

/**
 * Shown when the phone has no Wi-Fi. Next opens the system Wi-Fi settings, and onWifiConnected replaces
 * this screen with SearchSpeakerFragment.
 */
public class NoWifiFragment extends BaseFragment {
    private View rootView = null;
    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the other screens in this flow, inflation and all binding happen only on the
        // first call. Later calls return the same view with its listeners still set.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_nowifi, container, false);

            bindViews();
            setBackVisible(rootView, true);
            setTitle(rootView, WAApplication.instance.getString(R.string.adddevice_enable_wi_fi));
            bindNextButton();
        }
        return rootView;
    }

    private void bindNextButton() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    private void bindViews() {
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        // The button label is the ihome_global_next string converted to upper case.
        TextViewUtils.setText(nextButton, WAApplication.resources.getString(R.string.ihome_global_next).toUpperCase());
    }

    @Override
    public void onResume() {
        super.onResume();

        // On each resume in soft AP mode, the notice text is swapped for the no-Wi-Fi hint. The
        // swap is skipped if the layout has no such view.
        if (SoftApUtils.isSoftApMode(getActivity())) {
            TextView tv_device_notice = (TextView) rootView.findViewById(R.id.tv_device_notice);
            if (tv_device_notice != null)
                tv_device_notice.setText(getString(R.string.adddevice_no_wifi_hint1));
        }

    }

    @Override
    public void onWifiConnected() {
        super.onWifiConnected();

        SearchSpeakerFragment frag = new SearchSpeakerFragment();
        // This passes false as the last argument, unlike the true used by the other screens in
        // this flow.
        FragmentHelper.replaceFragment(getActivity(),
                R.id.vfrag, frag, false);
    }

    @Override
    public void goBack() {
        // 屏蔽返回键
    }

    @Override
    public void onReturn() {
        super.onReturn();
    }
}
