/*
 * The calls the discovery page makes on its presenter: start a search around the selected speaker,
 * and connect the speaker to a found device.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTDevice;

public interface BTDiscoveryContract {
    void startDiscovery(DeviceItem device, BTDevice item);

    void connect(DeviceItem device, BTDevice item);
}
