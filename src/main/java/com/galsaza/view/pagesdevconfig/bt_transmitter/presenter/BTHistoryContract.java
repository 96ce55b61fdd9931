/*
 * The calls the history page makes on its presenter. Each targets the selected speaker and one
 * paired device, except loadHistory, which the page calls with a null item.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTDevice;

public interface BTHistoryContract {
    void loadHistory(DeviceItem device, BTDevice item);

    void deleteHistory(DeviceItem device, BTDevice item);

    void connect(DeviceItem device, BTDevice item);

    void disconnect(DeviceItem device, BTDevice item);
}
