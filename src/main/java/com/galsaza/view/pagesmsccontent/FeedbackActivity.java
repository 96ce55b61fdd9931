/*
 * Full-screen activity that shows the debug-log sending fragment inside R.id.vfeedbackframe,
 * adding it once in onCreate. It overrides key-down for the back key so the default handling is
 * not run.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.galsaza.cavalier.R;
import com.galsaza.view.pagesdevcenter.local.SendDebugLogFragment;

import java.lang.ref.WeakReference;

public class FeedbackActivity extends FragmentActivity {
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_feed_back);

		showFeedbackFragment();
		initData();
		initListeners();
	}

	public void showFeedbackFragment() {
		SendDebugLogFragment fragment = new SendDebugLogFragment();
		fragment.setFinishOnClose(true);
		// The local fragment variable still holds a strong reference, so get() cannot return null
		// before the add below.
		WeakReference<SendDebugLogFragment> targetFragment = new WeakReference<SendDebugLogFragment>(
				fragment);
		FragmentHelper.addFragment(FeedbackActivity.this, R.id.vfeedbackframe,
				(Fragment) targetFragment.get(), false);
		System.gc();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public void initData() {

	}

	public void initListeners() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key the method returns false without calling super, so the default Activity
		// handling of the key-down is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
