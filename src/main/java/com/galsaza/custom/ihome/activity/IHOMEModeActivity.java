/*
 * Opens the colour-mode, firmware-upgrade or speaker-list page picked by the "param" extra, and
 * routes back presses to the page on top. ACTION_OPEN_COLOR_MODE and the upgrade action fill
 * R.id.vfrag, while a missing extra puts SpeakerListFragment in R.id.vfrag_local instead. Back
 * handling only inspects the fragment in R.id.vfrag, and once the back stack is empty it closes
 * the activity.
 */
package com.galsaza.custom.ihome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.firmware.update.FirmwareUpdateFragment2;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.base.LinkSuccessFragment;
import com.galsaza.custom.ihome.modes.SpeakerListFragment;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateState;
import com.galsaza.utils.FirmwareUpdateWithApp.UpgradeHelper;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class IHOMEModeActivity extends IHOMEBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mode_ihome);
		Intent intent = getIntent();
		String param = intent.getStringExtra("param");
		if (param != null) {
			if (param.equals("ACTION_OPEN_COLOR_MODE")) {
				FragmentHelper.replaceFragment(this, R.id.vfrag, new SpeakerListFragment(), false);
			} else if (param.equals("ACTION_OPEN_ACTION_BUTTON")) {
				// nothing is opened for the action button
			} else if (param.equals("ACIONT_UPGRADE_FIRMWARE")) {
				DeviceItem devItem = WAApplication.instance.selectedDevice;
				// With no selected device the method returns with the layout set but no fragment
				// attached and no upgrade started.
				if (devItem == null) {
					return;
				}
				
				// Both static flags are raised and the upgrade is started before the progress page
				// is attached.
				FirmwareUpdateState.upgrading = true;
				UpgradeHelper.start(devItem);
				WAApplication.keepMulticastLock = true;
				FragmentHelper.replaceFragment(this, R.id.vfrag, new FirmwareUpdateFragment2(), false);
			}
		} else {
			FragmentHelper.replaceFragment(this, R.id.vfrag_local, new SpeakerListFragment(), false);
		}
	}
	
	@Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean ret = false;
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// Back is consumed when LinkSuccessFragment closes the activity or a BaseFragment runs
        	// its own goBack. Any other fragment is simply popped and the event left unconsumed.
        	if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
        		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vfrag);
        		if (fragment instanceof LinkSuccessFragment) {
        			finish();
        			ret = true;
        		} else if (fragment instanceof BaseFragment) {
        			((BaseFragment) fragment).goBack();
        			ret = true;
        		} else {
            		getSupportFragmentManager().popBackStack();
        			ret = false;
        		}
    			
    		} else {
    			// An empty back stack closes the activity yet still returns false.
    			finish();
    			ret = false;
    		}
        	break;
        	
        case KeyEvent.KEYCODE_HOME:
        default:
            ret = false;
            break;
        }

        return ret;
    }

	
}
