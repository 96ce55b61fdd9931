/*
 * Collects the Wi-Fi password for the phone's current network before speaker setup. While the
 * fragment is resumed, a receiver tracks the Wi-Fi state. When Wi-Fi is on, it reads the connected
 * SSID, enables the connect button and fills in the network name and any stored password. When
 * Wi-Fi is off, it disables the button. Pressing connect stores the typed password under the SSID
 * with WifiPasswordStore and moves on to WpsFragment. Other buttons go back, open the system Wi-Fi
 * settings, or toggle password visibility.
 */
package com.galsaza.custom.ihome.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.storage2.WifiPasswordStore;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class WifiSetupFragment extends BaseFragment 
{
	private View mView;
	/**
	 * Raw value from getSSID, quotes included; it is the key for both savePassword and
	 * getPassword, so both calls use the same form, while only the stripped copy is shown.
	 */
	private String connectedSsid = null;
	private EditText etWifiName = null;
	private EditText etWifiPwd = null;
	private Button btnConnectSpeaker = null;
	/**
	 * Created in onCreate with the activity; the receiver and the connect button both use it.
	 */
	private WifiPasswordStore wifiHelper = null;
	private  IntentFilter wifiStateFilter = null;
	private Button btnShowPwd = null;
	/**
	 * Starts false, so the first press of the show button reveals the password.
	 */
	private boolean pwdVisible = false; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		wifiStateFilter = new IntentFilter();
		wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);   
		
		wifiHelper = new WifiPasswordStore(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused across recreations, but bindViews and bindListeners still
		// run on every call.
		if(mView == null)
			mView = inflater.inflate(R.layout.frag_ihome_wifi_setup, null);
		
		bindViews();
		bindListeners();
		
		setBackIcon(mView, R.drawable.global_back1_ihome);
		setTitle(mView,getString(R.string.ihome_ezlink_txt_005));

		return mView;
	}
	
	
	private void bindViews()
	{
		this.etWifiName = (EditText)this.mView.findViewById(R.id.et_wifi_name);
		this.etWifiPwd = (EditText)this.mView.findViewById(R.id.et_wifi_pwd);
		this.btnConnectSpeaker = (Button)this.mView.findViewById(R.id.btn_connect_speaker);
		this.btnShowPwd = (Button)this.mView.findViewById(R.id.btn_show_pwd);
	}
	
	private void bindListeners()
	{
		this.mView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is hidden first so it does not stay open over the previous page.
				hideKeyboard();
				goBack();
			}
		});
		
		this.mView.findViewById(R.id.tv_change).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the user comes back from the settings screen, onResume registers the
				// receiver again and the sticky broadcast refreshes the fields.
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		
		this.btnConnectSpeaker.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// connectedSsid is null until the receiver has seen an enabled state with
				// connection info; whatever it holds at this moment is used as the key.
				String password = etWifiPwd.getText().toString();
				wifiHelper.savePassword(connectedSsid, password);
				
				hideKeyboard();
				FragmentHelper.replaceFragment(WifiSetupFragment.this.getActivity(), R.id.vfrag, new WpsFragment(), true);
			}
		});
		
		this.btnShowPwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each press flips the flag and switches the input type between masked and visible
				// text, changing the button label to match.
				if(pwdVisible){
					pwdVisible = false;
					btnShowPwd.setText( WAApplication.instance.getString(R.string.ihome_login_txt_022));
					etWifiPwd.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				else{
					pwdVisible = true;
					btnShowPwd.setText(WAApplication.instance.getString(R.string.ihome_login_txt_024));
					etWifiPwd.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);		
				}
			}
		});
	}
	
	protected void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm!=null&&imm.isActive()){
			// HIDE_NOT_ALWAYS hides the keyboard unless it was opened with an explicit forced
			// show.
			imm.hideSoftInputFromWindow(etWifiPwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() 
	{		
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	    	if(context==null || intent==null)return;
	    	
	        // A missing extra yields 0 (WIFI_STATE_DISABLING), which falls through to the default
	        // branch.
	        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
	        
	        switch (wifiState) 
	        {
	        // Wi-Fi switched off: the speaker cannot be connected
	        case WifiManager.WIFI_STATE_DISABLED:   {
	        		if(btnConnectSpeaker.isEnabled()) {
	        			btnConnectSpeaker.setEnabled(false);
	        		}
	    		}
	            break;
	        	
	        // Wi-Fi on: fill in the current network and its stored password
	        case WifiManager.WIFI_STATE_ENABLED: {
	        	WifiInfo info = WifiUtils.getConnectionInfo();
	    		if(info == null) return;
	    		
	    		connectedSsid = info.getSSID();
	    		if(connectedSsid == null) return;
	    		// The button is enabled only once an SSID is known; if the connection info is
	    		// null, the button keeps its previous state.
	    		btnConnectSpeaker.setEnabled(true);

	    		String password = wifiHelper.getPassword(connectedSsid);
	    		
	    		// This overwrites any typed password each time an enabled broadcast arrives, which
	    		// includes every resume.
	    		etWifiPwd.setText(password);
	    		
	    		
	    		String ssid = WAApplication.stripQuotes(connectedSsid);
	    		
	    		etWifiName.setText(ssid);
	        	}
	        	break;
	        	
	        default:
	            break;
	        }
	    }
	};

	@Override
	public void onResume() {
		super.onResume();
		// Because this broadcast is sticky, registering delivers the current state immediately and
		// fills in the fields.
		getActivity().registerReceiver(wifiStateReceiver, wifiStateFilter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(wifiStateReceiver);
	}
}
