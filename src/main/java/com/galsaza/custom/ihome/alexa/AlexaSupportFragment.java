/*
 * Shows the last introduction page, with a link text that opens a web page and a Next button that
 * ends the flow by closing the hosting activity. If the main activity's static running flag is
 * set, the host is simply finished. Otherwise the main activity is started first and the host is
 * then finished.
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
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.utils.wificonfig.TextViewUtils;

public class AlexaSupportFragment extends BaseFragment {
    /**
     * Cached root view, so repeated onCreateView calls reuse the filled layout and bind the
     * listeners only once.
     */
    private View rootView;

    private TextView linkView;

    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_about_page6, null);
            initViews();

            setHeadLineVisible(rootView, true);
            setBackIcon(rootView, R.drawable.global_back1_ihome);
            setTitle(rootView, WAApplication.instance.getString(R.string.alexa_overview_txt_012));
            bindListeners();
        }

        return rootView;
    }

    private void initViews() {
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        linkView = (TextView) rootView.findViewById(R.id.tv_link);

        TextViewUtils.setText(nextButton, WAApplication.resources.getString(R.string.ihome_global_next).toUpperCase());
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
                // The click can arrive after the fragment is detached, when getActivity returns
                // null; nothing happens in that case.
                if (getActivity() == null)
                    return;

                // The static running flag decides whether a new main activity has to be started
                // before the host is finished.
                if (IHOMEMainActivity.running) {
                    getActivity().finish();
                } else {
                    Intent mainIntent = new Intent(getActivity(), IHOMEMainActivity.class);
                    getActivity().startActivity(mainIntent);
                    getActivity().finish();
                }
            }
        });

        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Opens the hard-coded web address with ACTION_VIEW, handled by whichever app the
                // system resolves for it.
                intent.setData(Uri.parse("https://www.speaker-maker.example/"));
                startActivity(intent);
            }
        });
    }
}
