/*
 * Shows three hint texts and a Next button before Alexa is used; Next replaces this page in
 * R.id.vfrag with AlexaShowSpeakerFragment. The view is inflated and wired once, then reused when
 * the fragment is shown again.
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

public class AlexaUseNoticeFragment extends BaseFragment {
    private View rootView;
    private Button nextButton;
    private TextView hint1;
    private TextView hint2;
    private TextView hint3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_alexa_use_notice, null);
            initViews();
            bindListeners();
        }
        return rootView;
    }

    private void initViews() {
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        hint1 = (TextView) rootView.findViewById(R.id.tv_hint1);
        hint2 = (TextView) rootView.findViewById(R.id.tv_hint2);
        hint3 = (TextView) rootView.findViewById(R.id.tv_hint3);

        // The Next label is upper-cased in code using the default locale's rules, whatever case
        // the string resource has.
        TextViewUtils.setText(nextButton, WAApplication.resources.getString(R.string.ihome_global_next).toUpperCase());
        TextViewUtils.setText(hint1, WAApplication.resources.getString(R.string.ihome_alexa_txt_012));
        TextViewUtils.setText(hint2, WAApplication.resources.getString(R.string.ihome_alexa_txt_013));
        TextViewUtils.setText(hint3, WAApplication.resources.getString(R.string.ihome_alexa_txt_014));
    }

    private void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that arrives after the fragment is detached does nothing, since there is
                // no activity to host the fragment swap.
                if (getActivity() == null) return;

                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new AlexaShowSpeakerFragment(), true);
            }
        });
    }
}
