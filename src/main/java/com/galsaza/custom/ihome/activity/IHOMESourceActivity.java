/*
 * Hosts the music-source pages picked by the "param" extra (local music, iHeart source, iHeart
 * audio or tone settings), placing the first page in R.id.vfrag_local. On each resume it makes
 * sure a current device exists, choosing the first known device when none is set. With no devices
 * at all it hands over to IHOMEEzlinkActivity for a device search and closes itself. Back presses
 * inspect the fragment in R.id.vfrag, letting BaseFragment pages and the iHeart log-in and sign-in
 * pages handle back themselves before the activity is finished.
 */
package com.galsaza.custom.ihome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.command.DeviceSelector;
import com.galsaza.custom.ihome.alarm.IHeartAudioFragment;
import com.galsaza.custom.ihome.audiotones.ToneSettingsFragment;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.iheart.IHeartSourceFragment;
import com.galsaza.custom.ihome.localmusic.LocalMusicMainFragment;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.iheart.IHeartIndexFragment;
import com.galsaza.view.pagesmsccontent.iheart.IHeartLogInFragment;
import com.galsaza.view.pagesmsccontent.iheart.IHeartSignInFragment;

import org.teleal.cling.support.b.a.b.g.a_2;

public class IHOMESourceActivity extends IHOMEBaseActivity {
	public static a_2 sourceItem;
	public static String currentSourceTag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_local_music_ihome);
		Intent intent = getIntent();
		String param = intent.getStringExtra("param");
		// A null param opens LocalMusicMainFragment, the same page as ACTION_OPEN_LOCAL_SOURCE; an
		// unrecognised value leaves the container empty.
		if (param != null) {
			if (param.equals("ACTION_OPEN_LOCAL_SOURCE")) {
				FragmentHelper.replaceFragment(this, R.id.vfrag_local, new LocalMusicMainFragment(), false);
			}else if (param.equals("ACTION_OPEN_IHEART_SOURCE")) {
				FragmentHelper.replaceFragment(this, R.id.vfrag_local, new IHeartSourceFragment(), false);
			} else if (param.equals("ACTION_OPEN_IHEART_AUDIO")) {
				FragmentHelper.replaceFragment(this, R.id.vfrag_local, new IHeartAudioFragment(), false);
			} else if (param.equals("ACTION_OPEN_TONES_SOURCE")) {
				ToneSettingsFragment fragment = new ToneSettingsFragment();
				// The tone page is made selectable only on this path.
				fragment.setSelectable(true);
				FragmentHelper.replaceFragment(this, R.id.vfrag_local, fragment, false);
			}
		} else {
			FragmentHelper.replaceFragment(this, R.id.vfrag_local, new LocalMusicMainFragment(), false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only after creation, so losing all devices while paused also
		// leads to the search page.
		if (!initVolumeController()) {
			openDeviceSearch();
		}
	}
	
	/**
	 * Returns true when a current device is already set, or when at least one device is known and
	 * DeviceSelector picks the first. Returns false only when there is no current device and the
	 * count is below 1.
	 */
	private boolean initVolumeController() {
		if (WAApplication.instance.currentDevice == null) {
			int count = DeviceManager.getInstance().getDeviceCount();
			if (count < 1) {
				return false;
			}
			new DeviceSelector().selectFirstDevice();
		}
		return true;
	}
	
	private void openDeviceSearch() {
		Intent intent = new Intent(this, IHOMEEzlinkActivity.class);
		intent.putExtra("param", "ACTION_SEARCH_DEVICE");
		startActivity(intent);
		// Finishing removes this activity, so going back from the search page does not return
		// here.
		this.finish();
	}
	
	@Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean ret = false;
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
        		// The first page sits in R.id.vfrag_local; the pages opened over it go into R.id.vfrag.
        		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vfrag);
        		if (fragment instanceof BaseFragment) {
        			((BaseFragment) fragment).goBack();
        			ret = true;
        		} else if (fragment instanceof IHeartIndexFragment) {
        			finish();
        			ret = true;
        		} else {
    				getSupportFragmentManager().popBackStack();
        			ret = false;
        		}
        	} else {
        		// With an empty back stack, the iHeart index page ends the activity, and the
        		// log-in and sign-in pages handle back themselves while ret stays false. Any other
        		// page finishes the activity.
        		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vfrag);
        		if (fragment instanceof IHeartIndexFragment) {
        			finish();
        			ret = true;
        		} else if (fragment instanceof IHeartLogInFragment) {
        			IHeartLogInFragment tmpFrag = (IHeartLogInFragment) fragment;
        			tmpFrag.handleBack();
        		} else if (fragment instanceof IHeartSignInFragment) {
        			IHeartSignInFragment tmpFrag = (IHeartSignInFragment) fragment;
        			tmpFrag.handleBack();
        		} else {
        			finish();
        			ret = true;
        		}
    			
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
