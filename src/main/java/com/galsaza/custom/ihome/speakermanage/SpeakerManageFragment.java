/*
 * Lists the known speakers and handles a tap on one of them. A speaker that needs a firmware
 * upgrade opens a blocking dialog that leads to the upgrade flow. Any other tap makes that speaker
 * the current one and closes the activity. Speakers from DeviceManager are each wrapped in a
 * DefaultDeviceSelection and handed to SpeakerGroupAdapter. The list is rebuilt whenever
 * ActionBroadcaster reports a device or slave being added or removed. The observer is added in
 * onResume and removed in onDestroy, so updates also arrive while the fragment is paused.
 */
package com.galsaza.custom.ihome.speakermanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.adapter.SpeakerGroupAdapter;
import com.galsaza.custom.ihome.activity.IHOMEEzlinkActivity;
import com.galsaza.custom.ihome.activity.IHOMEModeActivity;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.command.DeviceSelector;
import com.galsaza.custom.ihome.data.DefaultDeviceSelection;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.action.ActionBroadcaster;
import com.galsaza.model.action.ActionEvent;
import com.galsaza.model.action.ActionInfo;
import com.galsaza.model.c.PlayerUpdateNotifier;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.dlg.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SpeakerManageFragment extends BaseFragment implements Observer
{
	private View mView;
	private TextView tvIndividual;
	private Button btnAddSpeaker;
	private ListView listIndividual;
	private SpeakerGroupAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Unlike the setup pages, binding happens only on first inflation, so the adapter and
		// listeners survive view recreation.
		if(mView == null) {
			mView = inflater.inflate(R.layout.frag_speaker_manage, null);
			bindViews();
			bindListeners();
			
			setBackIcon(mView, R.drawable.global_back1_ihome);
			setBackVisible(mView, true);
			setTitle(mView, WAApplication.resources.getString(R.string.devecelist_devices).toUpperCase());
		}
		return mView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// java.util.Observable.addObserver skips an observer that is already registered, so
		// repeated resumes do not add it twice.
		ActionBroadcaster.getInstance().addObserver(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ActionBroadcaster.getInstance().deleteObserver(this);
	}
	
	private void bindViews()
	{
		tvIndividual = (TextView) mView.findViewById(R.id.tv_individual);
		listIndividual = (ListView) mView.findViewById(R.id.list_individual);
		btnAddSpeaker = (Button) mView.findViewById(R.id.btn_add_speaker);
		
		TextViewUtils.setText(btnAddSpeaker, WAApplication.resources.getString(R.string.devicelist_SET_UP_NEW_SPEAKER));
		TextViewUtils.setText(tvIndividual, WAApplication.resources.getString(R.string.devicelist_Individual_Speakers));
		
		adapter = new SpeakerGroupAdapter(getActivity());
		listIndividual.setAdapter(adapter);
		
		// This fills the list once at bind time; later refreshes come from update.
		loadSpeakers();
	}
	
	private void loadSpeakers()
	{
		List<DefaultDeviceSelection> ldev = new ArrayList<DefaultDeviceSelection>();
		new ArrayList<Object>();
		// Each device is wrapped with a null second argument, in the order getDevices returns
		// them.
		for(final DeviceItem dev : DeviceManager.getInstance().getDevices()){
			ldev.add(new DefaultDeviceSelection(dev, null));
		}
		// The adapter receives a freshly built list on each load, so the list is rebuilt from
		// scratch each time.
		adapter.setDevices(ldev);
	}
	
	private void bindListeners()
	{
		mView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		btnAddSpeaker.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(), IHOMEEzlinkActivity.class);
				// The "param" extra tells the opened activity which flow to start.
				intent.putExtra("param", "ACTION_CONNECT_SPEAKER");
				getActivity().startActivity(intent);
			}
			
		});
		
		listIndividual.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if(adapter==null) return;
				Object obj = adapter.getItem(position);
				// Items of any other type are ignored.
				if(!(obj instanceof DefaultDeviceSelection)) return;
				
				DefaultDeviceSelection dds = (DefaultDeviceSelection) obj;
				final DeviceItem device = dds.selected;
				// Only a device whose status reports needsUpgrade gets the dialog; a null device
				// or status falls to the else branch, and selectDevice receives whatever
				// dds.selected holds.
				if(device!=null&&device.status!=null&&device.status.needsUpgrade()){
					showFirmwareDialog(device);
				}else{
					DeviceSelector selector = new DeviceSelector();
					selector.selectDevice(dds.selected);
					
					// After selecting, the list is redrawn, album info is reset with an empty
					// string, and the activity is finished.
					adapter.notifyDataSetChanged();
					PlayerUpdateNotifier.getInstance().notifyAlbumInfo("");
					getActivity().finish();
				}

			}
			
		});
	}
	
	private void showFirmwareDialog(final DeviceItem device){
		if(device==null) return;
		
		final ConfirmDialog dialog = new ConfirmDialog(getActivity(), R.style.CustomDialog);
		// The setters run after show(), and setMessageColor uses the message view, so it must exist
		// by then.
		dialog.show();
		dialog.setTitleText("");
		dialog.setMessage(WAApplication.resources.getString(R.string.ihome_firmware_error));
		dialog.setConfirmText(WAApplication.resources.getString(R.string.ihome_firmware_txt_006));
		dialog.setMessageColor(WAApplication.resources.getColor(R.color.ihome_text_blue));
		// With cancel hidden and both back and outside touches disabled, confirm is the only way
		// to close the dialog.
		dialog.setCancelVisible(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setOnConfirmClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The device is kept in an application-wide field before the upgrade activity
				// starts.
				WAApplication.instance.selectedDevice = device;
				Intent intent = new Intent(SpeakerManageFragment.this.getActivity(), IHOMEModeActivity.class);
				intent.putExtra("param", "ACIONT_UPGRADE_FIRMWARE");
				getActivity().startActivity(intent);
			}
		});
	}

	@Override
	public void update(Observable observable, Object data) {
		// Observable delivers on the notifying thread, and non-event data is ignored.
		if(data==null) return;
		if(data instanceof ActionEvent) {
			ActionEvent event = (ActionEvent) data;
			final ActionInfo ai = event.getInfo();
			// Only these four action names trigger a reload; every other event is ignored.
			if(ai.action.equals("Action_Slave_Added")||ai.action.equals("Action_Device_Added")||
					ai.action.equals("Action_Slave_Removed")||ai.action.equals("Action_Device_Removed")) {
				// The reload is posted to the UI thread because it changes the adapter that backs
				// the ListView.
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						loadSpeakers();
					}
				});
	 		}
		}
	}
}
