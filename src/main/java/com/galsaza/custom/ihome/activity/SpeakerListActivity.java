/*
 * Lists the known speakers in a RecyclerView, with standalone devices first and grouped ones after
 * them, and keeps the rows current from ActionBroadcaster events. onCreate builds the list through
 * initVolumeController, wires the back and manage buttons, then calls the empty onAfterSetup hook.
 * Device and slave add/remove events rebuild the whole list. Drag-UI events find the visible row
 * whose holder tag equals the device uuid and post a targeted rebind through uiHandler. When the
 * list comes out empty, the activity opens IHOMEEzlinkActivity's device search and closes.
 */
package com.galsaza.custom.ihome.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.adapter.ChannelViewHolder;
import com.galsaza.custom.ihome.adapter.GroupSpeakerAdapter;
import com.galsaza.custom.ihome.data.DeviceSelection;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.action.ActionBroadcaster;
import com.galsaza.model.action.ActionEvent;
import com.galsaza.model.action.ActionInfo;
import com.galsaza.model.action.DragData;
import com.galsaza.service.DeviceCache;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.wificonfig.TextViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SpeakerListActivity extends IHOMEBaseActivity implements Observer  {
	
	RecyclerView deviceList = null;
	GroupSpeakerAdapter deviceAdapter = null;
	/**
	 * Bound to the looper of the thread that constructs the activity, which is the main thread;
	 * dispatchDragUpdate posts row rebinds through it.
	 */
	private Handler uiHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_speaker_list);
		
		initVolumeController();
		setupButtons();
		onAfterSetup();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// java.util.Observable ignores a repeated addObserver for the same observer, so repeated
		// resumes register once. Events keep arriving while paused, until onDestroy removes the
		// observer.
		ActionBroadcaster.getInstance().addObserver(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActionBroadcaster.getInstance().deleteObserver(this);
	}
	
	// devices without slaves come first, grouped masters after them
	private List<DeviceSelection> buildDeviceList() {
		// Example: devices A (no slaves), B (two slaves) and C (none) yield A, C, B, each group
		// keeping the order of DeviceManager.getDevices().
		List<DeviceSelection> master = new ArrayList<DeviceSelection>();
		List<DeviceSelection> slave = new ArrayList<DeviceSelection>();
		List<DeviceItem> result = DeviceManager.getInstance().getDevices();
		for(DeviceItem item: result) {
			List<DeviceItem> items = DeviceCache.getInstance().getSlaves(item.uuid);
			// A null or empty slave list both count as standalone; DeviceSelection receives the
			// list as returned, null included.
			if(items != null && items.size() > 0) {
				slave.add(new DeviceSelection(item, items));
			} else {
				master.add(new DeviceSelection(item, items));
			}
		}
		
		master.addAll(slave);
		
		return master;
	}
	
	
	/**
	 * Creates deviceList and deviceAdapter, which refreshDevices and update() rely on. onCreate
	 * calls it before onResume registers the observer, so no event can reach update() before they
	 * exist.
	 */
	public void initVolumeController() {
		View v = findViewById(R.id.head_line);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
		
		TextView tv = (TextView) findViewById(R.id.tv_ezlink_title);
		TextViewUtils.setText(tv, WAApplication.resources.getString(R.string.devicelist_UPSTAIRS));
		Button btn = (Button) findViewById(R.id.btn_ezlink_pre);
		if (btn != null) {
			Drawable d1 = WAApplication.instance.getResources().getDrawable(R.drawable.global_back1_ihome);
			d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
			btn.setCompoundDrawables(d1, null, null, null);
		}
		
		btn = (Button) findViewById(R.id.btn_ezlink_next);
		if (btn != null) {
			Drawable d1 = WAApplication.instance.getResources().getDrawable(R.drawable.select_device_manage);
			d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
			btn.setCompoundDrawables(null, null, d1, null);
		}
		
		deviceList = (RecyclerView)findViewById(R.id.recyclerView);
		deviceAdapter = new GroupSpeakerAdapter(this);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		deviceList.setLayoutManager(mLayoutManager);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		deviceList.setAdapter(deviceAdapter);
		deviceList.setItemAnimator(new DefaultItemAnimator());
		refreshDevices();
	}
	
	private void refreshDevices() {
		List<DeviceSelection> devList = buildDeviceList();
		// An empty list skips the adapter update and closes the activity, including when a removal
		// event leaves no devices.
		if (devList.size() < 1) {
			openEzlinkSearch();
			return;
		}
		deviceAdapter.updateDevices(devList);
		// View.post runs notifyDataSetChanged on the UI thread, whichever thread called
		// refreshDevices.
		deviceList.post(new Runnable() {
			@Override
			public void run() {
				deviceAdapter.notifyDataSetChanged();
			}
		});
		
	}
	
	/**
	 * Empty hook, called last in onCreate once the list and buttons exist.
	 */
	public void onAfterSetup() {
		
	}
	
	public void setupButtons() {
		Button btn = (Button) findViewById(R.id.btn_ezlink_pre);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		btn = (Button) findViewById(R.id.btn_ezlink_next);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_SPEAKER_MANAGE makes SpeakerSettingsActivity show
					// SpeakerManageFragment.
					Intent intent = new Intent(SpeakerListActivity.this, SpeakerSettingsActivity.class);
					intent.putExtra("param", "ACTION_SPEAKER_MANAGE");
					startActivity(intent);
				}
			});
		}
	}
	
	private void openEzlinkSearch() {
		Intent intent = new Intent(this, IHOMEEzlinkActivity.class);
		intent.putExtra("param", "ACTION_SEARCH_DEVICE");
		startActivity(intent);
		this.finish();
	}
	

	@Override
	public void update(Observable observable, Object data) {
		// Null data and anything that is not an ActionEvent are ignored.
		if(data == null) {
			return;
		}
		
		if(data instanceof ActionEvent) {
			ActionEvent actionEvent = (ActionEvent) data;
			ActionInfo actionInfo = actionEvent.getInfo();
			
			if(actionInfo.action.equals("Action_Slave_Added") ||
			   actionInfo.action.equals("Action_Device_Added") ||
			   actionInfo.action.equals("Action_Slave_Removed") ||
			   actionInfo.action.equals("Action_Device_Removed")) {
				refreshDevices();
			} else if(actionInfo.action.equals("Action_Update_DragUI_Channel")  ||
					  actionInfo.action.equals("Action_Update_DragUI_Volume") ||
					  actionInfo.action.equals("Action_Update_DragUI_All")) {
				
				// The three drag actions are expected to carry DragData; an empty uuid or an
				// unknown device ends handling.
				DragData d = (DragData)actionEvent.getData();
				if(TextUtils.isEmpty(d.uuid)) {
					return;
				}
				
				DeviceItem item = DeviceManager.getInstance().findDevice(d.uuid);
				if(item == null) {
					return;
				}
				
				// Only rows currently attached to the RecyclerView are searched. If the device's
				// row is off screen, nothing is updated here; the loop stops at the first matching
				// tag.
				int count = deviceList.getChildCount();
				if(count > 0) {
					for (int i = 0; i < count; i++) {
						View view = deviceList.getChildAt(i);
						RecyclerView.ViewHolder vh =  deviceList.getChildViewHolder(view);
						if(vh instanceof ChannelViewHolder) {
							ChannelViewHolder cvh = (ChannelViewHolder) vh;
							if (cvh.tag.equals(d.uuid)) {
								Log.i("StatusStatus", " SpeakerListActivity devUUID:"+d.uuid+"  Name:"+item.name);
								dispatchDragUpdate(actionInfo.action, cvh, item);
								return;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing until the adapter exists. Otherwise it picks one adapter bind per action on the
	 * UI handler: channel mode, volume, or group info. Group info reads the slave list inside the
	 * Runnable, so it reflects the cache when the post runs.
	 */
	private void 	dispatchDragUpdate(final String action, final ChannelViewHolder holder, final DeviceItem device) {
		if(deviceAdapter == null) {
			return;
		}
		
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if(action.equals("Action_Update_DragUI_Channel")) {
					Log.i("StatusStatus", " SpeakerListActivity updateChannel");
					deviceAdapter.bindChannelMode(holder, device);
				} else if(action.equals("Action_Update_DragUI_Volume")) {
					Log.i("StatusStatus", " SpeakerListActivity updateVolum");
					deviceAdapter.bindVolume(holder, device);
				} else if(action.equals("Action_Update_DragUI_All")) {
					Log.i("StatusStatus", " SpeakerListActivity updateStatus");
					List<DeviceItem> items = DeviceCache.getInstance().getSlaves(device.uuid);
					deviceAdapter.bindGroupInfo(holder, device, items);
				} 
			}
		});
		
	}
}
