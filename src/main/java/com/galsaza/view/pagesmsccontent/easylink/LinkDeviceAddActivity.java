package com.galsaza.view.pagesmsccontent.easylink;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.PoweredOnFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

/**
 * Adds a speaker to the Wi-Fi, starting at the power-on step; the steps (and the Alexa sign-in
 * that may follow) replace each other in R.id.vfrag.
 */
public class LinkDeviceAddActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ihome_account);
        if (savedInstanceState == null)
            switchFragment(new PoweredOnFragment(), false);
    }

    public void switchFragment(Fragment fragment, boolean addToBackStack) {
        FragmentHelper.replaceFragment(this, R.id.vfrag, fragment, addToBackStack);
    }
}
