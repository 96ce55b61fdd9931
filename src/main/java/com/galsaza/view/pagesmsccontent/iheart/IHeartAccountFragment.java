/*
 * Shows one checkbox for the speaker's explicit-content setting and pushes changes to iHeartRadio.
 * The account stored under settingKey fills the box, and a user change calls setExplicitContent.
 * On success the parent settings page re-reads its login status, but only if setParentFragment and
 * setFromSettings were called first. On failure the box is put back.
 */
package com.galsaza.view.pagesmsccontent.iheart;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galsaza.api.iheart.IHeartAccountStore;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.config.flags.IHeartRadioApi;
import com.galsaza.model.iheart.ExplicitSetting;
import com.galsaza.view.pagesmsccontent.iheart.base.BaseSettingsFragment;

/**
 * The account options of the speaker's iHeartRadio user: whether explicit content may play.
 * Opened from the settings page, it refreshes that page's status after a change.
 */
public class IHeartAccountFragment extends BaseSettingsFragment {

    private Button backButton;
    private CheckBox explicitBox;
    private Fragment parent;
    private boolean fromSettings = false;

    public void setParentFragment(Fragment parent) {
        this.parent = parent;
    }

    public void setFromSettings(boolean b) {
        fromSettings = b;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are built once; a later call hands back the same rootView without reloading
        // the data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iheart_account, null);
            initViews();
            // setupData runs before bindListeners, so setting the initial state does not trigger a
            // request.
            setupData();
            bindListeners();
        }
        return rootView;
    }

    @Override
    public void initViews() {
        backButton = (Button) rootView.findViewById(R.id.vback);
        explicitBox = (CheckBox) rootView.findViewById(R.id.vexplicit);
    }

    @Override
    public void setupData() {
        ExplicitSetting user = IHeartAccountStore.getInstance().find(settingKey);
        // With no stored account the box is disabled and unchecked; it is checked only when the
        // stored value is exactly "1".
        explicitBox.setEnabled(user != null);
        explicitBox.setChecked(user != null && "1".equals(user.value));
    }

    @Override
    public void bindListeners() {
        setupBackButton(backButton);
        explicitBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, final boolean checked) {
                ExplicitSetting user = IHeartAccountStore.getInstance().find(settingKey);
                // Nothing is sent when the new state already matches the stored value, e.g. value
                // "1" and checked true. While the stored value still holds the old state, this
                // also lets the revert in onError pass without a new request.
                if (user == null || checked == "1".equals(user.value))
                    return;
                IHeartRadioApi.setExplicitContent(user, checked, new IHeartRadioApi.ObjectCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (fromSettings && parent instanceof IHeartSettingsFragment)
                            ((IHeartSettingsFragment) parent).refreshLoginStatus();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Puts the box back to the state before the user's change.
                        explicitBox.setChecked(!checked);
                        WAApplication.instance.showToast(getActivity(), true, getString(R.string.ihr_load_failed));
                    }
                });
            }
        });
    }
}
