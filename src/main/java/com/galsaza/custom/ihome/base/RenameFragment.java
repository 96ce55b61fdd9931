/*
 * Lets the user name the selected device, with the field pre-filled from
 * WAApplication.instance.selectedDevice. The button is enabled only while the field is non-empty.
 * A click hides the keyboard and checks the name against DeviceManager's live list and
 * DeviceCache's cached list. A free name goes to saveName, which pushes it through ThingCloudSync
 * behind a loading indicator and then refreshes the cloud record. That refresh is a chain of
 * callbacks: fetchDeviceList finds the matching entry, AlexaApi.fetchToken supplies the address,
 * and linkAlexaDevice creates or updates the record. Callers can set nextMode and an
 * OnNameSavedListener before the view is created to change the button label and what happens after
 * saving.
 */
package com.galsaza.custom.ihome.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.galsaza.api.alexa.AlexaApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.IHOMEEzlinkActivity;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.callback.StatusCallback;
import com.galsaza.custom.ihome.cloud.DeviceCloudApi;
import com.galsaza.custom.ihome.cloud.ThingCloudSync;
import com.galsaza.custom.ihome.data.RequestParams;
import com.galsaza.custom.ihome.setup.DeviceOptionsFragment;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AmazonToken;
import com.galsaza.service.DeviceCache;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;

import config.AppConfig;

public class RenameFragment extends BaseFragment {
    /**
     * When a host sets this listener, it takes over after the save, and the fragment's own choice
     * of next screen is skipped.
     */
    public interface OnNameSavedListener {
        void onNameSaved(String name);
    }

    private View rootView;
    private EditText nameInput;
    private Button nextButton;

    private DeviceItem device;

    private OnNameSavedListener onNameSavedListener;

    /**
     * Holds the name shown when the screen opened: device.name, or device.ssid when the name is
     * empty. It keeps its initial value when no device is selected. isNameTaken ignores devices
     * whose name equals this exactly, so keeping the current name is always allowed.
     */
    private String originalName = "";

    /**
     * This value is read only in initViews, so setNextMode must be called before the view is
     * created to affect the label. true uses ihome_global_next and false uses ihome_global_save,
     * both upper-cased.
     */
    private boolean nextMode = true;

    public void setNextMode(boolean nextMode) {
        this.nextMode = nextMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_link_rename, null);
        }

        initViews();
        bindListeners();

        setBackIcon(rootView, R.drawable.global_back1_ihome);
        setBackVisible(rootView, true);
        setTitle(rootView, WAApplication.instance.getString(R.string.ihome_ezlink_txt_026));

        return rootView;
    }

    private void initViews() {
        this.nameInput = (EditText) rootView.findViewById(R.id.et_name);
        this.nextButton = (Button) rootView.findViewById(R.id.btn_next);
        // Only the label differs between the two modes; the click handler is the same.
        if (nextMode)
            TextViewUtils.setText(nextButton, getResources().getString(R.string.ihome_global_next).toUpperCase());
        else
            TextViewUtils.setText(nextButton, getResources().getString(R.string.ihome_global_save).toUpperCase());

        device = WAApplication.instance.selectedDevice;
        // With no selected device, the field stays empty and the button keeps its layout state.
        // device stays null, so bindDeviceList does nothing and the save callback stops after
        // hiding the indicator.
        if (device == null)
            return;

        originalName = device.name;
        if (StringUtils.isEmpty(device.name))
            originalName = device.ssid;
        nameInput.setText(originalName);
        // The initial button state matches the pre-filled text, and the TextWatcher keeps it in
        // step after that.
        nextButton.setEnabled(!StringUtils.isEmpty(originalName));
    }

    private void bindListeners() {
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                }
        );

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Only emptiness is checked, so a name made only of spaces still enables the
                // button.
                if (arg0.length() > 0) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });


        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                final String newName = nameInput.getText().toString();
                // A name already in use only shows a toast. saveName is not called and the screen
                // stays open for another try.
                if (isNameTaken(newName, originalName))
                    WAApplication.instance.showToast(getActivity(), true, getString(R.string.dev_alias_exist));
                else
                    saveName(newName);
            }
        });
    }

    // True when another known device (live or cached) already uses this name, ignoring case.
    private boolean isNameTaken(String name, String oldName){
        // A null in either argument counts as no conflict.
        if(name == null || oldName == null)
            return false;

        List<DeviceItem> deviceList = DeviceManager.getInstance().getDevices();

        // The cached set is copied into an array up front, and the loop below walks that copy.
        DeviceItem[] cachedItems = DeviceCache.getInstance().getCachedDevices().toArray(new DeviceItem[] {});

        // A device whose name equals oldName exactly is skipped. The new name is then compared
        // ignoring case. For example, "kitchen" is refused if another device is named "Kitchen",
        // unless the original name was exactly "Kitchen".
        for (int i=0; i<deviceList.size(); i++){
            // Any exception for one entry, such as a null name, is swallowed, and only that entry
            // is skipped.
            try {
                DeviceItem item = deviceList.get(i);
                if (item != null) {
                    if (item.name.length() > 0) {
                        if(!item.name.equals(oldName) &&
                                name.equalsIgnoreCase(item.name))
                            return true;
                    }
                }
            } catch (Exception e) {
            }
        }

        // The cache is checked with the same rules, so a name held only by a cached device also
        // counts as taken.
        for (int i=0; i<cachedItems.length; i++){
            try {
                DeviceItem item = cachedItems[i];
                if (item != null) {
                    if (item.name.length() > 0) {
                        if(!item.name.equals(oldName) &&
                                name.equalsIgnoreCase(item.name))
                            return true;
                    }
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

    private void saveName(final String newName) {
        // The loading indicator shown here is hidden in both of the callbacks below.
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));

        ThingCloudSync.pushToDevice(newName, new StatusCallback() {

            @Override
            public void onDone() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }

            @Override
            public void onFail(String msg) {
                WAApplication.instance.showLoading(getActivity(), false, null);

                // The steps below need the selected device; without one, only the indicator is
                // hidden.
                if(device == null)
                    return;

                // This starts the cloud-record refresh; the navigation below goes ahead without
                // checking its result.
                loadDevices();

                if (onNameSavedListener != null) {
                    onNameSavedListener.onNameSaved(newName);
                }
                else{
                    // The next screen depends on the device. Models whose name starts with
                    // iHome_CAV5 go to DeviceOptionsFragment, set to return to main. Devices with
                    // non-empty status.alexaInfo go to the ACTION_ALEXA flow, but only while
                    // AppConfig.alexaEnabled is set. All others end at IHOMEMainActivity.
                    if(device.model.startsWith("iHome_CAV5")){
                        DeviceOptionsFragment optionsFragment = new DeviceOptionsFragment();
                        optionsFragment.setReturnToMain(true);
                        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, optionsFragment, true);
                    }
                    else if(!StringUtils.isEmpty(device.status.alexaInfo) && AppConfig.alexaEnabled){
                        Intent intent = new Intent(getActivity(), IHOMEEzlinkActivity.class);
                        intent.putExtra("param", "ACTION_ALEXA");
                        startActivity(intent);
                        getActivity().finish();
                    }
                    else{
                        // When IHOMEMainActivity.running is set, this activity is only finished
                        // and no new main activity is started.
                        if (IHOMEMainActivity.running) {
                            getActivity().finish();
                        } else {
                            Intent intent = new Intent(getActivity(), IHOMEMainActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                }
            }
        });
    }

    public void setOnNameSavedListener(OnNameSavedListener listener) {
        onNameSavedListener = listener;
    }

    protected void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null & inputManager.isActive())
            inputManager.hideSoftInputFromWindow(nameInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void goBack() {
        // The keyboard is hidden after super.goBack, using nameInput's window token.
        super.goBack();
        hideKeyboard();
    }

    private void loadDevices() {
        final DeviceCloudApi cloudApi = new DeviceCloudApi();
        bindDeviceList(cloudApi);
    }

    private void bindDeviceList(final DeviceCloudApi cloudApi){
        // Without a selected device, no fetch is made.
        if(device == null || cloudApi == null)
            return;
        cloudApi.fetchDeviceList(new DeviceCloudApi.DeviceCallback() {
            @Override
            public void onSuccess(List<RequestParams> deviceList) {
                RequestParams cloudDevice = null;
                // Matches on device.status.deviceName by exact equality. The first match wins, and
                // no match leaves cloudDevice null, which linkAlexaDevice treats as the create
                // case.
                for (int i = 0; i < deviceList.size(); i++) {
                    if (device.status.deviceName.equals(deviceList.get(i).deviceName)) {
                        cloudDevice = deviceList.get(i);
                        break;
                    }
                }
                linkAlexaDevice(cloudApi, device, cloudDevice);
            }

            // Fetch errors are dropped, so the cloud record is left unchanged.
            @Override
            public void onFailure(Exception exception) {
            }
        });
    }

    // Creates the cloud record when none matched, otherwise updates the existing one.
    private void linkAlexaDevice(final DeviceCloudApi cloudApi, final DeviceItem device, final RequestParams cloudDevice) {
        AlexaApi.fetchToken(device, "ALEXA", new AlexaApi.AmazonTokenCallback() {
            // Token errors are ignored, so no record is created or updated.
            @Override
            public void onError(int errorId, Exception e) {
            }

            @Override
            public void onSuccess(AmazonToken token) {
                // The token's deviceId is what gets stored in the record's ipAddress field.
                String ipAddress = token.deviceId;
                if (cloudDevice == null) {
                    RequestParams params = new RequestParams();
                    params.ipAddress = ipAddress;
                    // A new record gets the address and then fillFromDevice before createDevice.
                    // An existing record is changed in place with fillFromUpdate and sent with
                    // updateDevice.
                    params.fillFromDevice(device);
                    cloudApi.createDevice(params);
                }
                else {
                    cloudDevice.ipAddress = ipAddress;
                    cloudDevice.fillFromUpdate(device);
                    cloudApi.updateDevice(cloudDevice);
                }
            }
        });
    }

}
