/*
 * Shows a setup instruction page from the frag_ihome_wps layout. Its next button replaces it with
 * ConnectingFragment in the R.id.vfrag container, and its back control uses BaseFragment's goBack.
 * The inflated view is kept in rootView, but the back icon, title and click listeners are set
 * again on every onCreateView. Setting them again replaces the earlier listeners on the same
 * views, so each control still has exactly one handler.
 */
package com.galsaza.custom.ihome.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class WpsFragment extends BaseFragment {
    private View rootView;
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_wps, null);
        }

        initViews();
        bindListeners();

        setBackIcon(rootView, R.drawable.global_back1_ihome);
        setTitle(rootView, WAApplication.instance.getString(R.string.ihome_ezlink_txt_021));

        return rootView;
    }

    private void initViews() {
    }

    private void bindListeners() {
        // This class does not override goBack, so the back control behaves as BaseFragment defines
        // it.
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                }
        );

        // btn_next is looked up when binding rather than stored in a field; only its click handler
        // is needed here.
        rootView.findViewById(R.id.btn_next).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new ConnectingFragment(), true);
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacks(goNextRunnable);
    }

    private Runnable goNextRunnable = new Runnable() {
        @Override
        public void run() {
            FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new ConnectingFragment(), true);
        }
    };

}
