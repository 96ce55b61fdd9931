/*
 * Shows the setup of two action buttons, triangle and square, each with a press and a long press
 * that have audio, control and color-mode rows. onCreate replaces the static PlayerState and
 * clears the static load flags. onActivityCreated then, for a device that passes the region check,
 * requests the button config through DeviceApi, subscribes to the controller's ActionQueue and
 * starts a PropertyFetcher. Those results go into the shared state and send messages to the
 * handler. onResume checks the flags and, if any is set, writes color-mode names and press sources
 * into the rows, while tapping an audio row opens AudioOptionsFragment with a press code.
 */
package com.galsaza.custom.ihome.alarm;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.api.DeviceApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.custom.ihome.cloud.ThingJsonParser;
import com.galsaza.custom.ihome.command.PropertyFetcher;
import com.galsaza.custom.ihome.data.AudioSettings;
import com.galsaza.custom.ihome.data.BandSetting;
import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.custom.ihome.data.PlayerState;
import com.galsaza.custom.ihome.data.SourcePair;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.ControllerRegistry;
import com.galsaza.service.DeviceController;
import com.galsaza.service.PlaylistCallbacks.DlnaCallback;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.Map;

public class SmartButtonsFragment extends BaseFragment {

	
	/**
	 * Kept across view recreations: onCreateView inflates only while this is null, so a later call
	 * returns the same tree.
	 */
	private View rootView;
	
	private String actionName;
	private PropertyFetcher loader;
	private boolean dataRequested;
	private boolean queueRequested;
	private DeviceItem device;
	/**
	 * Created when the fragment is constructed. Both response callbacks send it empty messages,
	 * and onDestroy removes timeoutTask from it.
	 */
	private Handler handler = new Handler();
	private Button preButton;
		
    private LinearLayout triangleLayout;
	private LinearLayout squareLayout;
	private LinearLayout triangleButtonBar;
	private LinearLayout squareButtonBar;
	
	private RelativeLayout audioTriangleLayout;
	private RelativeLayout controlTriangleLayout;
	private RelativeLayout colorModeTriangleLayout;
	private RelativeLayout longPressAudioTriangleLayout;
	private RelativeLayout longPressControlTriangleLayout;
	private RelativeLayout longPressColorModeTriangleLayout;
	
	
	private TextView audioTriangleText;
	private TextView controlTriangleText;
	private TextView colorModeTriangleText;
	private TextView longPressAudioTriangleText;
	private TextView longPressControlTriangleText;
	private TextView triangleLongPressColorModeText;
	
	private RelativeLayout squareAudioLayout;
    private RelativeLayout squareControlLayout;
	private RelativeLayout squareColorModeLayout;
	private RelativeLayout squareLongPressAudioLayout;
	private RelativeLayout squareLongPressControlLayout;
	private RelativeLayout squareLongPressColorModeLayout;
	private TextView squareAudioText;
	private TextView squareControlText;
	private TextView squareColorModeText;
	private TextView squareLongPressAudioText;
	private TextView squareLongPressControlText;
	private TextView squareLongPressColorModeText;
	
	
	/**
	 * Static, so it outlives any one fragment instance. onCreate replaces it with a fresh object
	 * whose input and output pairs are empty SourcePairs, which lets updateSourceTexts read the
	 * pairs without null checks.
	 */
	public static PlayerState state = new PlayerState();

	/**
	 * Static like state and cleared by resetFlags in onCreate. hasPendingUpdate reads them, and
	 * sets dataLoaded when triangleLoaded or squareLoaded is true.
	 */
	public static boolean triangleLoaded = false;
	public static boolean squareLoaded = false;
	public static boolean queueLoaded = false;
	public static boolean modeLoaded = false;
	public static boolean sourceLoaded = false;
	public static boolean zoneLoaded = false;
	public static boolean dataLoaded = false;

	private Runnable timeoutTask;
	private PropertyFetcher.PropertyCallback loaderCallback;
	private View.OnClickListener clickListener;
	// Each audio row picks the source of its press: "1" and "2" are the triangle's press and long
	// press, "3" and "4" the square's. No page here edits a button's control or color mode, so
	// those rows open nothing.
	private View.OnClickListener longPressListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Compares by identity against the layouts that initViews stored. For example, a tap
			// on squareLongPressAudioLayout fails the first three tests and yields "4".
			String pressType = v == audioTriangleLayout ? "1" : v == longPressAudioTriangleLayout ? "2"
					: v == squareAudioLayout ? "3" : v == squareLongPressAudioLayout ? "4" : null;
			// The control and color-mode rows share this listener and end here with null.
			if (pressType == null)
				return;
			AudioOptionsFragment audioFragment = new AudioOptionsFragment();
			audioFragment.setPressType(pressType);
			FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, audioFragment, true);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a cached tree, the inflate is skipped but the lookups and bindings below still run
		// again.
		if (rootView == null)
		rootView = inflater.inflate(R.layout.frag_ihome_new_smart_buttons, null);
		// Must come before bindListeners, which dereferences every field this sets. Running both
		// on each call keeps the fields and listeners tied to the returned tree.
		initViews();
		bindListeners();
		
		setBackIcon(rootView, R.drawable.global_back1_ihome);
        setTitle(rootView, WAApplication.instance.getString(R.string.ihome_action_button_txt_001).toUpperCase());
		
		return rootView;
	}
	
	private void initViews() {
		
		preButton = (Button) rootView.findViewById(R.id.btn_ezlink_pre);
	    
		// Read once per view creation. onActivityCreated runs after onCreateView and makes no
		// requests when this is null.
		device = WAApplication.instance.selectedDevice;
		triangleLayout = (LinearLayout) rootView.findViewById(R.id.rl_trangle);
		squareLayout = (LinearLayout) rootView.findViewById(R.id.rl_square);
		triangleButtonBar = (LinearLayout) rootView.findViewById(R.id.line_triangle_action_button);
		squareButtonBar = (LinearLayout) rootView.findViewById(R.id.line_square_action_button);
		
		audioTriangleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_audio_triangle);
		controlTriangleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_control_triangle);
		colorModeTriangleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_color_mode_triangle);
		longPressAudioTriangleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_long_press_audio_triangle);
		longPressControlTriangleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_long_press_control_triangle);
		longPressColorModeTriangleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_long_press_color_mode_triangle);
		
		audioTriangleText = (TextView) rootView.findViewById(R.id.tv_audio_triangle);
		controlTriangleText = (TextView) rootView.findViewById(R.id.tv_control_triangle);
		colorModeTriangleText = (TextView) rootView.findViewById(R.id.tv_color_mode_triangle);
		longPressAudioTriangleText = (TextView) rootView.findViewById(R.id.tv_long_press_audio_triangle);
		longPressControlTriangleText = (TextView) rootView.findViewById(R.id.tv_long_press_control_triangle);
		triangleLongPressColorModeText = (TextView) rootView.findViewById(R.id.tv_long_press_color_mode_triangle);
		
		squareAudioLayout = (RelativeLayout) rootView.findViewById(R.id.rl_audio_square);
		squareControlLayout = (RelativeLayout) rootView.findViewById(R.id.rl_control_square);
		squareColorModeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_color_mode_square);
		squareLongPressAudioLayout = (RelativeLayout) rootView.findViewById(R.id.rl_long_press_audio_square);
		squareLongPressControlLayout = (RelativeLayout) rootView.findViewById(R.id.rl_long_press_control_square);
		squareLongPressColorModeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_long_press_color_mode_square);
		
		squareAudioText = (TextView) rootView.findViewById(R.id.tv_audio_square);
		squareControlText = (TextView) rootView.findViewById(R.id.tv_control_square);
		squareColorModeText = (TextView) rootView.findViewById(R.id.tv_color_mode_square);
		squareLongPressAudioText = (TextView) rootView.findViewById(R.id.tv_long_press_audio_square);
		squareLongPressControlText = (TextView) rootView.findViewById(R.id.tv_long_press_control_square);
		squareLongPressColorModeText = (TextView) rootView.findViewById(R.id.tv_long_press_color_mode_square);
	}

	private void bindListeners() {
	
		preButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		triangleLayout.setOnClickListener(clickListener);
		squareLayout.setOnClickListener(clickListener);
		
		// All twelve rows get the same listener, which decides by the tapped view alone.
		audioTriangleLayout.setOnClickListener(longPressListener);
		controlTriangleLayout.setOnClickListener(longPressListener);
		colorModeTriangleLayout.setOnClickListener(longPressListener);
		longPressAudioTriangleLayout.setOnClickListener(longPressListener);
		longPressControlTriangleLayout.setOnClickListener(longPressListener);
		longPressColorModeTriangleLayout.setOnClickListener(longPressListener);
		
		squareAudioLayout.setOnClickListener(longPressListener);
		squareControlLayout.setOnClickListener(longPressListener);
		squareColorModeLayout.setOnClickListener(longPressListener);
		squareLongPressAudioLayout.setOnClickListener(longPressListener);
		squareLongPressControlLayout.setOnClickListener(longPressListener);
		squareLongPressColorModeLayout.setOnClickListener(longPressListener);
		
	}
	
	/**
	 * Clears only the flags; the static state object is left as it is.
	 */
	private void resetFlags() {
		triangleLoaded = false;
		squareLoaded = false;
		queueLoaded = false;
		modeLoaded = false;
		sourceLoaded = false;
		zoneLoaded = false;
		dataLoaded = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Every fragment creation discards whatever an earlier instance loaded into the shared
		// state.
		state = new PlayerState();
        state.inputPair = new SourcePair();
        state.outputPair = new SourcePair();
		resetFlags();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if ("ACTION_PRESS_BUTTON1".equals(actionName)) {
		}
		else if ("ACTION_PRESS_BUTTON2".equals(actionName)) {
		}
		
		// The null check has to come first, because isCurrentDevice reads device.status.
		if (device != null && isCurrentDevice()) {
			// The status request and the queue subscription go together, and the loader starts if
			// either request flag is still false.
			if (!dataRequested) {
				loadDeviceStatus();
				
				subscribeQueue();
			}
			
			if (!dataRequested || !queueRequested) {
				startLoader();
			}
			
			// 20 * 1000 gives 20 seconds in milliseconds. onDestroy removes the task so it cannot
			// run after the fragment is gone.
			handler.postDelayed(timeoutTask, 20 * 1000);
		}
	}

	private boolean isCurrentDevice() {
		// May be null; then only a blank or "unknown" device region passes.
		Credentials credentials = WAApplication.ihomeDevice;
		
		// A device without a known id is always treated as the current one
		if (StringUtils.isBlank(device.status.region) || device.status.region.equals("unknown")) {
			return true;
		}
		else if (credentials != null && credentials.getRegion() != null && device.status.region.equals(credentials.getRegion())) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// hasPendingUpdate is not a pure check: it can set dataLoaded, which updateSourceTexts
		// needs two lines below.
		if (hasPendingUpdate()) {
			 showDeviceInfo();
			updateSourceTexts();
			reserved();
		}
	}
	
	private boolean hasPendingUpdate() {
		// Worked cases: only triangleLoaded set gives dataLoaded = true and returns true. Only
		// queueLoaded set returns true but leaves dataLoaded alone, so updateSourceTexts returns
		// early unless dataLoaded was already true.
		if (triangleLoaded || squareLoaded) {
			dataLoaded = true;
			return true;
		}
		else if (queueLoaded || modeLoaded) {
			return true;
		}
		return sourceLoaded || zoneLoaded;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		handler.removeCallbacks(timeoutTask);
	}

	private void loadDeviceStatus() {
		DeviceApi.sendAction(device, new NoOpCallback() {
			@Override
			public void onSuccess(HttpResponse2 response) {
				super.onSuccess(response);
				
				// A null response or a null text ends the callback without touching settings or
				// messaging the handler.
				if (response == null) {
					return;
				}
				String configJson = response.text;
				
				
				if (configJson == null) {
					return;
				}
				else if (configJson.equals("Failed")){
					
					if (state.settings == null) {
						state.settings = new AudioSettings();
					}
			
								
					if (state.settings.bassSetting == null) {
						state.settings.bassSetting = new BandSetting();
					}
					
					if (state.settings.trebleSetting == null) {
						state.settings.trebleSetting = new BandSetting();
					}
					
					if (state.settings.balanceSetting == null) {
						state.settings.balanceSetting = new BandSetting();
					}
					
					if (state.settings.surroundSetting == null) {
						state.settings.surroundSetting = new BandSetting();
					}
					
					if (state.settings.loudnessSetting == null) {
						state.settings.loudnessSetting = new BandSetting();
					}
				}
				else{
					// The parsed object replaces the settings as a whole. If the parser gives
					// null, the guard below skips the defaults, settings stays null, and
					// showDeviceInfo writes nothing.
					state.settings = ThingJsonParser.parseButtonConfig(configJson);
					
					if (state != null && state.settings != null) {
						if (state.settings.bassSetting == null) {
							state.settings.bassSetting = new BandSetting();
						}
						if (state.settings.trebleSetting == null) {
							state.settings.trebleSetting = new BandSetting();
						}
						if (state.settings.balanceSetting == null) {
							state.settings.balanceSetting = new BandSetting();
						}
						if (state.settings.surroundSetting == null) {
							state.settings.surroundSetting = new BandSetting();
						}
						if (state.settings.loudnessSetting == null) {
							state.settings.loudnessSetting = new BandSetting();
						}
					}
				}

				
				// Reached after both the "Failed" branch and the parsed branch, but not after a
				// null text.
				handler.sendEmptyMessage(3);
			}
			@Override
			public void onError(Exception e) {
				// Builds the same defaults as the "Failed" branch but sends no handler message.
				super.onError(e);
				
				if (state.settings == null) {
					state.settings = new AudioSettings();
				}
		
							
				if (state.settings.bassSetting == null) {
					state.settings.bassSetting = new BandSetting();
				}
				
				if (state.settings.trebleSetting == null) {
					state.settings.trebleSetting = new BandSetting();
				}
				
				if (state.settings.balanceSetting == null) {
					state.settings.balanceSetting = new BandSetting();
				}
				
				if (state.settings.surroundSetting == null) {
					state.settings.surroundSetting = new BandSetting();
				}
				
				if (state.settings.loudnessSetting == null) {
					state.settings.loudnessSetting = new BandSetting();
				}

			}
		});		
	}
	
	private void subscribeQueue() {
		// Looked up by the device uuid. With no controller registered, there is no subscription
		// and playbackInfo is never updated here.
		DeviceController controller = ControllerRegistry.getInstance().getController(device.uuid);
		
		if (controller != null) {
			controller.subscribe("ActionQueue", new DlnaCallback() {
				@Override public void onSuccess(Map map) {
					AppLogger.log("MUZO-UI", "map: " + map);
					
					// Events without a QueueContext entry are only logged.
					if (map.containsKey("QueueContext")) {
						// Stored in the shared state before message 1 is sent.
						state.playbackInfo = org.teleal.cling.support.b.a.b.a.a_2.a(map.get("QueueContext").toString());
						handler.sendEmptyMessage(1);
					}
				}
				@Override public void onFailure(Throwable error) {
					AppLogger.log("MUZO-UI", "map: " + error);
				}
			});
		}
	}

	private void startLoader() {
		// Each call builds a new fetcher and replaces the field, passing along the callback stored
		// in loaderCallback.
		loader = new PropertyFetcher(getActivity(), device);
		loader.setCallback(loaderCallback);
		loader.start();		
	}
	
	private void showDeviceInfo() {
		// Maps each band's maxValue to a name through getColorModeName: bass goes to the triangle
		// press, treble to the triangle long press, balance to the square press, and surround to
		// the square long press. loudnessSetting is not shown here.
		if (state.settings != null) {
			if (state.settings.bassSetting != null) {
				String audioText = StringUtils.getColorModeName(state.settings.bassSetting.maxValue);
				colorModeTriangleText.setText(audioText);
			}
			if (state.settings.trebleSetting != null) {
				String controlText = StringUtils.getColorModeName(state.settings.trebleSetting.maxValue);
				triangleLongPressColorModeText.setText(controlText);
			}
			if (state.settings.balanceSetting != null) {
				String modeText = StringUtils.getColorModeName(state.settings.balanceSetting.maxValue);
				squareColorModeText.setText(modeText);
			}
			if (state.settings.surroundSetting != null) {
				String sourceText = StringUtils.getColorModeName(state.settings.surroundSetting.maxValue);
				squareLongPressColorModeText.setText(sourceText);
			}			
		}
	}
	
	private void reserved(){
	}
	
	private void updateSourceTexts() {
		// Gated on dataLoaded, which only hasPendingUpdate sets. A queue-only or mode-only update
		// therefore leaves the source texts unchanged.
		if(!dataLoaded)return;
		// inputPair feeds the triangle rows and outputPair the square rows; first is the press and
		// second the long press. The pairs themselves are never null after onCreate.
		if ( state.inputPair.first != null ) {
			updateAudioTriangleSource();
		}
		if (state.inputPair.second != null) {
			updateControlTriangleSource();
		}
		if (state.outputPair.first != null) {
			updateAudioSquareSource();
		}
		if (state.outputPair.second != null) {
			updateControlSquareSource();
		}
	}
	
	private void updateAudioTriangleSource(){
		// Matches only the exact keys "SPOTIFY", "iHeartRadio" and "iHomeTone". Any other
		// non-empty key leaves the row text as it was. The caller has already checked first for
		// null, so the fallback text appears only when k is empty.
		if(state.inputPair.first != null && !TextUtils.isEmpty(state.inputPair.first.k)){
			if (state.inputPair.first.k.equals("SPOTIFY")) {
				audioTriangleText.setText(WAApplication.instance.getString(R.string.source_spotify));
			}
			else if (state.inputPair.first.k.equals("iHeartRadio")) {
				audioTriangleText.setText("iHeartRadio");
			}
			else if (state.inputPair.first.k.equals("iHomeTone")) {
				audioTriangleText.setText(WAApplication.instance.getString(R.string.ihome_tones));
			}
		}else{
			audioTriangleText.setText(WAApplication.instance.getString(R.string.ihome_device_info_018));
		}
	}
	
	private void updateControlTriangleSource(){
		// Same key matching as updateAudioTriangleSource, but writes the triangle long-press audio
		// row.
		if(state.inputPair.second != null && !TextUtils.isEmpty(state.inputPair.second.k)){
			if (state.inputPair.second.k.equals("SPOTIFY")) {
				longPressAudioTriangleText.setText(WAApplication.instance.getString(R.string.source_spotify));
			}
			else if (state.inputPair.second.k.equals("iHeartRadio")) {
				longPressAudioTriangleText.setText("iHeartRadio");
			}
			else if (state.inputPair.second.k.equals("iHomeTone")) {
				longPressAudioTriangleText.setText(WAApplication.instance.getString(R.string.ihome_tones));
			}
		}else{
			longPressAudioTriangleText.setText(WAApplication.instance.getString(R.string.ihome_device_info_018));
		}
	}
	
	private void updateAudioSquareSource(){
		// Same key matching, for the square press audio row.
		if(state.outputPair.first != null && !TextUtils.isEmpty(state.outputPair.first.k)){
			if (state.outputPair.first.k.equals("SPOTIFY")) {
				squareAudioText.setText(WAApplication.instance.getString(R.string.source_spotify));
			}
			else if (state.outputPair.first.k.equals("iHeartRadio")) {
				squareAudioText.setText("iHeartRadio");
			}
			else if (state.outputPair.first.k.equals("iHomeTone")) {
				squareAudioText.setText(WAApplication.instance.getString(R.string.ihome_tones));
			}
		}else{
			squareAudioText.setText(WAApplication.instance.getString(R.string.ihome_device_info_018));
		}
	}
	
	private void updateControlSquareSource(){
		// Same key matching, for the square long-press audio row; an empty key shows the fallback
		// string.
		if(state.outputPair.second != null && !TextUtils.isEmpty(state.outputPair.second.k)){
			if (state.outputPair.second.k.equals("SPOTIFY")) {
				squareLongPressAudioText.setText(WAApplication.instance.getString(R.string.source_spotify));
			}
			else if (state.outputPair.second.k.equals("iHeartRadio")) {
				squareLongPressAudioText.setText("iHeartRadio");
			}
			else if (state.outputPair.second.k.equals("iHomeTone")) {
				squareLongPressAudioText.setText(WAApplication.instance.getString(R.string.ihome_tones));
			}
		}else{
			squareLongPressAudioText.setText(WAApplication.instance.getString(R.string.ihome_device_info_018));
		}
	}

}
