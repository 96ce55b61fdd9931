/*
 * Shows the details of WAApplication.instance.selectedDevice as a list of rows under three
 * headers: Wi-Fi status, hotspot status and other information. Clicking a row can rename the
 * hotspot, change its password or hidden-SSID flag, change language or Alexa language, open the
 * zip-code flow, upgrade firmware or restore factory settings. onCreate runs initViews, which
 * starts the Alexa-language and zip-code fetches, fills the label map and requests the device
 * property. The property callback builds PropertyItem rows; each row's key picks both its label
 * and its click action. Most change actions show the loading indicator, send one request and then
 * close the activity, either after a fixed delay or after a short polling timer.
 */
package com.galsaza.view.pagesdevconfig;

import config.AppConfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.adapter.PropertyAdapter;
import com.galsaza.api.DeviceApi;
import com.galsaza.api.alexa.AlexaApi;
import com.galsaza.firmware.ModelNameUtils;
import com.galsaza.firmware.UpdateFlags;
import com.galsaza.api.switcher.DeviceSwitchListener;
import com.galsaza.api.switcher.DeviceSwitcher;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.PropertyItem;
import com.galsaza.model.flags.BitmaskUtils;
import com.galsaza.model.flags.FeatureFlags;
import com.galsaza.service.DeviceManager;
import com.galsaza.storage2.WifiPasswordStore;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateState;
import com.galsaza.utils.FirmwareUpdateWithApp.UpgradeHelper;
import com.galsaza.utils.InputValidator;
import com.galsaza.utils.StatusBarHelper;
import com.galsaza.utils.WifiNameFormatter;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.view.dlg.ChoiceDialog;
import com.galsaza.view.dlg.ChoiceListener;
import com.galsaza.view.dlg.LanguageDialog;
import com.galsaza.view.dlg.LoadingDialog;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.dlg.NameDialog;
import com.galsaza.view.dlg.AlertDialog2;
import com.galsaza.view.dlg.PasswordDialog;
import com.galsaza.view.dlg.SpeakerNameDialog;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deprecation warnings are suppressed for the whole class, which covers Display.getWidth/getHeight
 * and Resources.getColor(int) used below. Both context and activity are set to this instance in
 * onCreate; activity is used to return to the UI thread from network callbacks in
 * showPasswordDialog.
 */
@SuppressWarnings("deprecation")
public class AboutDeviceActivity extends Activity {

    public Context context;
    public Activity activity;

    // UI-Elements
    Button backButton = null;
    TextView titleView = null;
    ListView listView = null;
    PropertyAdapter adapter = null;

    /**
     * loadingDialog is created non-cancelable in initViews. The progress indicator actually shown
     * and hidden by the flows below is WAApplication.instance.showLoading, not this dialog.
     */
    LoadingDialog loadingDialog;
    /**
     * Single dialog reused by confirmFactoryReset; its listener is replaced each time the reset
     * prompt opens.
     */
    MessageDialog messageDialog;
    /**
     * Created with the activity, so its delayed runnables run on the UI thread; it drives the
     * fixed 3000 ms exits after requests sent without a callback.
     */
    Handler handler = new Handler();

    /**
     * Rebuilt from scratch on every buildItems call and handed to the adapter; setAlexaLanguage
     * edits the key-16 row in place.
     */
    private List<PropertyItem> items;
    private int retryCount = 0;
    /**
     * Set true only when a device property has arrived and false on fetch failure; list clicks are
     * ignored while it is false.
     */
    private boolean connected = false;
    /**
     * Latest property received; the same object is also stored as selectedDevice.status.
     */
    private DeviceProperty deviceStatus;
    /**
     * Maps a row key to its localized label. The keys match PropertyItem.key values in buildItems
     * and the cases in the list click switch, so a row whose key has no entry gets a null label.
     */
    HashMap<Byte, String> propertyNames = new HashMap<Byte, String>();
    /**
     * Created in initSettings, after initViews has already started the property fetch; only the
     * password dialog uses it, saving the hotspot password under the device SSID.
     */
    WifiPasswordStore passwordStore;
    /**
     * Application-level resources, assigned first thing in initViews because fillPropertyNames and
     * buildItems read labels through it.
     */
    private Resources resources = null;

    /**
     * Holds whatever fetchAlexaLanguage has produced by the time buildItems runs. A reply arriving
     * after the rows are built does not update the existing key-16 row.
     */
    private String alexaLanguage = "";
    /**
     * Set by fetchZipCode only for a non-blank reply. It is read when the key-17 row is built,
     * just as alexaLanguage is.
     */
    private String zipCode = "";


    final UpdateFlags.UpdateMarker callback = new UpdateFlags.UpdateMarker() {
        final Activity owner = AboutDeviceActivity.this;
    };
    AlertDialog2 noticeDialog = null;

    /**
     * Order matters here. initViews creates the button, list and adapter that bindListeners
     * attaches to, and setContentView must come first so findViewById can find them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        setContentView(R.layout.act_about_device);
        initViews();
        bindListeners();
        initSettings();
    }



    /**
     * The parameter shadows the field of the same name; initViews passes the field itself, so both
     * names refer to one map. Labels are fetched once and stored under their row keys.
     */
    private void fillPropertyNames(Map<Byte, String> propertyNames) {
        String name = resources.getString(R.string.devproperty_DeviceName);
        String firmwareName = resources.getString(R.string.devproperty_FirmwareVersion);
        String hardwareName = resources.getString(R.string.devproperty_HardwareVersion);
        String ethernetIPName = resources.getString(R.string.devproperty_EthernetIP);
        String language = resources.getString(R.string.devproperty_Language);
        String lanIPName = resources.getString(R.string.devproperty_LANIP);
        String password = resources.getString(R.string.devproperty_DevicePassword);
        String reset = resources.getString(R.string.devproperty_RestoreFactorySettings);
        String router = resources.getString(R.string.devproperty_Router);
        String ssid = resources.getString(R.string.devproperty_SSID);
        String hiddenSsid = resources.getString(R.string.devproperty_hidden_ssid);
        String uuid = resources.getString(R.string.devproperty_UUID);
        String alexaLanguage = resources.getString(R.string.item_AlexaLanguage);
        String zipCode = resources.getString(R.string.item_ZipCode);
        String device_buildDate = resources.getString(R.string.devproperty_BuildDate);
        String macAddress = resources.getString(R.string.devproperty_MAC);
        String rssi = resources.getString(R.string.devproperty_WIFIStrength);

        propertyNames.put((byte) 0, name);
        propertyNames.put((byte) 13, rssi);

        propertyNames.put((byte) 3, firmwareName);
        propertyNames.put((byte) 2, hardwareName);
        propertyNames.put((byte) 6, ethernetIPName);
        propertyNames.put((byte) 9, language);
        propertyNames.put((byte) 5, lanIPName);
        propertyNames.put((byte) 10, password);
        propertyNames.put((byte) 11, reset);
        propertyNames.put((byte) 8, router);
        propertyNames.put((byte) 1, ssid);
        propertyNames.put((byte) 14, hiddenSsid);
        propertyNames.put((byte) 4, uuid);
        propertyNames.put((byte) 7, device_buildDate);
        propertyNames.put((byte) 12, macAddress);

        // Key 16 is registered only under the same Alexa conditions that buildItems checks before
        // adding that row. Evaluating this needs selectedDevice and its status to be non-null.
        if (AppConfig.alexaEnabled && AppConfig.alexaSupported && !StringUtils.isEmpty(WAApplication.instance.selectedDevice.status.platformTag)) {
            propertyNames.put((byte) 16, alexaLanguage);
        }
        // The zip-code label is always present, but its row appears only when the device reports
        // zipCodeAvailable.
        propertyNames.put((byte) 17, zipCode);

    }

    /**
     * Shows the loading indicator, which fetchDeviceStatus hides on both success and failure. It
     * is also re-run after every hidden-SSID change to refresh the list.
     */
    private void loadDeviceInfo() {
        DeviceItem device = WAApplication.instance.selectedDevice;
        WAApplication.instance.showLoading(this, true, getString(R.string.pleasewait));
        // A "slave" device is queried through its master, found by the id in device.router, with
        // the slave passed as the second argument. Any other device is queried directly with a
        // null second argument. slaveType must be non-null.
        if (device.slaveType.equals("slave")) {
            DeviceItem master = DeviceManager.getInstance().findDevice(device.router);
            fetchDeviceStatus(master, device);
        } else {
            fetchDeviceStatus(device, null);
        }

    }

    /**
     * Requests the property through DeviceApi. On success it switches to the UI thread before
     * touching fields and views, then builds the rows.
     */
    private void fetchDeviceStatus(DeviceItem device, DeviceItem slave) {
        DeviceApi.fetchDeviceProperty(device, slave, new DeviceApi.PropertyCallback() {
            @Override
            public void onProperty(String deviceID, final DeviceProperty status) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connected = true;
                        deviceStatus = status;
                        // Replacing selectedDevice.status makes later reads such as password,
                        // hiddenSsid and languageMask see the freshly fetched values.
                        WAApplication.instance.selectedDevice.status = status;
                        WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
                        if (AppConfig.compactLayout) {
                            buildItems(status);
                        } else {
                            buildItems(status);
                        }
                    }
                });
            }

            // Clearing connected makes the list ignore clicks; rows built from an earlier
            // successful fetch stay on screen.
            @Override
            public void onFailure(Throwable error) {
                connected = false;
                WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
            }
        });
    }

    /**
     * Converts an RSSI string in dBm to a 0–100 percentage using integer arithmetic. Examples: -50
     * or above gives 100; -51 gives 24 + (29*26)/10 = 99; -60 gives 24 + 52 = 76; -80 gives 24;
     * -85 gives (5*26)/10 = 13; -90 and below give 0. A non-numeric string throws
     * NumberFormatException.
     */
    private int rssiToPercent(String rssi_) {
        int rssi = Integer.parseInt(rssi_);
        int rssiPercent = 0;
        if (rssi >= -50)
            rssiPercent = 100;
        else if (rssi >= -80) //微弱
            rssiPercent = 24 + ((rssi + 80) * 26) / 10;
        else if (rssi >= -90) //差
            rssiPercent = ((rssi + 90) * 26) / 10;
        else //最差
            rssiPercent = 0;
        return rssiPercent;
    }

    /**
     * Replaces the whole row list from one property object. Each section starts with a key -1
     * header, and each data row is added only when its source field is present. Row labels come
     * from propertyNames by key, and the list click switch acts on the same key. Any exception,
     * for example from rssiToPercent, is caught; setItems is then skipped and the previous rows
     * stay shown.
     */
    private void buildItems(DeviceProperty status) {
        if (status == null)
            return;

        try {
            String wifiStatus = resources.getString(R.string.deviceInfo_WiFiStatus);
            String hotspotStatus = resources.getString(R.string.deviceInfo_HotspotStatus);
            String otherInformation = resources.getString(R.string.deviceInfo_OtherInformation);

            items = new ArrayList<>();
            DeviceItem selectedDevice = WAApplication.instance.selectedDevice;

            // Header rows use key -1, which falls to the default case of the click switch and does
            // nothing.
            PropertyItem item = new PropertyItem();
            item.key = -1;
            item.label = wifiStatus;
            item.clickable = true;
            item.visible = true;
            items.add(item);

            // Router row, key 8, showing the formatted ESSID. For a "slave" device with a known
            // master, the master's ssid is shown instead. Key 8 has an empty case in the click
            // switch.
            if (status.essid != null) {
                item = new PropertyItem();
                item.key = 8;
                item.value = WifiNameFormatter.format(status.essid);

                if (selectedDevice != null && selectedDevice.slaveType.equals("slave")) {
                    String masterID = selectedDevice.router;
                    DeviceItem master = DeviceManager.getInstance().findDevice(masterID);
                    if (master != null) {
                        item.value = master.ssid;
                    }
                }
                item.label = propertyNames.get((byte) 8);
                item.visible = true;
                item.clickable = true;
                items.add(item);
            }
            // Signal row, key 13; it is not clickable and shows the percentage from rssiToPercent.
            if (status.rssi != null && !StringUtils.isEmpty(status.rssi)) {
                item = new PropertyItem();
                item.key = 13;
                item.label = propertyNames.get((byte) 13);
                item.visible = true;
                item.clickable = false;
                item.value = rssiToPercent(status.rssi) + "%";
                items.add(item);
            }
            // The LAN IP comes from the selected DeviceItem, not from the fetched property.
            if (selectedDevice.ip != null) {
                item = new PropertyItem();
                item.key = 5;
                item.value = selectedDevice.ip;
                item.label = propertyNames.get((byte) 5);
                item.visible = true;
                item.clickable = true;
                items.add(item);
            }
            if (status.macAddress != null && status.macAddress.length() > 0) {
                item = new PropertyItem();
                item.key = 12;
                item.value = status.macAddress;
                item.label = propertyNames.get((byte) 12);
                item.visible = true;
                item.clickable = true;
                items.add(item);
            }

            item = new PropertyItem();
            item.key = -1;
            item.label = hotspotStatus;
            item.clickable = true;
            item.visible = true;
            items.add(item);

            // Hotspot SSID row, key 1. Clicking it calls renameDevice, which returns immediately
            // unless AppConfig.renameEnabled is set; the same flag selects style 1 here. For slave
            // types it is style 0 and not clickable.
            if (status.ssid != null) {
                item = new PropertyItem();
                item.visible = true;
                if (selectedDevice.slaveType.endsWith("slave")) {
                    item.style = 0;
                    item.clickable = false;
                } else {
                    if (AppConfig.renameEnabled) {
                        item.style = 1;
                    } else {
                        item.style = 0;
                    }
                    item.clickable = true;
                }
                item.key = 1;
                item.value = status.ssid;
                item.label = propertyNames.get((byte) 1);
                items.add(item);
            }

            // Hidden-SSID row, key 14, added only for non-slave devices. Its checkbox goes through
            // the adapter check listener, not the click switch, which has no case for 14.
            if (status.hiddenSsid != null) {
                item = new PropertyItem();
                item.visible = true;
                if (selectedDevice.slaveType.endsWith("slave")) {
                    item.style = 0;
                    item.clickable = false;
                } else {
                    DeviceItem device = WAApplication.instance.selectedDevice;
                    if (device != null) {
                        // When the device status reports no hidden-SSID support, the value is
                        // blanked and "0" is sent through setFeatureFlag. That request reloads the
                        // device info and rebuilds this list when it completes.
                        if (device.status.hasHiddenSsid()) {
                            item.value = status.hiddenSsid;
                        } else {
                            item.value = "";
                            setFeatureFlag("0"); //OFF
                        }
                    }
                    item.style = 0;
                    item.clickable = true;
                    item.key = 14;
                    item.label = propertyNames.get((byte) 14);
                    items.add(item);
                }
            }
            // Password row, key 10. It carries the trimmed password state in extra, the current
            // password as value, the hotspot SSID as userName and the hiddenSsid string as onOff,
            // all taken from selectedDevice.status.
            if (!selectedDevice.slaveType.equals("slave") && status.passwordState != null) {
                String hotspotPwdState = status.passwordState.trim();
                item = new PropertyItem();
                item.extra = hotspotPwdState;
                hotspotPwdState.equals("0");
                item.label = propertyNames.get((byte) 10);
                item.value = WAApplication.instance.selectedDevice.status.password;
                item.style = 1;
                item.key = 10;
                item.userName = WAApplication.instance.selectedDevice.status.ssid;
                item.onOff = WAApplication.instance.selectedDevice.status.hiddenSsid;
                item.visible = true;
                item.clickable = true;
                items.add(item);
            }


            item = new PropertyItem();
            item.key = -1;
            item.label = otherInformation;
            item.clickable = true;
            item.visible = true;
            items.add(item);

            // Device name
            if (selectedDevice.name.trim().length() == 0) {
                // A name that is blank after trimming falls back to the hotspot SSID. Clicking key
                // 0 opens AliasSettingActivity.
                item = new PropertyItem();
                item.key = 0;
                item.value = status.ssid;
                item.label = propertyNames.get((byte) 0);
                item.visible = true;
                item.clickable = true;
                items.add(item);
            } else {
                item = new PropertyItem();
                item.key = 0;
                item.value = selectedDevice.name;
                item.label = propertyNames.get((byte) 0);
                item.visible = true;
                item.clickable = true;
                items.add(item);
            }

            // Current firmware version
            if (status.softwareVersion != null) {
                // Shows the normalized version, plus a dot and the release number when one is
                // present. For example, a normalized "A1" with releaseDate "7" becomes "A1.7", and
                // an empty releaseDate leaves "A1".
                String version = status.softwareVersion;
                version = ModelNameUtils.normalizeModelName(version);
                String dotReleaseNumber = status.releaseDate;
                if (StringUtils.isEmpty(dotReleaseNumber))
                    dotReleaseNumber = "";
                else
                    dotReleaseNumber = "." + dotReleaseNumber;

                item = new PropertyItem();
                // Style 2 marks that an upgrade or a backup is needed. A click on key 3 first
                // tries the backup prompt and only then the upgrade prompt.
                if (selectedDevice.status.needsUpgrade() || selectedDevice.status.needsBackup()) {
                    item.style = 2;
                } else {
                    item.style = 0;
                }
                item.key = 3;
                item.value = version + dotReleaseNumber;
                item.label = propertyNames.get((byte) 3);
                item.visible = true;
                item.clickable = true;
                items.add(item);
            }

            // Build date
            if (status.buildDate != null) {
                // Build date (key 7) and UUID (key 4) rows are clickable but have no case in the
                // click switch.
                item = new PropertyItem();
                item.key = 7;
                item.value = status.buildDate;
                item.label = propertyNames.get((byte) 7);
                item.visible = true;
                item.clickable = true;
                items.add(item);
            }
            if (status.uuid != null) {
                item = new PropertyItem();
                item.key = 4;
                item.value = status.uuid;
                item.label = propertyNames.get((byte) 4);
                item.visible = true;
                item.clickable = true;
                items.add(item);
            }
            // Language
            if (!selectedDevice.slaveType.equals("slave") && status.language != null) {
                // Language row, key 9, for non-slave devices. With a mask of zero or a single set
                // bit, it shows a localized name from getLanguageName; otherwise it shows the raw
                // language code upper-cased.
                item = new PropertyItem();
                item.key = 9;
                if (isSupportedLanguage(selectedDevice.status.languageMask)) {
                    item.value = getLanguageName(selectedDevice);
                } else {
                    item.value = status.language.toUpperCase();
                }
                item.label = propertyNames.get((byte) 9);
                item.style = 1;
                // Style drops to 0 when the legacy language dialog is configured and the mask has
                // at most one bit. In that case showLanguageDialog would return without showing
                // anything.
                if (AppConfig.legacyLanguageDialog && isSupportedLanguage(selectedDevice.status.languageMask)) {
                    item.style = 0;
                }
                // With hideDeviceName set, the row is built but never added.
                if (AppConfig.hideDeviceName) {
                    item.visible = false;
                } else {
                    item.visible = true;
                }
                if (item.visible) {
                    item.clickable = true;
                    items.add(item);
                }
            }
            // Alexa-language row, key 16. It needs a non-slave device, alexaInfo, a non-empty
            // platformTag and both Alexa config flags, which are the same flags fillPropertyNames
            // used to register the label.
            if (!selectedDevice.slaveType.equals("slave") && status.alexaInfo!=null) {
                if (!StringUtils.isEmpty(WAApplication.instance.selectedDevice.status.platformTag)) {
                    item = new PropertyItem();
                    item.key = 16;
                    item.value = alexaLanguage;
                    item.label = propertyNames.get((byte) 16);
                    item.visible = true;
                    item.clickable = true;
                    item.style = 1;
                    if (AppConfig.alexaEnabled && AppConfig.alexaSupported && !StringUtils.isEmpty(WAApplication.instance.selectedDevice.status.platformTag)) {
                        items.add(item);
                    }
                }
            }

            // Zip-code row, key 17, showing the value fetched by fetchZipCode. Clicking it opens
            // LinkDeviceAddActivity.
            if (!selectedDevice.slaveType.equals("slave") && status.zipCodeAvailable!=null) {
                item = new PropertyItem();
                item.key = 17;
                item.value = zipCode;
                item.label = propertyNames.get((byte) 17);
                item.visible = true;
                item.clickable = true;
                item.style = 1;
                items.add(item);
            }

            // Factory-reset row, key 11. It appears under the same condition as the password row
            // and has no value text.
            if (!selectedDevice.slaveType.equals("slave") && status.passwordState != null) {
                item = new PropertyItem();
                item.key = 11;
                item.value = "";
                item.style = 1;
                item.label = propertyNames.get((byte) 11);
                item.visible = true;
                item.clickable = true;
                items.add(item);
            }
            adapter.setItems(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * resources must be set before fillPropertyNames, and fillPropertyNames must run before
     * loadDeviceInfo, because the property callback builds rows by label lookup. The Alexa and
     * zip-code fetches start before any rows exist.
     */
    public void initViews() {
        resources = WAApplication.instance.getResources();

        messageDialog = new MessageDialog(this);
        backButton = (Button) findViewById(R.id.vback);
        titleView = (TextView) findViewById(R.id.vtitle);
        listView = (ListView) findViewById(R.id.vlist);
        fetchAlexaLanguage();
        fetchZipCode();
        titleView.setText(getString(R.string.dev_information).toUpperCase());
        adapter = new PropertyAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        fillPropertyNames(propertyNames);
        loadDeviceInfo();
    }

    /**
     * Reads the device status JSON and keeps its "zipcode" string. A missing key makes getString
     * throw JSONException, which leaves the local null; a null or blank result keeps the field
     * unchanged.
     */
    private void fetchZipCode() {
        DeviceApi.getStatus(WAApplication.instance.selectedDevice, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                super.onSuccess(response);
                if (response == null)
                    return;
                String responseString = response.text;
                JSONObject json;
                String zipCode = null;
                try {
                    json = new JSONObject(responseString);
                    zipCode = json.getString("zipcode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (zipCode == null || zipCode.trim().equals("")) {
                    return;
                } else {
                    // The qualified name is needed because the local variable shadows the field.
                    AboutDeviceActivity.this.zipCode = zipCode;
                    return;
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
            }
        });
    }

    /**
     * Runs only when Alexa is enabled and supported and the device reports a non-empty
     * platformTag; otherwise alexaLanguage keeps its initial value.
     */
    private void fetchAlexaLanguage() {
        if (AppConfig.alexaEnabled && AppConfig.alexaSupported) {
            if (!StringUtils.isEmpty(WAApplication.instance.selectedDevice.status.platformTag)) {
                AlexaApi.getDeviceLanguage(WAApplication.instance.selectedDevice, new NoOpCallback() {
                    @Override
                    public void onSuccess(HttpResponse2 response) {
                        super.onSuccess(response);
                        if (response==null)
                            return;
                        String lang = response.text;
                        if (lang != null) {
                            // The raw reply is stored first, so a reply that none of the checks
                            // below match is shown as is. The reply "unknown command" clears it.
                            alexaLanguage = lang;
                            if (lang.equals("")) {
                                alexaLanguage = getResources().getString(R.string.alexa_language_1);
                                return;
                            }
                            if (lang.equals("")) {
                                alexaLanguage = getResources().getString(R.string.alexa_language_2);
                                return;
                            }
                            if (lang.equals("")) {
                                alexaLanguage = getResources().getString(R.string.alexa_language_3);
                                return;
                            }
                            if (lang.equals("unknown command")) {
                                alexaLanguage = "";
                                return;
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                    }
                });
            }
        }
    }

    /**
     * Wires the back button, the adapter's image and checkbox callbacks, and row clicks. It relies
     * on initViews having created backButton, adapter and listView.
     */
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, R.anim.push_right_out);
            }
        });

        adapter.setImageClickListener(new PropertyAdapter.ImageClickListener() {
            @Override
            public void onImageClick(ImageView imageView, boolean isOn, PropertyItem item) {
                // The image on the password row opens the password dialog with the row's current
                // password and state.
                showPasswordDialog(item.value, item.extra);
            }
        });

        // The checkbox state passed in is not used; the new value is derived from the stored
        // status. "0" becomes "1", and any other value becomes "0". The key-14 row exists only
        // when hiddenSsid is non-null, so oldFeature is set here.
        adapter.setCheckListener(new PropertyAdapter.CheckListener() {
            @Override
            public void onCheck(CheckBox checkBox, boolean bChecked, PropertyItem item) {
                DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
                String oldFeature = selectedDevice.status.hiddenSsid;
                String newFeature = oldFeature.equals("0") ? "1" : "0";
                setFeatureFlag(newFeature);
                // Switching to "0" with no stored password asks for one. This needs
                // status.password to be non-null.
                if (newFeature.equalsIgnoreCase("0")) {
                    String pwd = selectedDevice.status.password;
                    if (pwd.isEmpty()) {
                        showPasswordDialog(item.value, item.extra);
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Clicks before the first successful property fetch, or after a failed one, do
                // nothing.
                if (!connected)
                    return;

                // The position indexes the adapter's own list, which buildItems last set from
                // items.
                PropertyItem item = (PropertyItem) adapter.getItems().get(position);
                switch (item.key) {
                    case 0:
                        startActivity(new Intent(AboutDeviceActivity.this, AliasSettingActivity.class));
                        break;
                    // The device is looked up again in DeviceManager by uuid for the backup check.
                    // If the backup prompt is shown, the upgrade prompt is skipped.
                    case 3:
                        DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
                        DeviceItem device = DeviceManager.getInstance().findDevice(selectedDevice.uuid);
                        if(promptBackupInternet(device))
                            return;
                        promptUpgrade(selectedDevice);
                        break;
                    case 8:
                        break;
                    case 1:
                        renameDevice(item);
                        break;
                    case 9:
                        promptDeviceName(item.value.toString());
                        break;
                    // In the compact layout the row click does nothing, and the password dialog
                    // opens only through the adapter image callback.
                    case 10:
                        if (!AppConfig.compactLayout) {
                            showPasswordDialog(item.value,item.extra);
                        }
                        break;
                    case 11:
                        confirmFactoryReset();
                        break;
                    case 16:
                        showAlexaLanguageDialog();
                        break;
                    case 17:
                        openLinkDeviceAdd();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The boolean "zipcode" extra tells LinkDeviceAddActivity to start its zip-code flow.
     */
    private void openLinkDeviceAdd() {
        Intent intent = new Intent(this, LinkDeviceAddActivity.class);
        intent.putExtra("zipcode", true);
        startActivity(intent);
    }

    /**
     * Shown only when the device reports a non-empty platformTag. Choices 0 to 2 each call
     * setAlexaLanguage; any other index does nothing.
     */
    private void showAlexaLanguageDialog() {
        if (!StringUtils.isEmpty(WAApplication.instance.selectedDevice.status.platformTag)) {
            ChoiceDialog alexaLanguageDialog = new ChoiceDialog(this,
                    new ChoiceListener() {
                        @Override
                        public void onSelected(int which) {
                            switch (which) {
                                case 0:
                                    setAlexaLanguage("");
                                    break;
                                case 1:
                                    setAlexaLanguage("");
                                    break;
                                case 2:
                                    setAlexaLanguage("");
                                    break;
                            }
                        }
                    });
            alexaLanguageDialog.show();
        }
    }

    /**
     * Does nothing when no device is selected or the language is empty. After a successful send,
     * it updates only the key-16 row and refreshes the adapter, without refetching the device.
     */
    private void setAlexaLanguage(final String language) {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device == null) {
            return;
        }
        if (!TextUtils.isEmpty(language)) {
            WAApplication.instance.showLoading(this, true, getString(R.string.Please_wait));
            AlexaApi.setDeviceLanguage(device, language, new NoOpCallback() {
                @Override
                public void onSuccess(HttpResponse2 response) {
                    super.onSuccess(response);
                    int row = 0;
                    while (items.get(row).key != 16) row++;
                    if (language == "") {
                        items.get(row).value = resources.getString(R.string.alexa_language_1);
                    } else if (language == "") {
                        items.get(row).value = resources.getString(R.string.alexa_language_2);
                    } else if (language == "") {
                        items.get(row).value = resources.getString(R.string.alexa_language_3);
                    } else {
                        items.get(row).value = "";
                    }
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
                }
            });
        }
    }

    // Sends the new hidden-SSID value to the device and reloads the device info
    void setFeatureFlag(final String onOff) {
        // The device is captured as final so the callback writes the new value into the same
        // DeviceItem it sent to.
        final DeviceItem device = WAApplication.instance.selectedDevice;
        DeviceApi.sendKeyRequest(device, onOff, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                super.onSuccess(response);
                // The sent value is stored before reloading, so the next checkbox toggle starts
                // from it even before fresh status arrives.
                device.status.hiddenSsid = onOff;
                loadDeviceInfo();
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // Reloading on error too brings the list back to the device's reported state.
                loadDeviceInfo();
            }
        });
    }

    /**
     * Returns false without showing anything when the device is null or needs no backup. Otherwise
     * it shows a cancelable prompt and returns true, which makes the caller skip promptUpgrade.
     */
    public boolean promptBackupInternet(final DeviceItem device) {

        if (device == null || !device.status.needsBackup()) {
            return false;
        }
        final MessageDialog dialog = new MessageDialog(this);
        this.retryCount = 0;
        Resources res = getResources();
        dialog.setMessage(res.getString(R.string.hint_build_backup_internet_one));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setListener(new MessageDialog.DialogButtonListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                // Tries to switch the phone to the device. Either result makes this device the
                // selected one.
                DeviceSwitcher.switchDevice(AboutDeviceActivity.this, device, new DeviceSwitchListener() {
                    @Override
                    public void onResult(boolean isSwitched) {
                        if (device == null)
                            return;

                        // If the switch succeeded, it marks an upgrade in progress, starts
                        // UpgradeHelper and opens the upgrade screen. If not, it opens the AP
                        // connection screen with FLAG_ACTIVITY_CLEAR_TOP.
                        if (isSwitched) {
                            WAApplication.instance.selectedDevice = device;
                            FirmwareUpdateState.upgrading = true;
                            UpgradeHelper.start(device);
                            startActivity(new Intent(AboutDeviceActivity.this, DeviceNewUpgradeActivity.class));
                        } else {
                            WAApplication.instance.selectedDevice = device;
                            Intent intent = new Intent(AboutDeviceActivity.this, DeviceConnectAPActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Runs last in onCreate; applyTheme depends on resources already being set by initViews.
     */
    public void initSettings() {
        passwordStore = new WifiPasswordStore(this);
        StatusBarHelper.apply(this);
        applyTheme();
    }


    /**
     * The header color comes from the activity's resources and the content background from the
     * application resources field.
     */
    private void applyTheme() {
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.vcontent);
        View header = findViewById(R.id.vheader);
        header.setBackgroundColor(getResources().getColor(R.color.bg_theme));
        mainLayout.setBackgroundColor(resources.getColor(R.color.white));
    }


    /**
     * The SSID captured when the dialog opens is the key under which passwordStore saves the
     * password.
     */
    void showPasswordDialog(final String oldPassword, String userName) {
        final String ssid = WAApplication.instance.selectedDevice.ssid;
        PasswordDialog dialog = new PasswordDialog(this);
        dialog.setListener(new PasswordDialog.Listener() {
            @Override
            public void onConfirm(Dialog dialog, String password) {
                // A valid password is saved locally and sent to the device. The activity closes on
                // the UI thread whether the request succeeds or fails.
                if (InputValidator.isValid(password)) {
                    WAApplication.instance.showLoading(AboutDeviceActivity.this, true, getString(R.string.ap_config_current_device_going));
                    passwordStore.savePassword(ssid, password);
                    DeviceApi.sendNonEmptyRequest(WAApplication.instance.selectedDevice, password, new NoOpCallback() {
                        @Override
                        public void onError(Exception e) {
                            super.onError(e);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    exitWithAnimation();
                                }
                            });
                        }

                        @Override
                        public void onSuccess(HttpResponse2 response) {
                            super.onSuccess(response);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    exitWithAnimation();
                                }
                            });
                        }
                    });
                } else {
                    // For an invalid password a toast is shown and the dialog is still dismissed
                    // below, so the user has to open it again.
                    WAApplication.instance.showToast(AboutDeviceActivity.this, true, getString(R.string.msg_device_pwd_error));
                }
                dialog.dismiss();
            }

            @Override
            public void onCancel(Dialog dialog) {
                // Cancel stores and sends an empty password without a callback, then closes after
                // a fixed 3000 ms regardless of the request's outcome.
                WAApplication.instance.showLoading(AboutDeviceActivity.this, true, getString(R.string.ap_config_current_device_going));
                passwordStore.savePassword(ssid, "");
                DeviceApi.sendNonEmptyRequest(WAApplication.instance.selectedDevice, "", null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
                        exitWithAnimation();
                    }
                }, 3000);
                dialog.dismiss();
            }

            @Override
            public void onSkip(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Called after show() so the dialog window exists; its size is then set to the full
        // display width and height.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        lp.height = display.getHeight();
        dialog.getWindow().setAttributes(lp);
    }


    /**
     * With an update available, it offers "not now" or "upgrade" along with the normalized new
     * version. Otherwise it sends one request with no callback.
     */
    void promptUpgrade(final DeviceItem device) {
        if (device.status.needsUpgrade()) {
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setButtonTexts(getString(R.string.txt_not_now), getString(R.string.txt_upgrade));
            String message = getString(R.string.about_dev_has_newversion) + "  " + ModelNameUtils.normalizeModelName(WAApplication.instance.selectedDevice.status.updateSoftwareVersion);
            dialog.setMessage(message);
            this.retryCount = 0;
            dialog.setListener(new MessageDialog.DialogButtonListener() {
                @Override
                public void onConfirm(Dialog d) {
                    dialog.dismiss();
                    // Confirming enables the upgrade flag, starts UpgradeHelper, opens the upgrade
                    // screen and closes this activity. Cancelling also sets upgradeFlags.enabled.
                    WAApplication.instance.selectedDevice.upgradeFlags.enabled = true;
                    UpgradeHelper.start(device);
                    startActivity(new Intent(AboutDeviceActivity.this, DeviceNewUpgradeActivity.class));
                    finish();
                    overridePendingTransition(0, R.anim.push_right_out);

                }

                @Override
                public void onCancel(Dialog d) {
                    dialog.dismiss();
                    WAApplication.instance.selectedDevice.upgradeFlags.enabled = true;
                }
            });
            dialog.show();
        } else {
            DeviceApi.sendNoOpRequest(WAApplication.instance.selectedDevice);
        }
    }

    /**
     * Called from the language row with its displayed value. In legacy mode it hands that value to
     * showLanguageDialog. Otherwise a SpeakerNameDialog prefilled with the value sends the entered
     * text and closes after a fixed 3000 ms.
     */
    void promptDeviceName(String deviceName) {
        if (AppConfig.legacyLanguageDialog) {
            showLanguageDialog(deviceName);
            return;
        }
        SpeakerNameDialog dialog = new SpeakerNameDialog(this);
        dialog.setName(deviceName);
        dialog.setListener(new SpeakerNameDialog.Listener() {
            @Override
            public void onCancel(Dialog dialog1) {
                dialog1.dismiss();
            }

            @Override
            public void onConfirm(Dialog dialog1, String speakerName) {
                WAApplication.instance.showLoading(AboutDeviceActivity.this, true, getString(R.string.ap_config_current_device_going));
                DeviceApi.sendRequestWithValue(WAApplication.instance.selectedDevice, speakerName, null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
                        exitWithAnimation();
                    }
                }, 3000);
                dialog1.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The dialog is built first, but it is shown only when a device is selected and the language
     * mask is neither zero nor a single bit; for example, mask 6 passes and mask 4 returns.
     * Options are added in the fixed flag order 1, 2, 3, 5, 6, 7, 8, one for each flag
     * BitmaskUtils reports set.
     */
    private void showLanguageDialog(final String deviceName) {
        final DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
        if (selectedDevice == null) {
            return;
        }
        final LanguageDialog dialog = new LanguageDialog(this).reset().setCancelable(true).setCanceledOnTouchOutside(true);
        dialog.setTitle(resources.getString(R.string.Change_speaker_language));
        int featureMask = selectedDevice.status.languageMask;
        if (featureMask == 0) {
            return;
        }

        if (isSupportedLanguage(featureMask)) {
            return;
        }

        FeatureFlags featureFlags = new FeatureFlags(featureMask);

        if (BitmaskUtils.isFlagSet(featureFlags, 1)) {
            dialog.addOption(resources.getString(R.string.lan_ch), resources.getColor(R.color.blue_txt_normal), new LanguageDialog.OptionListener() {
                @Override
                public void onOption(int which) {
                    // Each option returns without sending when deviceName already equals the code
                    // it would send.
                    if (deviceName != null && deviceName.equals("")) {
                        return;
                    }
                    setLanguage("");
                }
            });
        }
        if (BitmaskUtils.isFlagSet(featureFlags, 2)) {
            dialog.addOption(resources.getString(R.string.lan_en), resources.getColor(R.color.blue_txt_normal), new LanguageDialog.OptionListener() {
                @Override
                public void onOption(int which) {
                    if (deviceName != null && deviceName.equals("")) {
                        return;
                    }
                    setLanguage("");
                }
            });
        }

        if (BitmaskUtils.isFlagSet(featureFlags, 3)) {
            dialog.addOption(resources.getString(R.string.German), resources.getColor(R.color.blue_txt_normal), new LanguageDialog.OptionListener() {
                @Override
                public void onOption(int which) {
                    if (deviceName != null && deviceName.equals("")) {
                        return;
                    }
                    setLanguage("");
                }
            });
        }

        if (BitmaskUtils.isFlagSet(featureFlags, 5)) {
            dialog.addOption(resources.getString(R.string.Spanish), resources.getColor(R.color.blue_txt_normal), new LanguageDialog.OptionListener() {
                @Override
                public void onOption(int which) {
                    if (deviceName != null && deviceName.equals("spanish")) {
                        return;
                    }
                    setLanguage("spanish");
                }
            });
        }

        if (BitmaskUtils.isFlagSet(featureFlags, 6)) {
            dialog.addOption(resources.getString(R.string.French), resources.getColor(R.color.blue_txt_normal), new LanguageDialog.OptionListener() {
                @Override
                public void onOption(int which) {
                    if (deviceName != null && deviceName.equals("french")) {
                        return;
                    }
                    setLanguage("french");
                }
            });
        }

        if (BitmaskUtils.isFlagSet(featureFlags, 7)) {
            dialog.addOption(resources.getString(R.string.Portuguese), resources.getColor(R.color.blue_txt_normal), new LanguageDialog.OptionListener() {
                @Override
                public void onOption(int which) {
                    if (deviceName != null && deviceName.equals("portuguese")) {
                        return;
                    }
                    setLanguage("portuguese");
                }
            });
        }

        if (BitmaskUtils.isFlagSet(featureFlags, 8)) {
            dialog.addOption(resources.getString(R.string.Italian), resources.getColor(R.color.blue_txt_normal), new LanguageDialog.OptionListener() {
                @Override
                public void onOption(int which) {
                    if (deviceName != null && deviceName.equals("italian")) {
                        return;
                    }
                    setLanguage("italian");
                }
            });
        }
        dialog.show();
    }

    /**
     * The parameter holds the language code to send. The request has no callback, so the activity
     * closes after a fixed 3000 ms whatever the device replies.
     */
    private void setLanguage(final String deviceName) {
        DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
        if (selectedDevice == null) {
            return;
        }
        WAApplication.instance.showLoading(this, true, getString(R.string.ap_config_current_device_going));
        DeviceApi.sendRequestWithValue(WAApplication.instance.selectedDevice, deviceName, null);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
                exitWithAnimation();
            }
        }, 3000);

    }

    /**
     * Confirming the message dismisses it and starts restoreFactory; cancelling only dismisses it.
     */
    void confirmFactoryReset() {
        messageDialog.setMessage(getString(R.string.devproperty_RestoreFactorySettings));
        messageDialog.setListener(new MessageDialog.DialogButtonListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                restoreFactory();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        messageDialog.show();
    }

    /**
     * The uuid is captured before the request so the polling timer can look the device up again
     * later. On error the loading indicator is hidden and the activity stays open.
     */
    private void restoreFactory() {
        final DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
        final String deviceId = selectedDevice.uuid;
        WAApplication.instance.showLoading(this, true, getString(R.string.pleasewait));
        DeviceApi.sendStatusRequest(selectedDevice, new NoOpCallback() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
            }

            @Override
            public void onSuccess(HttpResponse2 response) {
                super.onSuccess(response);
                new RetryTimer(deviceId).startPolling();
            }
        });
    }


    /**
     * Returns at once unless renaming is enabled. The trimmed input is sent; success starts the
     * same polling timer as a factory reset, and an error closes the activity.
     */
    void renameDevice(final PropertyItem item) {
        if (!AppConfig.renameEnabled) {
            return;
        }
        NameDialog dialog = new NameDialog(this);
        dialog.setTitle(getString(R.string.title_setting_device_ssid));
        dialog.setHint(getString(R.string.title_setting_device_ssid_holder));
        dialog.setListener(new NameDialog.Listener() {

            @Override
            public void onConfirm(Dialog d, String input) {
                d.dismiss();
                final DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
                final String deviceId = selectedDevice.uuid;
                WAApplication.instance.showLoading(AboutDeviceActivity.this,
                        true, getString(R.string.pleasewait));
                DeviceApi.sendRequestWithText(selectedDevice, input.trim(), new NoOpCallback() {
                    @Override
                    public void onSuccess(HttpResponse2 response) {
                        super.onSuccess(response);
                        new RetryTimer(deviceId).startPolling();
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        e.printStackTrace();
                        exitWithAnimation();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Hides the loading indicator before finishing, so no progress view is left over when the
     * activity slides out.
     */
    private void exitWithAnimation() {
        WAApplication.instance.showLoading(this, false, null);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * A Timer that refreshes one device's status a fixed number of times and then closes the
     * activity. Each instance polls the device id it was constructed with.
     */
    private final class RetryTimer extends Timer {
        /**
         * Atomic because the TimerTask runs on the timer's own background thread.
         */
        AtomicInteger attemptCount = new AtomicInteger(0);
        final int maxAttempts = 3;
        String deviceId;

        public RetryTimer(String deviceId) {
            this.deviceId = deviceId;
        }

        /**
         * The first run is immediate and later runs come every 3000 ms. Run 1 (0 ms) and run 2
         * (3000 ms) call refreshStatus; run 3 (6000 ms) reaches maxAttempts, cancels the timer,
         * hides loading and exits.
         */
        public void startPolling() {
            scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    int attempts = attemptCount.addAndGet(1);
                    if (attempts >= maxAttempts) {
                        RetryTimer.this.cancel();
                        WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
                        exitWithAnimation();
                    } else {
                        WAApplication.instance.serviceListener.refreshStatus(DeviceManager.getInstance().findDevice(deviceId));
                    }
                }
            }, 0, 3000);
        }
    }

    /**
     * Returns null for a null device. A mask with more than one bit gives the raw language code.
     * Otherwise the name comes from the first flag index in the order 1, 2, 3, 5, 6, 7, 8 that
     * BitmaskUtils reports set; if none is set, as with mask 0, the raw code is kept.
     */
    private String getLanguageName(DeviceItem device) {
        if (device == null)
            return null;
        String languageName = device.status.language;

        if (!isSupportedLanguage(device.status.languageMask)) {
            return languageName;
        }

        FeatureFlags featureFlags = new FeatureFlags(device.status.languageMask);
        if (BitmaskUtils.isFlagSet(featureFlags, 1))
            languageName = resources.getString(R.string.lan_ch);
        else if (BitmaskUtils.isFlagSet(featureFlags, 2))
            languageName = resources.getString(R.string.lan_en);
        else if (BitmaskUtils.isFlagSet(featureFlags, 3))
            languageName = resources.getString(R.string.German);
        else if (BitmaskUtils.isFlagSet(featureFlags, 5))
            languageName = resources.getString(R.string.Spanish);
        else if (BitmaskUtils.isFlagSet(featureFlags, 6))
            languageName = resources.getString(R.string.French);
        else if (BitmaskUtils.isFlagSet(featureFlags, 7))
            languageName = resources.getString(R.string.Portuguese);
        else if (BitmaskUtils.isFlagSet(featureFlags, 8))
            languageName = resources.getString(R.string.Italian);
        return languageName;

    }


    /**
     * True for 0 or for exactly one of bits 0 to 14. For example, 4 (1 << 2) gives true, 6 gives
     * false, and 1 << 15 gives false because the loop stops at bit 14.
     */
    private boolean isSupportedLanguage(int featureMask) {
        if (featureMask == 0) return true;
        for (int i = 0; i < 15; i++) {
            if (featureMask == (1 << i)) return true;
        }
        return false;
    }
}
