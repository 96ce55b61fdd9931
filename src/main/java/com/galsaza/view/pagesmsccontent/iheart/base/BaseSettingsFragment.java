package com.galsaza.view.pagesmsccontent.iheart.base;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

/**
 * Base of the iHeartRadio account pages: a page builds its views, listeners and data once, and
 * its back button leaves the page. A page is about the current speaker's account (the selected
 * speaker's when useSelectedDevice is set); settingKey is that speaker's uuid, under which
 * IHeartAccountStore keeps the account.
 */
public class BaseSettingsFragment extends Fragment {

    protected View rootView;

    /** The page's view, once created. */
    protected View contentView;

    protected Resources resources;

    protected boolean useSelectedDevice = false;

    protected String settingKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = WAApplication.instance.getResources();
        DeviceItem device = useSelectedDevice ? WAApplication.instance.selectedDevice : WAApplication.instance.currentDevice;
        settingKey = device == null ? null : device.uuid;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
    }

    public void initViews() {
    }

    public void bindListeners() {
    }

    public void setupData() {
    }

    protected void setupBackButton(Button backButton) {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /** Leaves the page: takes it off the back stack. */
    protected void onBackPressed() {
        FragmentHelper.popBackStack2(getActivity());
    }

    protected void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        FragmentHelper.replaceFragment(activity, containerId, fragment, addToBackStack);
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissDialogOnPause();
    }

    /** Pages that show dialogs close them here, so none acts while the page is away. */
    protected void dismissDialogOnPause() {
    }
}
