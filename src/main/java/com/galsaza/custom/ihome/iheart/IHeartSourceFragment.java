package com.galsaza.custom.ihome.iheart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.config.flags.IHeartRadioApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.cloud.ToneUtils;
import com.galsaza.custom.ihome.command.IHeartLogin;
import com.galsaza.custom.ihome.base.BaseFragment;

/**
 * Opening this screen requests the three iHeart genre lists and then logs in with the currently
 * selected device, unless the current device lacks feature 17.
 */
public class IHeartSourceFragment extends BaseFragment {
	
	private View rootView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept, but initView runs on every onCreateView, so the
		// requests below repeat each time.
		if(rootView == null)
			rootView = inflater.inflate(R.layout.frag_ihome_iheart_source, null);
		
		initView();
		setupPlaceholder();
		
		return rootView;
	}
	
	private void initView() {
		openIHeartSource();
	}
	
	private void openIHeartSource() {
		// Feature 17 is checked before the iHeart source is opened
		if(!ToneUtils.isFeatureSupported(17)) {
			// A toast is shown and the requests and login below are skipped.
			ToneUtils.showFirmwareDownloadToast();
			return;
		}	
		
		IHeartRadioApi.getLiveRadioGenres(false, null);
		IHeartRadioApi.getCustomRadioGenres(false, null);
		IHeartRadioApi.getPodcastGenres(false, null);
		IHeartLogin.login(getActivity(), WAApplication.instance.selectedDevice, "ACTION_OPEN_IHEART_SOURCE");
	}
	
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void setupPlaceholder() {
	}
	
}
