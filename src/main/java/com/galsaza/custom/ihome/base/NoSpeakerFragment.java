/*
 * Shows the page used when no speaker was found: hint texts, the app version and a tappable Wi-Fi
 * help link, plus buttons to go back or move on to device selection. A receiver is registered in
 * onResume and removed in onPause. While registered it listens for Wi-Fi state changes and writes
 * the current network name into the SSID label. Leaving this page through onReturn replaces it
 * with NoWifiFragment.
 */
package com.galsaza.custom.ihome.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.setup.DeviceSelectFragment;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.utils.HtmlUtils;
import com.galsaza.utils.WifiUtils;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class NoSpeakerFragment extends BaseFragment 
{
	private View mView;
	private IntentFilter wifiStateFilter;
	/**
	 * Last network name seen by the receiver, already passed through stripQuotes; it stays null
	 * until an enabled broadcast with connection info arrives.
	 */
	private String ssid = null;
	private TextView tvHint1;
	private TextView tvHint2;
	private Button btnAddDev;
	private TextView tvSsid;
	private TextView tvWifiHint;
	private TextView tvVersion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Built once in onCreate so onResume can register the receiver with it; it matches only
		// Wi-Fi on/off state changes, not network connects.
		wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);   
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept when the fragment's view is recreated, but views are looked up
		// and listeners set again on every call, replacing the earlier ones.
		if(mView == null) 
			mView = inflater.inflate(R.layout.frag_no_speakers, null);
		bindViews();
		
		setBackIcon(mView, R.drawable.global_back1_ihome);
		setBackVisible(mView, true);
		setTitle(mView,WAApplication.instance.getString(R.string.WELCOME));
		bindListeners();
		
		return mView;
	}
	
	private void bindViews()
	{
		this.btnAddDev = (Button)this.mView.findViewById(R.id.btn_dev_add);
		this.tvHint1 = (TextView)this.mView.findViewById(R.id.tvhint1);
		this.tvHint2 = (TextView)this.mView.findViewById(R.id.tvhint2);
		this.tvSsid = (TextView)this.mView.findViewById(R.id.tv_ssid);
		this.tvWifiHint = (TextView)this.mView.findViewById(R.id.tv_wifi_hint);
		this.tvVersion = (TextView)this.mView.findViewById(R.id.tv_version);
		
		TextViewUtils.setText(tvHint1, getString( R.string.ihome_not_search_device_title));
		TextViewUtils.setText(tvHint2, getString(R.string.ihome_connect_tips));
		// The label is upper-cased with the default locale.
		TextViewUtils.setText(btnAddDev, getString( R.string.ihome_ezlink_txt_030).toUpperCase());
		
		tvWifiHint.setText(Html.fromHtml(HtmlUtils.getWifiHintHtml()));
		// The "\r\n" puts the version name on its own line under the label text.
		tvVersion.setText(WAApplication.resources.getString(R.string.Your_current_app_version_is_)+"\r\n"+WAApplication.instance.getAppVersionName());
	}
	
	private void bindListeners()
	{
		tvWifiHint.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://www.vendor.example/support"));
				startActivity(intent);
			}
		});
		
		this.mView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		this.btnAddDev.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes true for the last FragmentHelper argument here, while onReturn passes
				// false.
				FragmentHelper.replaceFragment(NoSpeakerFragment.this.getActivity(), R.id.vfrag, new DeviceSelectFragment(), true);
			}
		});
	}
	
	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() 
	{		
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	    	// Both arguments are checked before use; a null one ends the call without touching the
	    	// label.
	    	if(context==null || intent==null)return;
	    	
	        // A missing extra yields 0 (WIFI_STATE_DISABLING), which matches no case and is
	        // ignored.
	        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
	        
	        switch (wifiState) 
	        {
	        // Only the enabled state is handled; any other state leaves the label as it was.
	        case WifiManager.WIFI_STATE_ENABLED:   
	        
	        	 WifiInfo info = WifiUtils.getConnectionInfo();
	    		 // Wi-Fi can be on with no network yet; in that case each early return leaves the
	    		 // label unchanged.
	    		 if(info == null) return;
	    		
	    		 ssid = info.getSSID();
	    		 if(ssid == null) return;
	    		
	    		 // WifiInfo.getSSID returns UTF-8 names inside double quotes, so the value goes
	    		 // through stripQuotes before display.
	    		 ssid = WAApplication.stripQuotes(ssid);
	    		 
	    		 // tvSsid is set only once bindViews has run, so the label is written only after
	    		 // the view exists.
	    		 if(tvSsid != null){
						TextViewUtils.setText(tvSsid, ssid);
				 }
	        	break;
	        }
	    }
	};

	@Override
	public void onResume() {
		super.onResume();
		// WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so registering delivers the current
		// state at once and the SSID label is filled on every resume.
		getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here keeps each registration from onResume paired with exactly one
		// removal.
		getActivity().unregisterReceiver(wifiStateReceiver);
	}
	
	@Override
	public void onEnterPage() {
		super.onEnterPage();

	}
	
	@Override
	public void onReturn() {
		super.onReturn();
		
		AppLogger.log("FragLinkNoWiFi", "from no speaker");
		
		NoWifiFragment frag = new NoWifiFragment();
		// Passes false for the last FragmentHelper argument, unlike the forward move to device
		// selection.
		FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, frag, false);
	}
}
