/*
 * Drives the discovery page as a chain of requests. startDiscovery shows loading and scanning and
 * asks the device to scan; once that command succeeds, onResult fetches the discovery result and
 * gives the list to the view. connect shows a connecting state, and after the connect command
 * succeeds it polls the pair status until the device answers OK or FAILED. device and item are
 * stored because every follow-up request in onResult reuses the last pair passed in, so a new call
 * replaces the pair that an ongoing chain continues with.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTSpeakerApi;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTSpeakerCallback;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTSpeakerHttpApi;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTCommandResult;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTDevice;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTStatusResult;
import com.galsaza.view.pagesdevconfig.bt_transmitter.utils.BTStatusCodes;
import com.galsaza.view.pagesdevconfig.bt_transmitter.view.BTDiscoveryView;

public class BTDiscoveryPresenter implements BTSpeakerCallback, BTDiscoveryContract {
    
    private BTDiscoveryView view;
    private BTSpeakerApi api;
    private DeviceItem device;
    /**
     * Holds the last item passed to any public method; it is overwritten on each call, including
     * the follow-up calls made from onResult.
     */
    private BTDevice item;
    
    public BTDiscoveryPresenter(BTDiscoveryView view) {
        this.view = view;
        // The API is created here rather than passed in, so this presenter always talks to the
        // device over HTTP.
        api = new BTSpeakerHttpApi();
    }
    
    @Override
    public void startDiscovery(DeviceItem device, BTDevice item) {
        this.device = device;
        this.item = item;
        view.showLoading();
        view.showScanning();
        api.startDiscovery(device, item, this);
    }
    
    @Override
    public void connect(DeviceItem device, BTDevice item) {
        this.device = device;
        this.item = item;
        // Connecting replaces the loading indicator rather than adding to it.
        view.hideLoading();
        view.showConnecting();
        api.connect(device, item, this);
    }
    
    public void loadDiscoveryResult(DeviceItem device, BTDevice item) {
        this.device = device;
        this.item = item;
        api.getDiscoveryResult(device, item, this);
    }
    
    public void checkPairStatus(DeviceItem device, BTDevice item) {
        this.device = device;
        this.item = item;
        api.getPairStatus(device, item, this);
    }
    
    @Override
    public void onResult(Object data) {
        // A null result returns without touching the view.
        if (data == null) return;
        
        if (data instanceof BTCommandResult) {
            BTCommandResult r = (BTCommandResult) data;
            // Only connect and start-discovery command results lead anywhere; any other command
            // result is ignored.
            if (r.command.equals(BTSpeakerHttpApi.CMD_CONNECT)) {
                view.showPairing();
                checkPairStatus(device, item);
            } else if (r.command.equals(BTSpeakerHttpApi.CMD_START_DISCOVERY)) {
                loadDiscoveryResult(device, item);
            }
        
        } else if (data instanceof BTStatusResult) {
            BTStatusResult result = (BTStatusResult) data;
            
            // Keep polling the pair status until it reports success or failure.
            if (result.status == BTStatusCodes.BTStatus.BT_STATUS_NO.getValue()) {
                // Each reply triggers the next request at once, with no delay in this code, so
                // polling runs as fast as the replies come back.
                checkPairStatus(device, item);
            } else if (result.status == BTStatusCodes.BTStatus.BT_STATUS_PROCESS.getValue()) {
                checkPairStatus(device, item);
            } else if (result.status == BTStatusCodes.BTStatus.BT_STATUS_OK.getValue()) {
                view.hideConnecting();
                view.showConnected();
            } else if (result.status == BTStatusCodes.BTStatus.BT_STATUS_FAILED.getValue()) {
                view.hideConnecting();
                view.showConnectFailed();
                // onError acts only on a BTCommandResult, so passing this status result changes
                // nothing beyond the view calls just made.
                onError(data, new Exception());
            }
        } else {
            // Any other non-null value is taken as the list from getDiscoveryResult, and it ends
            // the scanning state.
            view.hideScanning();
            view.showDiscoveryResult(data);
        }
    }
    
    @Override
    public void onError(Object error, Exception e) {
        if (error instanceof BTCommandResult) {
            BTCommandResult r = (BTCommandResult) error;
            if (r.command.equals(BTSpeakerHttpApi.CMD_CONNECT)) {
                view.hideConnecting();
                view.showConnectFailed();
            } else if (r.command.equals(BTSpeakerHttpApi.CMD_START_DISCOVERY)) {
                // Scanning and loading set by startDiscovery are hidden along with the
                // connecting indicator.
                view.hideConnecting();
                view.hideLoading();
                view.hideScanning();
            } else if (r.command.equals(BTSpeakerHttpApi.CMD_DISCOVERY_RESULT)) {
                // If fetching the discovery result fails, the scanning and loading indicators from
                // startDiscovery are cleared.
                view.hideLoading();
                view.hideScanning();
            } else if (r.command.equals(BTSpeakerHttpApi.CMD_PAIR_STATUS)) {
                // A failed pair-status request stops polling and reports the connection as failed.
                view.hideConnecting();
                view.showConnectFailed();
            }
        }
        
    }
}
