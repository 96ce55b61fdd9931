/*
 * Lets the user pick a tone from a list and set a volume for one target, chosen by source:
 * playback on the current device, four smart-button slots, sleep, or wake alarm. bindViews sets
 * the title, radio buttons and toneSet from source, builds the adapter, then loadSelectedTone
 * highlights the stored choice. Tapping a row either queues the tone for playback (built-in) or
 * stores a new a_2 record in static fields of SmartButtonsFragment, SleepActionFragment or
 * AlarmActionFragment and sends it through MuzoPlayHelper. The seek bar reads its start value from
 * that same static state and writes it back when the drag ends. Events from three notifiers arrive
 * through update between onCreate and onDestroy.
 */
package com.galsaza.custom.ihome.audiotones;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.galsaza.api.DeviceApi;
import com.galsaza.api.DeviceHttpRequest;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.adapter.ToneAdapter;
import com.galsaza.custom.ihome.callback.SimpleListener;
import com.galsaza.custom.ihome.cloud.MuzoPlayHelper;
import com.galsaza.custom.ihome.cloud.PlaylistQueueHelper;
import com.galsaza.custom.ihome.cloud.ToneUtils;
import com.galsaza.custom.ihome.data.AudioSettings;
import com.galsaza.custom.ihome.data.BandSetting;
import com.galsaza.custom.ihome.data.LabelHolder;
import com.galsaza.custom.ihome.events.ButtonNotifier;
import com.galsaza.custom.ihome.events.ToneNotifier;
import com.galsaza.custom.ihome.events.payload.TextEvent;
import com.galsaza.custom.ihome.events.payload.ToneEvent;
import com.galsaza.custom.ihome.alarm.AlarmActionFragment;
import com.galsaza.custom.ihome.alarm.SleepActionFragment;
import com.galsaza.custom.ihome.alarm.SmartButtonsFragment;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayerState;
import com.galsaza.model.c.PlayStatusEvent;
import com.galsaza.model.c.PlayerUpdateNotifier;
import com.galsaza.model.c.UpdateType;
import com.galsaza.service.DeviceCache;
import com.galsaza.service.DeviceController;
import com.galsaza.service.volume.SeekBarListenerAdapter;
import com.galsaza.service.volume.VolumeListener;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.custom.ihome.cloud.StringUtils;

import org.teleal.cling.support.b.a.b.g.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * As an Observer it receives ButtonNotifier, PlayerUpdateNotifier and ToneNotifier events in
 * update.
 */
public class ToneSettingsFragment extends BaseFragment implements Observer {
	private View contentView;
	private DeviceItem device;
	private ListView toneListView;
	private SeekBar volumeSeekBar;
	private RelativeLayout miniBar;
	/**
	 * Chooses the label array: 2 selects tones_array_alarm, and 1 or 3 fall back to
	 * tones_array_audio in getToneNameAt and initToneAdapter; it is also passed to
	 * ToneUtils.getToneNameByIndex to pick the tone file.
	 */
	private int toneSet = 1;
	private ToneAdapter toneAdapter;
	private RadioButton tone1Button;
	private RadioButton tone2Button;
	private RadioButton tone3Button;
	/**
	 * Every comparison against this value means built-in mode.
	 */
	private final String defaultMode = "-1";
	private RelativeLayout alarmVolumeNotice;
	/**
	 * Replaced in syncVolumeProgress by the BandSetting of the current source; setVolumeForTone
	 * writes the new volume into whichever object it holds then.
	 */
	private BandSetting		volumeState	= new BandSetting();
	/**
	 * The record whose tone is highlighted, set by loadSelectedTone.
	 */
	private a_2 currentTone;

	// "-1": built-in tones, "1".."4": smart buttons, "5": sleep, "6": wake
	private String source = "-1";

	/**
	 * Must be called before onCreateView, because bindViews and loadSelectedTone read source when
	 * the view is built.
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Passed to toneAdapter.setSelectionFlags in built-in mode and again when a row is tapped.
	 */
	boolean selectable = false;

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	/**
	 * Besides TextEvent and ToneEvent messages, update and applyVolumeToDevices post Runnables
	 * here so their work runs on the thread that created the fragment.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 5) {
				String text = (String) msg.obj;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here rather than with the view and removed in onDestroy, so events also
		// arrive while the view is detached.
		ButtonNotifier.getInstance().addObserver(this);
		PlayerUpdateNotifier.getInstance().addObserver(this);
		ToneNotifier.getInstance().addObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and kept, but bindViews and bindListeners run on every call,
		// which rebuilds the adapter and reapplies title and button states.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.frag_ihome_audio_tones, null);
		}
		bindViews();
		bindListeners();
		setBackIcon(contentView, R.drawable.global_back1_ihome);
		return contentView;
	}

	private void bindViews() {
		miniBar = (RelativeLayout) contentView.findViewById(R.id.rl_minibar);
		volumeSeekBar = (SeekBar) contentView.findViewById(R.id.vseek_vol);
		toneListView = (ListView) contentView.findViewById(R.id.list_view);
		tone1Button = (RadioButton) contentView.findViewById(R.id.rb_tone1);
		tone2Button = (RadioButton) contentView.findViewById(R.id.rb_tone2);
		tone3Button = (RadioButton) contentView.findViewById(R.id.rb_tone3);
		alarmVolumeNotice = (RelativeLayout) contentView.findViewById(R.id.rl_alarm_volume_notice);

		// Hidden by default; only source "6" shows it again below.
		alarmVolumeNotice.setVisibility(View.GONE);

		// Example: source "6" gets the wake title, shows the volume notice and sets toneSet 2 so
		// the list shows alarm labels; "1" to "4" fall to the last branch with rb_tone3 checked
		// and all radios disabled; "5" only changes the title, leaving toneSet as it was.
		if (source.equals(defaultMode)) {
			setTitle(contentView, WAApplication.instance.getString(R.string.ihome_built_in_tones).toUpperCase());
			tone1Button.setChecked(true);
			toneSet = 1;
		} else if (source.equals("5")) {
			setTitle(contentView, WAApplication.instance.getString(R.string.ihome_sleep_to_tones).toUpperCase());
		} else if (source.equals("6")) {
			setTitle(contentView, WAApplication.instance.getString(R.string.ihome_wake_to_tones).toUpperCase());
			alarmVolumeNotice.setVisibility(View.VISIBLE);
			tone1Button.setChecked(true);
			toneSet = 2;
			tone1Button.setEnabled(false);
			tone2Button.setEnabled(false);
			tone3Button.setEnabled(false);
		} else {
			setTitle(contentView, WAApplication.instance.getString(R.string.ihome_built_in_tones).toUpperCase());
			tone3Button.setChecked(true);
			toneSet = 1;
			tone1Button.setEnabled(false);
			tone2Button.setEnabled(false);
			tone3Button.setEnabled(false);
		}

		// Must follow the branch above, since the labels depend on toneSet, and must precede
		// loadSelectedTone, which uses toneAdapter.
		initToneAdapter();

		loadSelectedTone();
	}

	/**
	 * Finds the tone to highlight wherever each source keeps it: the player's album title in
	 * built-in mode, the static fields of AlarmActionFragment or SleepActionFragment, or
	 * SmartButtonsFragment.state for sources 1 to 4. Sources 1 to 4 leave currentTone unchanged
	 * when nothing is stored.
	 */
	private void loadSelectedTone() {
		if (source.equals(defaultMode)) {
			PlayerState ps = WAApplication.instance.currentDevice.playerState;
			// Built-in mode builds a fresh record from the current device's album info, so the
			// highlight follows what is playing.
			currentTone = new a_2();
			currentTone.j = ps.albumInfo.title;
			currentTone.k = ps.albumInfo.sourceType;
			toneSet = 1;
			if (currentTone != null) {
				String name = resolveToneName();
				toneAdapter.setSelectedName(name);
				toneAdapter.setSelectionFlags(selectable, false);
				toneAdapter.notifyDataSetChanged();
			}
		} else if (source.equals("6")) {
			// A saved currentAlarm wins; pendingAlarm is the fallback.
			if (AlarmActionFragment.currentAlarm != null) {
				currentTone = AlarmActionFragment.currentAlarm;
			} else {
				currentTone = AlarmActionFragment.pendingAlarm;
			}
			if (currentTone != null) {
				// With k empty or w equal to 6 no row is highlighted; otherwise w is used as an
				// index into the alarm labels, e.g. w 1 highlights the second alarm label.
				if (!TextUtils.isEmpty(currentTone.k)
						&& currentTone.w != 6) {
					toneAdapter.setSelectedName(getToneNameAt(currentTone.w));
				} else {
					toneAdapter.setSelectedName("");
				}
				toneAdapter.notifyDataSetChanged();
			}
		} else {
			// Re-sets the disabled-radio state and switches toneSet to 3, so any label lookup
			// below uses the audio array.
			tone3Button.setChecked(true);
			toneSet = 3;
			tone1Button.setEnabled(false);
			tone2Button.setEnabled(false);
			tone3Button.setEnabled(false);
			if (source.equals("1")) {
				if (SmartButtonsFragment.state.inputPair != null && SmartButtonsFragment.state.inputPair.first != null) {
					currentTone = SmartButtonsFragment.state.inputPair.first;
				}
			} else if (source.equals("2")) {
				if (SmartButtonsFragment.state.inputPair != null && SmartButtonsFragment.state.inputPair.second != null) {
					currentTone = SmartButtonsFragment.state.inputPair.second;
				}
			} else if (source.equals("3")) {
				if (SmartButtonsFragment.state.outputPair != null && SmartButtonsFragment.state.outputPair.first != null) {
					currentTone = SmartButtonsFragment.state.outputPair.first;
				}
			} else if (source.equals("4")) {
				if (SmartButtonsFragment.state.outputPair != null && SmartButtonsFragment.state.outputPair.second != null) {
					currentTone = SmartButtonsFragment.state.outputPair.second;
				}
			} else if (source.equals("5")) {
				// Sleep checks the second radio, though all radios stay disabled.
				tone2Button.setChecked(true);
				if (SleepActionFragment.selectedMedia != null) {
					currentTone = SleepActionFragment.selectedMedia;
				} else {
					currentTone = SleepActionFragment.previousMedia;
				}
			}
			if (currentTone != null) {
				String name = resolveToneName();
				toneAdapter.setSelectedName(name);
				toneAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns "" when k is empty. Otherwise spaces in j become underscores, and the first of the
	 * four names found in it, ignoring case, is replaced by the label at that index. Example: j
	 * "Zenergy Ocean Waves" becomes "Zenergy_Ocean_Waves", matches index 2, and yields label 2 of
	 * the current array. With no match the underscored text is returned, and a row is highlighted
	 * only if it equals a label.
	 */
	private String resolveToneName() {
		String name = "";

		if (StringUtils.isEmpty(currentTone.k)) {
			return name;
		}

		name = currentTone.j.replaceAll(" ", "_");

		String[] toneNames = new String[] { "Zenergy_air", "Zenergy_focus", "Zenergy_Ocean", "Zenergy_quiet" };

		for (int i = 0; i < toneNames.length; i++) {
			String tone = toneNames[i];
			if (name.toUpperCase().contains(tone.toUpperCase())) {
				name = getToneNameAt(i);
				break;
			}
		}

		return name;
	}

	/**
	 * Picks the label array from toneSet as initToneAdapter does, so names match the rows shown. A
	 * negative index is clamped to 0; index must stay below the array length.
	 */
	private String getToneNameAt(int index) {
		String[] toneLabels = WAApplication.instance.getResources().getStringArray(R.array.tones_array_audio);
		if (toneSet == 1) {
			toneLabels = WAApplication.instance.getResources().getStringArray(R.array.tones_array_audio);
		} else if (toneSet == 2) {
			toneLabels = WAApplication.instance.getResources().getStringArray(R.array.tones_array_alarm);
		}

		if (index < 0) {
			index = 0;
		}
		return toneLabels[index];
	}

	private void bindListeners() {
		contentView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		// Only built-in mode reacts: it finishes the activity, then notifies ButtonNotifier
		// observers.
		miniBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (source.equals(defaultMode)) {
					getActivity().finish();
					ButtonNotifier.getInstance().sendButtonSix();
				}
			}
		});

		toneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				onToneItemClick(position);
			}
		});

		contentView.findViewById(R.id.rb_tone1).setOnClickListener(toneClickListener);
		contentView.findViewById(R.id.rb_tone2).setOnClickListener(toneClickListener);
		contentView.findViewById(R.id.rb_tone3).setOnClickListener(toneClickListener);

		volumeSeekBar.setOnSeekBarChangeListener(new SeekBarListenerAdapter(volumeChangeListener));
	}

	/**
	 * Radios switch sets only in built-in mode. Tapping the set already active does nothing;
	 * otherwise toneSet changes and the highlight is cleared, but the row labels are not rebuilt.
	 * Example: toneSet 1, tap rb_tone2, so toneSet becomes 2 and later taps play
	 * ToneUtils.getToneNameByIndex(2, position).
	 */
	private View.OnClickListener toneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!source.equals(defaultMode)) {
				return;
			}

			int id = v.getId();
			int toneIndex = 1;

			if (id == R.id.rb_tone1) {
				toneIndex = 1;
			} else if (id == R.id.rb_tone2) {
				toneIndex = 2;
			} else if (id == R.id.rb_tone3) {
				toneIndex = 3;
			}

			if (ToneSettingsFragment.this.toneSet == toneIndex) {
				return;
			}

			ToneSettingsFragment.this.toneSet = toneIndex;

			toneAdapter.setSelectedName("");
			toneAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * The row is highlighted first, so without a selected device only the highlight changes.
	 * Routing: built-in plays the tone, "6" sends the position to the device and saves the choice,
	 * and "1" to "5" only save it.
	 */
	private void onToneItemClick(int position) {
		LabelHolder holder = toneAdapter.getTones().get(position);
		toneAdapter.setSelectedName(holder.getLabel());
		if (selectable) {
			toneAdapter.setSelectionFlags(true, true);
		}
		toneAdapter.notifyDataSetChanged();

		device = WAApplication.instance.selectedDevice;
		if (device == null) {
			return;
		}

		device.playerState.getTrackUri();

		if (source.equals(defaultMode) || source.equals(String.valueOf(6))) {
			if (source.equals(String.valueOf(6))) {
				sendToneToDevice(holder, position);
				saveToneSelection(holder, position);
			} else {
				playTone(holder, position);
			}
		} else {
			saveToneSelection(holder, position);
		}
	}

	/**
	 * Builds a one-item queue whose title is the row label and whose playUri comes from ToneUtils
	 * by toneSet and row position.
	 */
	private void playTone(LabelHolder holder, int position) {
		AlbumInfo info = new AlbumInfo();
		info.title = holder.getLabel();
		info.playUri = ToneUtils.getToneNameByIndex(toneSet, position);
		info.sourceType = "iHomeTone";
		List<AlbumInfo> items = new ArrayList<AlbumInfo>();
		items.add(info);
		PlaylistQueueHelper.addItemsToQueue(items, holder.getLabel(), "iHomeTone", 0);
	}

	/**
	 * Sends the row position as an integer to the selected device; the callback only delegates to
	 * NoOpCallback, so the result is not acted on here.
	 */
	private void sendToneToDevice(LabelHolder holder, int position) {
		device = WAApplication.instance.selectedDevice;
		if (device != null) {
			DeviceApi.setIntValue(device, position, new NoOpCallback() {

				@Override
				public void onSuccess(HttpResponse2 httpResp) {
					super.onSuccess(httpResp);
				}

				@Override
				public void onError(Exception error) {
					super.onError(error);
				}
			});
		}
	}

	/**
	 * Builds the record loadSelectedTone reads back: k "iHomeTone" is non-empty so the row can be
	 * highlighted again, and w keeps the row position used for the alarm lookup. Sources 1 and 2
	 * set triangleLoaded, 3 and 4 set squareLoaded. Source "-1" never reaches this method from
	 * onToneItemClick.
	 */
	private void saveToneSelection(LabelHolder holder, int position) {
		a_2 bp = new a_2();
		String id = ToneUtils.getToneNameByIndex(toneSet, position);
		bp.j = ToneUtils.getToneFileKey(id);
		bp.k = "iHomeTone";
		bp.l = id;
		bp.w = position;
		if (source.equals("1")) {
			SmartButtonsFragment.state.inputPair.first = bp;

			SmartButtonsFragment.triangleLoaded = true;
		} else if (source.equals("2")) {
			SmartButtonsFragment.state.inputPair.second = bp;

			SmartButtonsFragment.triangleLoaded = true;
		} else if (source.equals("3")) {
			SmartButtonsFragment.state.outputPair.first = bp;

			SmartButtonsFragment.squareLoaded = true;
		} else if (source.equals("4")) {
			SmartButtonsFragment.state.outputPair.second = bp;

			SmartButtonsFragment.squareLoaded = true;
		} else if (source.equals("5")) {
			SleepActionFragment.selectedMedia = bp;
		} else if (source.equals("6")) {
			AlarmActionFragment.currentAlarm = bp;
		}

		// Sends the stored record together with source; the listener ignores both start and stop.
		MuzoPlayHelper.sendMuzoStream(source, bp, new SimpleListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onStop() {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the seek bar each time the fragment returns, but only when a device is
		// selected, even for sources that read only static state.
		device = WAApplication.instance.selectedDevice;
		if (device != null) {
			syncVolumeProgress();
		}
	}

	/**
	 * Built-in mode always uses the audio labels; other sources use the alarm labels when toneSet
	 * is 2. Each label is wrapped in a LabelHolder, and a new adapter replaces any earlier one on
	 * the list.
	 */
	private void initToneAdapter() {
		String[] toneLables = WAApplication.instance.getResources().getStringArray(R.array.tones_array_audio);
		if (!source.equals(defaultMode)) {
			if (toneSet == 1) {
				toneLables = WAApplication.instance.getResources().getStringArray(R.array.tones_array_audio);
			} else if (toneSet == 2) {
				toneLables = WAApplication.instance.getResources().getStringArray(R.array.tones_array_alarm);
			}
		}
		List<LabelHolder> toneList = new ArrayList<LabelHolder>();
		for (int i = 0; i < toneLables.length; i++) {
			LabelHolder holder = new LabelHolder();
			holder.setLabel(toneLables[i]);
			toneList.add(holder);
		}
		toneAdapter = new ToneAdapter(getActivity(), toneList);
		toneListView.setAdapter(toneAdapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must mirror the registrations in onCreate; java.util.Observable keeps its observers
		// until removed, so the fragment would otherwise still receive events.
		ButtonNotifier.getInstance().deleteObserver(this);
		PlayerUpdateNotifier.getInstance().deleteObserver(this);
		ToneNotifier.getInstance().deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		// May be called on the notifier's thread. TextEvent and ToneEvent values go to
		// messageHandler as the message what.
		if (data == null) {
			return;
		}
		if (data instanceof TextEvent) {
			TextEvent event = (TextEvent) data;
			Message msg = Message.obtain();
			msg.what = event.value;
			msg.obj = event.text;
			messageHandler.sendMessage(msg);

		} else if (data instanceof ToneEvent) {
			ToneEvent event = (ToneEvent) data;
			messageHandler.sendEmptyMessage(event.value);
		} else if (data instanceof PlayStatusEvent) {
			PlayStatusEvent psEvent = (PlayStatusEvent) data;
			UpdateType type = psEvent.getType();
			// Only built-in mode follows the device's volume; other sources keep their stored
			// values.
			if (!source.equals(defaultMode)) {
				return;
			}
			if (type.equals(UpdateType.TYPE_UPDATE_VOLUME)) {
				// The resync is posted so the SeekBar is touched on the handler's thread rather
				// than the notifier's.
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						device = WAApplication.instance.selectedDevice;
						if (device != null) {
							syncVolumeProgress();
						}
					}
				});
			}
		}
	}

	/**
	 * Each source reads its own stored value: slots "1" to "4" use the bass, treble, balance and
	 * surround BandSetting of the smart-button settings. Example: source "5" points volumeState at
	 * the sleep loudnessSetting but takes the progress from SleepActionFragment.volume. Source "6"
	 * leaves volumeState unchanged, and built-in mode needs device non-null, which every caller
	 * checks.
	 */
	private void syncVolumeProgress() {
		int volumePercent = 0;
		if (source.equals("1")) {
			volumeState = SmartButtonsFragment.state.settings.bassSetting;
			volumePercent = SmartButtonsFragment.state.settings.bassSetting.defaultValue;
		} else if (source.equals("2")) {
			volumeState = SmartButtonsFragment.state.settings.trebleSetting;
			volumePercent = SmartButtonsFragment.state.settings.trebleSetting.defaultValue;
		} else if (source.equals("3")) {
			volumeState = SmartButtonsFragment.state.settings.balanceSetting;
			volumePercent = SmartButtonsFragment.state.settings.balanceSetting.defaultValue;
		} else if (source.equals("4")) {
			volumeState = SmartButtonsFragment.state.settings.surroundSetting;
			volumePercent = SmartButtonsFragment.state.settings.surroundSetting.defaultValue;
		} else if (source.equals("5")) {
			volumeState = SleepActionFragment.actionGroup.loudnessSetting;
			volumePercent = SleepActionFragment.volume;
		} else if (source.equals("6")) {
			volumePercent = AlarmActionFragment.volume;
		} else if (source.equals(defaultMode)) {
			volumePercent = device.playerState.getVolume();
		}

		if (volumeSeekBar != null) {
			volumeSeekBar.setProgress(volumePercent);
		}
	}

	/**
	 * Wrapped by SeekBarListenerAdapter in bindListeners. Live changes drive device volume only in
	 * built-in mode; other sources act once, when the drag ends.
	 */
	VolumeListener volumeChangeListener = new VolumeListener() {
		@Override
		public void onVolumeChanged(int volume) {
			if (source.equals(defaultMode)) {
				applyVolumeToDevices(volume);
			}
		}

		@Override
		public void onTrackingStopped() {
			// On release, sources 1 to 5 store the volume and send their AudioSettings. Source 6
			// stores it in AlarmActionFragment and sends it to the device. Built-in mode clears the drag
			// state and broadcasts a UI refresh instead.
			final int volume = volumeSeekBar.getProgress();
			// setTone starts true so sources "1" to "5" send their AudioSettings; "6" switches to
			// a direct volume command and built-in mode sends neither.
			boolean setDevice = false, setTone = true;
			AudioSettings setting = null;
			if (source.equals("1")) {
				setting = SmartButtonsFragment.state.settings;
				SmartButtonsFragment.state.settings.bassSetting.defaultValue = volume;
				// Slots 1 and 2 set queueLoaded, slots 3 and 4 set modeLoaded.
				SmartButtonsFragment.queueLoaded = true;
			} else if (source.equals("2")) {
				setting = SmartButtonsFragment.state.settings;
				SmartButtonsFragment.state.settings.trebleSetting.defaultValue = volume;
				SmartButtonsFragment.queueLoaded = true;
			} else if (source.equals("3")) {
				setting = SmartButtonsFragment.state.settings;
				SmartButtonsFragment.state.settings.balanceSetting.defaultValue = volume;
				SmartButtonsFragment.modeLoaded = true;
			} else if (source.equals("4")) {
				setting = SmartButtonsFragment.state.settings;
				SmartButtonsFragment.state.settings.surroundSetting.defaultValue = volume;
				SmartButtonsFragment.modeLoaded = true;
			} else if (source.equals("5")) {
				setting = SleepActionFragment.actionGroup;
				SleepActionFragment.actionGroup.loudnessSetting.defaultValue = volume;
				SleepActionFragment.volume = volume;
			} else if (source.equals("6")) {
				AlarmActionFragment.volumeChanged = true;
				AlarmActionFragment.volume = volume;
				setDevice = true; setTone = false;
			} else if (source.equals(defaultMode)) {
				setTone = false;
				DeviceItem sItem = WAApplication.instance.currentDevice;
				if (sItem != null) {
					sItem.playerState.heartbeatThrottle.setBlocked(false);
					sItem.playerState.broadcastUuid();
				}

				WAApplication.instance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
			}
			if (setTone) {
				setVolumeForTone(volume, setting);
			}
			if (setDevice) {
				setVolumeOnDevice(volume);
			}
		}

		@Override
		public void onVolumeChanging() {

		}

		@Override
		public void onTrackingStarted() {
			// Holds off the polled volume while dragging; onTrackingStopped releases it again for
			// built-in mode.
			if (source.equals(defaultMode)) {
				DeviceItem sItem = WAApplication.instance.currentDevice;
				if (sItem != null) {
					sItem.playerState.heartbeatThrottle.setBlocked(true);
					sItem.playerState.broadcastUuid();
				}
			}
		}
	};

	/**
	 * volumeState is whatever the last syncVolumeProgress chose, so this write reaches the
	 * intended BandSetting only after a sync ran. The whole AudioSettings object is then sent, and
	 * its listener ignores start and stop.
	 */
	private void setVolumeForTone(final int volume, AudioSettings setting) {
		volumeState.defaultValue = volume;

		MuzoPlayHelper.sendDeviceCommand(setting, new SimpleListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onStop() {

			}
		});
	}

	/**
	 * Used only for source "6"; the listener ignores start and stop.
	 */
	private void setVolumeOnDevice(int volume) {
		MuzoPlayHelper.sendVolume(volume, new SimpleListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onStop() {

			}
		});
	}

	// A master device also pushes the volume to each of its slaves
	private void applyVolumeToDevices(final int volume) {
		// Uses selectedDevice, while the drag handlers use currentDevice.
		final DeviceItem target = WAApplication.instance.selectedDevice;
		if (target == null) {
			return;
		}
		DeviceController dc = WAApplication.instance.getCurrentService();
		target.playerState.getVolume();
		// A device whose slaveType is not "master" gets a volume only while wifiAvailable is
		// false; otherwise this method does not change it.
		if (target.slaveType.equals("master")) {
			for (final DeviceItem item : DeviceCache.getInstance().getSlaves(target.uuid)) {
				item.playerState.getVolume();
				item.playerState.applyVolume(volume);
				// Each slave request is posted and runs after the loop ends; item and volume are
				// final so each Runnable keeps its own values.
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						DeviceHttpRequest.setSlaveVolume(target, item, volume);
					}
				});
			}
			// The master's local state and the current controller are updated after all slave
			// requests have been queued.
			target.playerState.applyVolume(volume);
			if (dc != null) {
				dc.setVolume(volume);
			}
		} else {
			if (!WAApplication.instance.wifiAvailable) {
				target.playerState.applyVolume(volume);
				if (dc != null) {
					dc.setVolume(volume);
				}
			}
		}
	}
}
