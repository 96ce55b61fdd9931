/*
 * Shows the confirmation page after a device has been linked. The main button first selects
 * WAApplication.instance.selectedDevice through DeviceSelector, if one is set. It then moves on to
 * RenameFragment in the same container. Back is overridden: with a selected device, it selects
 * that device, opens IHOMEMainActivity and finishes the current activity. With no selected device,
 * Back does nothing.
 */
package com.galsaza.custom.ihome.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.command.DeviceSelector;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class LinkSuccessFragment extends BaseFragment {
    private View rootView;

    private Button successButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflation is guarded here. Views are looked up and listeners re-bound on every
        // onCreateView, and each setOnClickListener call replaces the earlier listener on the same
        // view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_link_success, null);
        }

        initViews();
        bindListeners();

        setBackIcon(rootView, R.drawable.global_back1_ihome);
        setTitle(rootView, WAApplication.instance.getString(R.string.ihome_ezlink_txt_021));

        return rootView;
    }

    private void initViews() {
        this.successButton = (Button) rootView.findViewById(R.id.btn_link_success);
    }

    private void bindListeners() {
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                }
        );

        successButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceItem device = WAApplication.instance.selectedDevice;
                if (device != null) {
                    DeviceSelector selector = new DeviceSelector();
                    selector.selectDevice(device);
                }
                // RenameFragment is created with its defaults: nextMode is true and there is no
                // OnNameSavedListener. After saving, it therefore picks its own next screen.
                RenameFragment renameFragment = new RenameFragment();
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, renameFragment, true);
            }
        });
    }

    @Override
    public void goBack() {
        DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
        // This override never calls super.goBack. Without a selected device, the back control
        // therefore has no effect.
        if(selectedDevice != null){
            DeviceSelector selector = new DeviceSelector();
            selector.selectDevice(selectedDevice);

            Intent intent = new Intent(getActivity(), IHOMEMainActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

}
