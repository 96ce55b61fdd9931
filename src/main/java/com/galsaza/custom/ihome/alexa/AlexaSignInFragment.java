/*
 * Starts Alexa sign-in for the currently selected device. The sign-in button asks the device for
 * its Amazon authorization parameters while a loading dialog shows. A complete reply opens
 * AmazonLoginFragment with both the device context and those parameters. An incomplete reply or an
 * error hides the dialog and shows a retry toast, leaving the user on this screen.
 */
package com.galsaza.custom.ihome.alexa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.galsaza.api.alexa.AlexaApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.model.alexa.AlexaAuthInfo;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.state.PageState;

public class AlexaSignInFragment extends BaseFragment {

    private View rootView;
    private Button signInButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_alexa_sign_in, null);
            initViews();
            setBackVisible(rootView, true);
            setBackIcon(rootView, R.drawable.global_back1_ihome);
            setTitle(rootView, WAApplication.instance.getString(R.string.ihome_alexa_music_alexa));
            bindListeners();
        }
        return rootView;
    }

    private void initViews() {
        signInButton = (Button) rootView.findViewById(R.id.btn_sign_in);
        TextViewUtils.setText(signInButton, WAApplication.resources.getString(R.string.ihome_alexa_txt_003));
    }

    private void bindListeners() {
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSignIn();
            }
        });
    }

    private void startSignIn() {
        // Bundles the selected device with the container id used for later page swaps. It is final
        // so the callback below can hand this same object to the login page.
        final PageState setupParams = new PageState();
        setupParams.item = WAApplication.instance.selectedDevice;
        setupParams.position = R.id.vfrag;

        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
        AlexaApi.getAlexaAuthInfo(setupParams.item, new AlexaApi.AlexaLoginCallback() {
            @Override
            public void onSuccess(AlexaAuthInfo authInfo) {
                // The dialog is hidden first in both callbacks, so it comes down no matter which
                // path follows.
                WAApplication.instance.showLoading(getActivity(), false, null);
                // All four fields must be non-empty. A missing client id, scope, redirect URI or
                // auth state gets the same toast as a failed request.
                if (!TextUtils.isEmpty(authInfo.clientId) && !TextUtils.isEmpty(authInfo.scope) && !TextUtils.isEmpty(authInfo.redirectUri) && !TextUtils.isEmpty(authInfo.authState)) {
                    AmazonLoginFragment fragment = new AmazonLoginFragment();
                    fragment.setLinkDevice(setupParams);
                    fragment.setAlexaAuth(authInfo);
                    FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                } else {
                    Toast.makeText(getActivity(), WAApplication.instance.getString(R.string.time_out_please_retry), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int code, Exception error) {
                // The code and the exception are not logged or shown; the user sees only the same
                // retry toast as an incomplete reply.
                WAApplication.instance.showLoading(getActivity(), false, null);
                Toast.makeText(getActivity(), WAApplication.instance.getString(R.string.time_out_please_retry), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
