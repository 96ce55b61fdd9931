/*
 * Shows the link-failed screen with three ways out: the back icon calls goBack, the alternate text
 * opens TroubleConnectFragment, and retry pops the back stack three times.
 */
package com.galsaza.custom.ihome.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class LinkFailedFragment extends BaseFragment {

    private View rootView;

    private TextView alternateText;
    private Button retryButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused, while views and listeners are bound again on each
        // onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_link_failed, null);
        }
        bindViews();
        bindListeners();
        setBackIcon(rootView, R.drawable.global_back1_ihome);
        setTitle(rootView, WAApplication.instance.getString(R.string.ihome_ezlink_txt_021));

        return rootView;
    }

    private void bindViews() {
        alternateText = (TextView) rootView.findViewById(R.id.tv_alternate);
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);
    }

    private void bindListeners() {
        View imgBtn = (View) rootView.findViewById(R.id.btn_ezlink_pre);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        alternateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.replaceFragment(getActivity(),
                        R.id.vfrag,
                        new TroubleConnectFragment(),
                        true);
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popBackStack is asynchronous and each call queues one pop. These three calls
                // therefore remove the three most recent back-stack entries once the fragment
                // manager runs them. If the stack holds fewer entries, the extra pops have nothing
                // to remove.
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });
    }
}
