/*
 * Presents the Alexa getting-started screen, with three ways out. The next button opens the
 * app-link screen in the same container, and the back control calls goBack. The other control
 * closes the host activity, first starting IHOMEMainActivity when its static running flag is
 * false. The view tree and listeners are built once per fragment instance and reused by later
 * onCreateView calls.
 */
package com.galsaza.custom.ihome.alexa;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class AlexaShowSpeakerFragment extends BaseFragment {


    private View rootView;
    private Button nextButton;
    private TextView overviewText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_alexa_show_speaker, null);
            initViews();
            setBackIcon(rootView, R.drawable.global_back1_ihome);
            setTitle(rootView, WAApplication.resources.getString(R.string.ihome_alexa_txt_031));
            bindListeners();
        }
        return rootView;
    }

    private void initViews() {
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        overviewText = (TextView) rootView.findViewById(R.id.tv_overview);

        TextViewUtils.setText(nextButton, WAApplication.resources.getString(R.string.overview));
        TextViewUtils.setText(overviewText, WAApplication.resources.getString(R.string.ihome_alexa_get_start));
    }

    private void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new AlexaAppLinkFragment(), true);
            }
        });
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        rootView.findViewById(R.id.btn_ezlink_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static running flag decides whether the main screen must be started. When it
                // is true, finishing this activity is enough; otherwise the main activity is
                // started first so it opens as this one closes.
                if (IHOMEMainActivity.running) {
                    getActivity().finish();
                } else {
                    Intent intent = new Intent(getActivity(), IHOMEMainActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }

            }
        });

    }
}
