/*
 * Shows the Alexa sign-in failure screen. Its back label and its try-again button both call
 * goBack, which on this screen leaves two back-stack entries at once.
 */
package com.galsaza.custom.ihome.alexa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.model.DeviceItem;

public class AlexaLoginFailedFragment extends BaseFragment {

    private View rootView;
    private Button tryAgainButton;

    private DeviceItem device = null;

    public void setDevice(DeviceItem device) {
        this.device = device;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the view inflation is guarded. Views, listeners, back label and title are applied
        // again on every onCreateView, and each rebind replaces the listeners set before.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_alexa_login_failed, null);
        }
        initViews();
        bindListeners();

        setPreTextAndColor(rootView, WAApplication.instance.getString(R.string.device_list_txt_008), R.color.ihome_text_gray);
        setTitle(rootView, WAApplication.instance.getString(R.string.ihome_alexa_txt_005));
        return rootView;
    }

    private void initViews() {
        tryAgainButton = (Button) rootView.findViewById(R.id.btn_try_again);
    }

    private void bindListeners() {
        rootView.findViewById(R.id.tv_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public void goBack() {
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
