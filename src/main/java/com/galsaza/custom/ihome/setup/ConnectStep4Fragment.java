/*
 * Step four of setup: the user picks the home network the speaker should join and enters its
 * password. loadNetworks asks the selected speaker for its properties, then for its scan list. It
 * drops entries with no BSSID or an excluded prefix, sorts the rest by signal, and preselects the
 * network named in the speaker's properties or the last saved Wi-Fi name. A tap or a preselection
 * fills in any stored password. submitPassword stores the password and network name and opens step
 * five with the network. Pull-to-refresh reloads the list without the loading dialog, and
 * refreshHandler ends every load path.
 */
package com.galsaza.custom.ihome.setup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.api.DeviceApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.adapter.WifiListAdapter;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.data.SpeakerItem;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceProperty;
import com.galsaza.storage2.WifiPasswordStore;
import com.galsaza.utils.StatusBarHelper;
import com.galsaza.utils.WifiConnectionMonitor;
import com.galsaza.utils.WifiNameFormatter;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.RefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择Wifi，输入密码
 */
public class ConnectStep4Fragment extends BaseFragment {

	private View rootView;
	private EditText passwordEdit;
	private Button showPasswordButton;
	private Button nextButton;
	public RefreshLayout refreshLayout;

	private ListView networkList = null;
	private WifiListAdapter networkAdapter;
	
	private SpeakerItem device;
	/**
	 * Set by a list tap or by the automatic match in loadNetworks. submitPassword does nothing
	 * while it is null.
	 */
	private DeviceInfo selectedNetwork = null;

	private boolean passwordVisible = false;

	private WifiPasswordStore wifiStore;
	private WifiConnectionMonitor wifiConfigHelper;

	/**
	 * True only during a pull-to-refresh, so loadNetworks skips the loading dialog. refreshHandler
	 * resets it.
	 */
	private boolean refreshing = false;
	
	public void setDevice(SpeakerItem device) {
		this.device = device;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ADJUST_PAN pans the window when the keyboard opens instead of resizing it, so the
		// password field stays visible.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_connect_step4, null);

			initViews();
			bindListeners();

			this.setBackVisible(rootView, true);
			this.setBackIcon(rootView, R.drawable.global_back1_ihome);
			this.setTitle(rootView, WAApplication.instance
					.getString(R.string.ihome_ezlink_txt_005));
		}

		return rootView;
	}

	private void initViews() {
		passwordEdit = (EditText) rootView.findViewById(R.id.et_pwd);

		showPasswordButton = (Button) rootView.findViewById(R.id.btn_show_pwd);
		nextButton = (Button)rootView.findViewById(R.id.btn_next);
		refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
		networkList = (ListView) rootView.findViewById(R.id.list_view);

		wifiStore = new WifiPasswordStore(getActivity());
		wifiConfigHelper = new WifiConnectionMonitor(getActivity());
		TextViewUtils.setText(nextButton, getActivity().getResources().getString(R.string.ihome_global_next));
		StatusBarHelper.apply(getActivity());
	}

	private void bindListeners() {
		rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goBack();
					}
				});

		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The reload starts after 500 ms with showProgress false. The swipe
						// spinner is the only progress shown.
						refreshing = true;
						mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadNetworks(false);
							}
						}, 500);
					}
				});

		networkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter exists only after the first scan list has arrived, so earlier taps
				// are ignored.
				if (networkAdapter == null) {
					return;
				}

				networkAdapter.setSelectedPosition(position);

				selectedNetwork = (DeviceInfo) networkAdapter.getItem(position);
				showSelectedPassword(selectedNetwork);
			}
		});

		passwordEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The keyboard's Done action submits just like the Next button. Returning
						// false leaves the event to default handling.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							submitPassword();
						}
						return false;
					}
				});

		showPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button toggles between password and visible-password input types and swaps
				// its label to match the new state.
				if (passwordVisible) {
					passwordVisible = false;
					showPasswordButton.setText(WAApplication.instance.getString(R.string.ihome_login_txt_022));
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					passwordVisible = true;
					showPasswordButton.setText(WAApplication.instance.getString(R.string.ihome_login_txt_024));
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPassword();
			}
		});
	}

	/**
	 * Fills the password field for the given network from the saved passwords. It does nothing
	 * when the network is null.
	 */
	private void showSelectedPassword(DeviceInfo network) {
		if (network == null) {
			return;
		}

		// A network whose encryption is exactly "NONE" gets an empty field. Others look up the
		// password stored under the formatted SSID, and an empty string is used when none is
		// stored.
		if (!network.encryption.equals("NONE")){
			String ssid = WifiNameFormatter.format(network.ssid);

			String password = wifiStore.getPassword(ssid);
			if (password == null) {
				password = "";
			}

			passwordEdit.setText(password);
		} else {
			passwordEdit.setText("");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The list is loaded again on every resume, with the loading dialog.
		loadNetworks(true);
	}

	private void loadNetworks(boolean showProgress) {
		// Example: onResume passes true with refreshing false, so the dialog shows. A
		// pull-to-refresh passes false, so it does not.
		if(!refreshing && showProgress){
			WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.Please_wait));
		}

		// With no selected speaker there is nothing to query, so the spinner and the dialog are
		// stopped.
		if (WAApplication.instance.selectedDevice == null) {
			refreshHandler.sendEmptyMessage(0);
			WAApplication.instance.showLoading(getActivity(), false, null);
			return;
		}

		DeviceApi.getDeviceProperty(WAApplication.instance.selectedDevice, new DeviceApi.PropertyCallback() {
			@Override
			public void onProperty(String dev, final DeviceProperty prop) {
				final String deviceWifiName = WifiNameFormatter.format(prop.ssid);
				// If the speaker reports no SSID, the last saved Wi-Fi name is used to choose the
				// network to preselect.
				final String network = TextUtils.isEmpty(deviceWifiName) ? wifiStore.getWifiName(getActivity()) : deviceWifiName;

				DeviceApi.getApList(WAApplication.instance.selectedDevice, new DeviceApi.ApListCallback() {
						@Override
						public void onApList(String devUuid, List<DeviceInfo> wifiList) {
							// The swipe spinner is stopped as soon as the scan list arrives,
							// before the list is built.
							refreshHandler.sendEmptyMessage(0);
							networkAdapter = new WifiListAdapter(getActivity());
							final List<DeviceInfo> networks = new ArrayList<DeviceInfo>();
							int size = wifiList.size();
							for (int i = 0; i < size; i++) {
								DeviceInfo device = wifiList.get(i);
								String bssid = device.bssid;
								// skip entries without a BSSID and the excluded vendor prefixes
								if (StringUtils.isEmpty(bssid) || bssid.startsWith("00:22:6c") || bssid.startsWith("00:25:92")
										|| bssid.startsWith("0:22:6c") || bssid.startsWith("0:25:92")) {
									continue;
								}

								networks.add(device);
							}

							// Sorts by rssi, strongest first. For rssi -40 against -70, rhs minus
							// lhs is -30, so -40 comes first. Equal rssi falls back to formatted
							// names in descending order, so "Beta" comes before "Alpha".
							Collections.sort(networks, new Comparator() {
								@Override
								public int compare(Object obj1, Object obj2) {
									DeviceInfo lhs = (DeviceInfo) obj1;
									DeviceInfo rhs = (DeviceInfo) obj2;

									int levelResult = compareByLevel(lhs, rhs);
									return levelResult;
								}

								public int compareByLevel(DeviceInfo lhs, DeviceInfo rhs) {
									if (rhs.rssi != lhs.rssi) {
										return rhs.rssi - lhs.rssi;
									}

									String lhsName = WifiNameFormatter.format(lhs.ssid);
									String rhsName = WifiNameFormatter.format(rhs.ssid);

									return rhsName.compareTo(lhsName);
								}
							});

							// The first network, in sorted order, whose formatted SSID equals the
							// preferred name is selected. With no match the index stays -1 and
							// selectedNetwork keeps its earlier value.
							int selectIndex = -1;
							for (int i = 0; i < networks.size(); i++) {
								DeviceInfo device = networks.get(i);
								String wifi = WifiNameFormatter.format(device.ssid);
								if (wifi.equals(network)) {
									selectedNetwork = device;
									selectIndex = i;
									break;
								}
							}
							
							final int index = selectIndex;

							networkAdapter.setWifiList(networks);
							// The highlight is set on the adapter before the adapter is attached,
							// so the first draw already shows it.
							networkAdapter.setSelectedPosition(index);

							// The password is filled for whichever network is now selected, so a
							// returning user sees the saved password without tapping.
							showSelectedPassword(selectedNetwork);

							((Activity) networkList.getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									networkList.setAdapter(networkAdapter);

									// The list is scrolled only when a match was found. An index
									// of -1 leaves the list at the top.
									if (index >= 0) {
										networkList.setSelection(index);
									}
								}
							});
							
							WAApplication.instance.showLoading(getActivity(), false, null);
						}

						@Override
						public void onFailure(Throwable error) {
							refreshHandler.sendEmptyMessage(0);
							WAApplication.instance.showLoading(getActivity(), false, null);
						}
					});
			}

			@Override
			public void onFailure(Throwable error) {
				refreshHandler.sendEmptyMessage(0);
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		});
	}

	/**
	 * Sends the selected network and the typed password to step five. It does nothing until a
	 * network is selected.
	 */
	private void submitPassword() {
		if (selectedNetwork == null) {
			return;
		}

		// Leading and trailing spaces are trimmed before the password is stored and sent.
		String pass = passwordEdit.getText().toString().trim();
		if (pass.isEmpty()) {
			pass = "";
		}

		String ssid = WifiNameFormatter.format(selectedNetwork.ssid);
		// The password is stored under the formatted SSID, the same key showSelectedPassword
		// reads. The name is saved as the fallback for the next preselection.
		wifiStore.savePassword(ssid, pass);
		wifiStore.saveWifiName(getActivity(), ssid);

		ConnectStep5Fragment f = new ConnectStep5Fragment();
		f.setDevice(device);
		f.setNetwork(selectedNetwork, pass);
		// Step five gets both the original SpeakerItem and the chosen DeviceInfo with its
		// password.
		FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, f, false);
	}

	/**
	 * Created on the thread that constructs the fragment, and used only to delay the
	 * pull-to-refresh reload.
	 */
	private Handler mainHandler = new Handler();

	/**
	 * Each end of loadNetworks sends message 0 here: no speaker, a list, or either failure.
	 * Handling it on this handler's thread clears refreshing and stops the swipe spinner.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refreshing = false;
			if (refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}
		}
	};

}
