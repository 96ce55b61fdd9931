/*
 * Shows the Alexa sign-in success message with a Continue button that opens the language selection
 * screen. Leaving through goBack closes the whole host activity instead of returning to the
 * earlier sign-in steps.
 */
package com.galsaza.custom.ihome.alexa;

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

public class AlexaLoginSuccessFragment extends BaseFragment {
    private View rootView;
    private Button continueButton;
    private TextView hintView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_alexa_login_success, null);
            initViews();
            bindListeners();
        }
        return rootView;
    }

    private void initViews() {
        continueButton = (Button) rootView.findViewById(R.id.btn_continue);
        hintView = (TextView) rootView.findViewById(R.id.tv_hint);

        TextViewUtils.setText(hintView, WAApplication.resources.getString(R.string.ihome_alexa_txt_007));
        TextViewUtils.setText(continueButton, WAApplication.resources.getString(R.string.Continue).toUpperCase());
    }

    private void bindListeners() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AlexaLanguageFragment rather than AlexaLanguageFragment2, so that class's
                // preset language and done-listener play no part on this path.
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new AlexaLanguageFragment(), true);
            }
        });
    }

    @Override
    public void goBack() {
        // Going back finishes the host activity; the null check covers a call after the fragment
        // is detached from it.
        if (getActivity() != null)
            getActivity().finish();
    }
}
