/*
 * Drives the history page: it loads the device's history list, deletes an entry, and connects or
 * disconnects a device, each through BTSpeakerHttpApi with itself as the callback. After a delete
 * or disconnect succeeds, the view is told to reload. After a connect succeeds, the pair status is
 * polled until it is OK or FAILED, and either outcome reloads the history with the stored device
 * and item. A failed command only hides the loading indicator. The device and item fields hold the
 * last arguments and feed every follow-up request.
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
import com.galsaza.view.pagesdevconfig.bt_transmitter.view.BTHistoryView;

public class BTHistoryPresenter implements BTSpeakerCallback, BTHistoryContract {
    
    private BTHistoryView view;
    private BTSpeakerApi api;
    private DeviceItem device;
    /**
     * Holds the last item passed in, which is reused by the polling and reload calls made from
     * onResult.
     */
    private BTDevice item;
    
    public BTHistoryPresenter(BTHistoryView view) {
        this.view = view;
        api = new BTSpeakerHttpApi();
    }
    
    @Override
    public void loadHistory(DeviceItem device, BTDevice item) {
        this.device = device;
        this.item = item;
        api.getHistory(device, item, this);
    }
    
    @Override
    public void deleteHistory(DeviceItem device, BTDevice item) {
        this.device = device;
        this.item = item;
        api.deleteHistory(device, item, this);
    }
    
    public void checkPairStatus(DeviceItem device, BTDevice item) {
        this.device = device;
        this.item = item;
        api.getPairStatus(device, item, this);
    }
    
    @Override
    public void connect(DeviceItem device, BTDevice item) {
        this.device = device;
        this.item = item;
        // This indicator stays up through pairing and is hidden only when polling settles or a
        // request fails.
        view.showLoading();
        api.connect(device, item, this);
    }
    
    @Override
    public void disconnect(DeviceItem device, BTDevice item) {
        this.device = device;
        this.item = item;
        view.showDisconnecting();
        api.disconnect(device, item, this);
    }
    
    @Override
    public void onResult(Object data) {
        if (data == null) return;
        if (data instanceof BTCommandResult) {
            BTCommandResult r = (BTCommandResult) data;
            if (r.command.equals(BTSpeakerHttpApi.CMD_CONNECT)) {
                // The view is told it is connected once the connect command is accepted, before
                // pairing is confirmed; polling then continues.
                view.onConnected();
                checkPairStatus(device, item);
            } else if (r.command.equals(BTSpeakerHttpApi.CMD_DISCONNECT)) {
                view.hideLoading();
                view.reloadHistory();
            } else if (r.command.equals(BTSpeakerHttpApi.CMD_DEL_HISTORY)) {
                view.hideLoading();
                view.reloadHistory();
            }
        
        } else if (data instanceof BTStatusResult) {
            BTStatusResult result = (BTStatusResult) data;
        
            // Keep polling the pair status until it settles, then reload the history.
            if (result.status == BTStatusCodes.BTStatus.BT_STATUS_NO.getValue()) {
                // The status is re-requested immediately on every NO reply, with no delay or limit
                // in this code.
                checkPairStatus(device, item);
            } else if (result.status == BTStatusCodes.BTStatus.BT_STATUS_PROCESS.getValue()) {
                // This poll passes the stored item, which the later loadHistory also uses.
                checkPairStatus(device, item);
            } else if (result.status == BTStatusCodes.BTStatus.BT_STATUS_OK.getValue()) {
                view.hideLoading();
                loadHistory(device, item);
            } else if (result.status == BTStatusCodes.BTStatus.BT_STATUS_FAILED.getValue()) {
                view.hideLoading();
                // A FAILED pairing reloads the history exactly as OK does; this presenter shows no
                // separate failure.
                loadHistory(device, item);
            }
        } else {
            // Any other non-null value is the list from getHistory.
            view.hideLoading();
            view.showHistory(data);
        }
    }
    
    @Override
    public void onError(Object error, Exception e) {
        // A null error is ignored, and so is any error that is not a BTCommandResult.
        if (error == null) return;
        if (error instanceof BTCommandResult) {
            BTCommandResult r = (BTCommandResult) error;
            // Every BTCommandResult failure, connect or otherwise, ends up only hiding the loading
            // indicator; the history is not reloaded.
            if (r.command.equals(BTSpeakerHttpApi.CMD_CONNECT)) {
                view.hideLoading();
            } else {
                view.hideLoading();
            }
        }
        
    }
}
