/*
 * Shows the first instruction step of the connect flow, a title and a hint, and behind its Next
 * button it opens ConnectStep2Fragment with the speaker chosen on the selection screen. setSpeaker
 * must be called before Next is pressed. The speaker is passed along as given, even when it is
 * null.
 */
package com.galsaza.custom.ihome.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.data.SpeakerItem;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class ConnectStepFragment extends BaseFragment {

    private TextView titleText;
    private TextView hint2Text;
    private Button nextButton;
    private View rootView;

    private SpeakerItem speaker;

    public void setSpeaker(SpeakerItem speaker) {
        this.speaker = speaker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused when the view is re-created, so the texts and listeners are
        // set once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_connect_step1, null);
            initViews();
            setBackIcon(rootView, R.drawable.global_back1_ihome);
            setBackVisible(rootView, true);
            setTitle(rootView, WAApplication.instance.getString(R.string.ihome_ezlink_txt_008));
            bindListeners();
        }
        return rootView;
    }

    private void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.tv_hint1);
        hint2Text = (TextView) rootView.findViewById(R.id.tv_hint2);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);

        TextViewUtils.setText(titleText, getString(R.string.ihome_ezlink_txt_002));
        hint2Text.setText(getString(R.string.ihome_ezlink_txt_041));
        // The Next label is upper-cased in code, whatever the case of the resource string.
        TextViewUtils.setText(nextButton, getString(R.string.ihome_global_next).toUpperCase());
    }

    private void bindListeners() {
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to the second step with the same speaker, through the same container used
                // by the rest of the flow.
                ConnectStep2Fragment fragment = new ConnectStep2Fragment();
                fragment.setDevice(speaker);
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }
}
