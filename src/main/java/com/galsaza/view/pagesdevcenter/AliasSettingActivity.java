/*
 * Lets the user choose or type a new name for the selected device and sends it to the device.
 * initViews builds a list that starts with an add-name entry, followed by the current name and the
 * preset names. A tap or the NameDialog sets newAlias, and the finish button checks that name
 * against known devices before submitAlias sends it, directly or through the master for a slave. A
 * failed request is resent up to a retry limit. On success the name is stored locally and
 * AliasSuccessActivity opens, receiving the fromWPS value. The static currentDevice is reread from
 * the application in onCreate and onResume.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import config.AppConfig;
import com.galsaza.adapter.AliasAdapter;
import com.galsaza.api.DeviceDao;
import com.galsaza.api.DeviceHttpRequest;
import com.galsaza.api.ui.WindowStyler;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceCache;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.StatusBarHelper;
import com.galsaza.utils.ViewUtils;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.view.dlg.NameDialog;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class AliasSettingActivity extends Activity {
    TextView finishButton;
    ListView listView;
    ImageView cancelButton;
    Button doneButton;
    TextView titleView = null;
    /**
     * Created on the UI thread, so it is bound to the main looper.
     */
    private Handler handler = new Handler();
    DeviceDao deviceStore = new DeviceDao();
    /**
     * Static, so it keeps the last selected device even after this screen is gone;
     * exitWithTransition reads it.
     */
    public static DeviceItem currentDevice;
    public String fromWps = "";
    private Resources resources = null;
    /**
     * Shared by both rename paths and never reset while the activity lives, so failures on an
     * earlier attempt count toward the limit.
     */
    private int retryCount = 0;
    private final int maxRetries = 3;
    private boolean pending = false;
    private boolean fromOption = false;
    /**
     * Stays null until an entry is picked or a name is confirmed in the dialog; submitAlias treats
     * null as nothing to rename and just closes.
     */
    private String newAlias = null;
    String[] aliasOptions;
    AliasAdapter aliasAdapter;
    NameDialog inputDialog;
    /**
     * Receives picks from the adapter and from the dialog, which passes position -1; a rejected
     * pick only shows a toast.
     */
    AliasAdapter.Listener aliasListener = new AliasAdapter.Listener() {
        @Override
        public void onAliasSelected(int position, String alias) {
            newAlias = alias;
        }

        @Override
        public void onAliasRejected(int position, String alias) {
            WAApplication.instance.showToast(AliasSettingActivity.this, true, getString(R.string.alias_has_existed));
        }
    };
    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == cancelButton) {
                exitWithTransition();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_rename);
        currentDevice = WAApplication.instance.selectedDevice;
        Intent intent = this.getIntent();
        // fromWPS takes priority: when both extras are present, fromOption stays false.
        if (intent != null) {
            if (intent.hasExtra("fromWPS")) {
                this.fromWps = intent.getStringExtra("fromWPS");
            } else if (intent.hasExtra("fromOption")) {
                this.fromOption = true;
            }
        }
        Log.i("ALIAS", "SETTING fromWPS: " + this.fromWps);
        this.initViews();
        this.initListeners();
        this.initDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentDevice = WAApplication.instance.selectedDevice;
    }

    /**
     * Closes the screen with the exit animation. onDeviceChanged is called only when opened from
     * WPS, alexaRename is on and the device reports a version.
     */
    private void exitWithTransition() {
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        if (fromWps != null && !fromWps.trim().equals("")) {
            if (AppConfig.alexaRename && !StringUtils.isEmpty(currentDevice.status.softwareVersion)) {
                onDeviceChanged(currentDevice);
                return;
            }
        }
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        titleView = (TextView) findViewById(R.id.vtitle);
        titleView.setText(titleView.getText().toString().toUpperCase());
        finishButton = (TextView) findViewById(R.id.vmore);
        cancelButton = (ImageView) findViewById(R.id.valias_editor_cancel);
        listView = (ListView) findViewById(R.id.vlist);

        // The preset names come from a string array; they go in the checked map and fill the list
        // after the current name.
        aliasOptions = getResources().getStringArray(R.array.devicemanage_devicerename_list_002);

        // Holds only the current device name at first, so the loop below queues every preset
        // except that name; for example, name Kitchen with presets [Office, Kitchen, Bedroom]
        // gives the list [Kitchen, Bedroom, Office].
        Set<String> aliasSet = new HashSet<String>(20);
        Set<String> speakerSets = new TreeSet<String>();
        if (WAApplication.instance.selectedDevice != null) {
            speakerSets.add(WAApplication.instance.selectedDevice.name);
            aliasSet.add(WAApplication.instance.selectedDevice.name);
        }
        Vector<String> aliasList = new Vector<String>(20);
        aliasList.addAll(aliasSet);
        // A null comparator makes the sort use natural String order.
        Collections.sort(aliasList, null);

        Vector<String> queued = new Vector<String>(20);
        boolean contains = false;
        for (int i = 0; i < aliasOptions.length; i++) {
            contains = false;
            Iterator<String> iterator = aliasSet.iterator();
            while (iterator.hasNext()) {
                String tmp = iterator.next();
                if (tmp.equals(aliasOptions[i])) {
                    contains = true;
                    break;
                }
            }

            if (contains == false) {
                queued.add(aliasOptions[i]);
            }
        }
        Collections.sort(queued);
        aliasList.addAll(queued);

        // Presets are added only after the list is built, so the checked map below gets an
        // unchecked entry for every preset as well.
        for (int i = 0; i < aliasOptions.length; i++) {
            aliasSet.add(aliasOptions[i]);
        }

        List<String> nameList = new ArrayList<String>();
        Map<String, Boolean> checkMap = new HashMap<String, Boolean>();

        nameList.addAll(speakerSets);

        Iterator<String> iterator = aliasSet.iterator();
        while (iterator.hasNext()) {
            checkMap.put(iterator.next(), false);
        }

        aliasAdapter = new AliasAdapter(this);
        String aliasText = getString(R.string.alias_adder);
        // The add-name entry is put at index 0, the position that onItemClick treats as opening
        // the name dialog.
        aliasList.add(0, aliasText);
        checkMap.put(aliasText, false);

        DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
        if (selectedDevice != null) {
            // Written after all the false entries, so the current device name is the only checked
            // entry.
            checkMap.put(selectedDevice.name, true);
        }

        aliasAdapter.setItems(aliasList);
        aliasAdapter.setCheckedMap(checkMap);
        aliasAdapter.setNames(nameList);
        aliasAdapter.setListener(aliasListener);

        listView.setAdapter(aliasAdapter);

        // check device name selection
        int selectedIndex = 0;
        // Only lists longer than 20 entries scroll. When the current name is found past index 7
        // the list is scrolled so it sits seven rows below the top; for example, index 12 selects
        // row 5.
        if (selectedDevice != null && aliasList.size() > 20) {
            for (; selectedIndex < aliasList.size(); selectedIndex++) {
                String name = aliasList.get(selectedIndex);
                if (name.equals(selectedDevice.name)) {
                    if (selectedIndex > 7) {
                        listView.setSelection(selectedIndex - 7);
                    }
                    break;
                }
            }
        }

        this.applyWindowStyle();
        this.styleFinishButton();
    }

    public void initListeners() {
        this.cancelButton.setOnClickListener(cancelListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the add-name entry, so it opens the dialog instead of being checked;
                // reset clears the dialog before each showing.
                if (position == 0) {
                    if (inputDialog.isShowing() == false) {
                        inputDialog.reset();
                        inputDialog.show();
                    }
                } else {
                    aliasAdapter.selectItem(position);
                }
            }
        });

        if (doneButton != null) {
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AliasSettingActivity.this.finish();
                }
            });
        }

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null newAlias is reported as not existing, so it reaches submitAlias, which
                // only closes the screen.
                if (aliasExists(newAlias)) {
                    WAApplication.instance.showToast(AliasSettingActivity.this, true, getString(R.string.dev_alias_exist));
                } else {
                    submitAlias(newAlias);
                }

                // Runs whether or not the name was accepted, so the Alexa link screen can open
                // even after the duplicate toast.
                if (AppConfig.alexaLinkEnabled && !fromOption) {
                    if (!StringUtils.isEmpty(WAApplication.instance.selectedDevice.status.softwareVersion)) {
                        Intent intent = new Intent(AliasSettingActivity.this, LinkDeviceAddActivity.class);
                        intent.putExtra("isAlexaLanguage", true);
                        AliasSettingActivity.this.startActivity(intent);
                    }
                }
            }
        });
    }

    public void initDialog() {
        inputDialog = new NameDialog(this);
        inputDialog.setListener(new NameDialog.Listener() {
            @Override
            public void onConfirm(Dialog d, String name) {

                // A name is rejected when it is already in the list or matches a known device name
                // in any case.
                if (aliasAdapter.getItems().contains(name) || aliasExists(name)) {
                    WAApplication.instance.showToast(AliasSettingActivity.this, true, getString(R.string.dev_alias_exist));
                } else {
                    d.dismiss();

                    // A blank name closes the dialog without adding anything. Otherwise every
                    // entry from index 1 on is unchecked, the new name is added last, checked and
                    // scrolled into view, and the listener records it as newAlias.
                    if (name.trim().length() > 0) {
                        for (int i = 1; i < aliasAdapter.getItems().size(); i++) {
                            aliasAdapter.getCheckedMap().put(aliasAdapter.getItems().get(i), false);
                        }
                        aliasAdapter.getItems().add(name);
                        aliasAdapter.getCheckedMap().put(name, true);
                        aliasAdapter.notifyDataSetChanged();
                        listView.setSelection(aliasAdapter.getCount() - 1);

                        if (aliasListener != null) {
                            aliasListener.onAliasSelected(-1, name);
                        }
                    }
                }
            }
        });

        // Theme and status-bar styling run here, after the dialog is set up and after initViews.
        ViewUtils.applyTheme((ViewGroup) this.getWindow().getDecorView());
        StatusBarHelper.apply(this);
        this.styleViews();
    }

    private void styleViews() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.vcontent);
        // The header gets the theme color and the cancel button gets the back icon.
        findViewById(R.id.vheader).setBackgroundColor(getResources().getColor(R.color.bg_theme));
        cancelButton.setImageResource(R.drawable.global_deviceaddflow_back_default);
    }

    /**
     * Returns true when any device known to DeviceManager, or any cached device, has a non-empty
     * name equal to alias in any case. Null returns false. An exception on one entry is caught, so
     * the scan goes on with the next device.
     */
    public boolean aliasExists(String alias) {
        if (alias == null)
            return false;
        List<DeviceItem> devices = DeviceManager.getInstance().getDevices();
        DeviceItem[] localdevices = DeviceCache.getInstance().getCachedDevices().toArray(new DeviceItem[0]);

        for (int i = 0; i < devices.size(); i++) {
            try {
                DeviceItem one = devices.get(i);
                if (one != null) {
                    if (one.name.length() > 0 && alias.equalsIgnoreCase(one.name)) {
                        return true;
                    }
                }
            } catch (Exception e) {
            }
        }

        for (int i = 0; i < localdevices.length; i++) {
            try {
                DeviceItem one = localdevices[i];
                if (one != null) {
                    if (one.name.length() > 0 && alias.equalsIgnoreCase(one.name)) {
                        return true;
                    }
                }
            } catch (Exception e) {

            }
        }

        return false;
    }

    private void submitAlias(String alias) {
        // An empty or null name closes the screen without sending anything.
        if (alias == null || alias.length() == 0) {
            exitWithTransition();
            return;
        }

        final DeviceItem device = WAApplication.instance.selectedDevice;
        if (device == null) {
            return;
        }

        // The loading indicator stays up until a rename callback ends or one of the early returns
        // below hides it.
        WAApplication.instance.showLoading(this, true, getString(R.string.pleasewait));
        // A slave is renamed directly when wifiAvailable is false. Otherwise it needs a cached
        // entry and a master found by its router field, and the request goes through that master.
        if (device.slaveType.equals("slave")) {
            if (WAApplication.instance.wifiAvailable == false) {
                this.renameDevice(device, alias);
            } else {
                DeviceItem dev = DeviceCache.getInstance().get(device.uuid);
                if (dev == null) {
                    WAApplication.instance.showLoading(this, false, null);
                    return;
                }
                DeviceItem masterDevice = DeviceManager.getInstance().findDevice(device.router);
                if (masterDevice == null) {
                    WAApplication.instance.showLoading(this, false, null);
                    return;
                }
                this.renameSlaveDevice(masterDevice, device, alias);
            }
        } else if (device.slaveType.equals("master")) {
            this.renameDevice(device, alias);
        }
    }

    private void renameDevice(final DeviceItem device, final String alias) {
        // Each error raises retryCount and resends; the check runs before sending, so counts 0 to
        // 3 send and the fourth failure (count 4) hides loading and closes, giving four attempts
        // in all.
        if (retryCount > maxRetries) {
            WAApplication.instance.showLoading(this, false, null);
            exitWithTransition();
            return;
        }
        DeviceHttpRequest.sendCommand(device, alias, new NoOpCallback() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                retryCount++;
                renameDevice(device, alias);
            }

            @Override
            public void onSuccess(HttpResponse2 response) {
                super.onSuccess(response);

                // The screen is closed before saveAliasLocally starts the success screen, so the
                // success screen opens while this one is finishing.
                WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);
                exitWithTransition();
                saveAliasLocally(alias, device);
            }
        });
    }

    private void renameSlaveDevice(final DeviceItem master, final DeviceItem slave, final String alias) {
        // Same retry rule as renameDevice, sharing the same counter.
        if (retryCount > maxRetries) {
            WAApplication.instance.showLoading(this, false, null);
            exitWithTransition();
            return;
        }

        DeviceHttpRequest.sendCommandViaMaster(master, slave, alias, new NoOpCallback() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                retryCount++;
                renameSlaveDevice(master, slave, alias);
            }

            @Override
            public void onSuccess(HttpResponse2 response) {
                super.onSuccess(response);

                WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);
                exitWithTransition();
                saveAliasLocally(alias, slave);
            }
        });
    }

    private void saveAliasLocally(String alias, DeviceItem device) {
        if (alias.equals("") || device == null) {
            return;
        }
        // The old name is read before device.name is overwritten, because device is normally the
        // selected device itself and the cache lookup below needs the old name.
        String oldName = WAApplication.instance.selectedDevice.name;
        device.name = alias;
        deviceStore.update(device.uuid, device);

        // Every cached device listed under the old name gets the new alias.
        List<DeviceItem> devlist = DeviceCache.getInstance().getDevicesByName(oldName);
        for (int i = 0; i < devlist.size(); i++) {
            devlist.get(i).alias = alias;
        }
        // fromWPS is passed on so the success screen receives the same flag.
        startActivity(new Intent(this, AliasSuccessActivity.class).putExtra("fromWPS", fromWps));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back only finishes, with no save and no exit animation.
            this.finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void applyWindowStyle() {
        WindowStyler.apply(this.getWindow().getDecorView(), R.color.content_bg, 0);
    }

    private void styleFinishButton() {
        finishButton.setText(getString(R.string.global_finish));
        finishButton.setTextColor(0xffffffff);
        Drawable drawable = new ColorDrawable();
        // A ColorDrawable with no color set replaces the layout background behind the finish text.
        finishButton.setBackgroundDrawable(drawable);
    }

    private void onDeviceChanged(DeviceItem item) {
    }
}
