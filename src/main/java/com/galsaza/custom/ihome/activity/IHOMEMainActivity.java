/*
 * Hosts the main playback screen by swapping PlayViewFragment into R.id.vfrag and raising the
 * static running flag. onDestroy stops the firmware download service. onKeyDown first offers each
 * key to the base class's volume handling, then turns back presses into a fragment pop or a
 * press-twice-to-exit sequence.
 */
package com.galsaza.custom.ihome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.account.PlayViewFragment;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareDownloadService;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class IHOMEMainActivity extends IHOMEBaseActivity {
	
	/**
	 * Set true in onCreate; nothing in this class sets it back to false.
	 */
	public static boolean running = false;
	/**
	 * Step passed to handleVolumeKey each time onKeyDown runs.
	 */
	public static int volumeStep = 10;
	long lastBackPressTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main_ihome);
		FragmentHelper.replaceFragment(this, R.id.vfrag, new PlayViewFragment(), false);
		running = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Intent intent = new Intent(this, FirmwareDownloadService.class);
		stopService(intent);
	}
	
	@Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    	
		// When the base class reports the key handled, that true result is returned at once and
		// the back logic below is skipped.
		boolean holded = handleVolumeKey(keyCode, volumeStep, event);
    	if (holded) {
    		return holded;
    	}
		
    	boolean ret = false;
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
    			getSupportFragmentManager().popBackStack();
    			// A pop still returns false, leaving the event unconsumed.
    			ret = false;
    			break;
    		}
        	
        	// a second back press within two seconds exits the app
        	long current = System.currentTimeMillis();
        	long diff = current - lastBackPressTime;
        	// Example: presses at 10000 and 11500 ms give diff 1500, so the app exits. Presses at
        	// 10000 and 12500 ms give diff 2500, so only the toast shows and 12500 becomes the new
        	// reference. The first press compares against 0 and so always shows the toast.
        	if (diff <= 2000) {
        		// Cleared so a later press starts a new two-press sequence.
        		lastBackPressTime = 0;
        		
        		WAApplication.instance.releaseResources();
            	WAApplication.instance.exitApp();
            	ret = true;
        	} else {
        		lastBackPressTime = current;
            	WAApplication.instance.showToast(this, true, getString(R.string.app_exit_twice_clicked));
            	ret = true;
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
