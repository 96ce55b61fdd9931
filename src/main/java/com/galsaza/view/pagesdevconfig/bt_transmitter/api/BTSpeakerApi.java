/*
 * Declares the transmitter commands that the presenters issue. Each takes the selected speaker, an
 * optional target device and a callback. Because every method returns void, the outcome reaches
 * the caller only through BTSpeakerCallback.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.api;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTDevice;

/** The speaker's Bluetooth transmitter commands; each answer goes to the callback. */
public interface BTSpeakerApi {
    void getHistory(DeviceItem device, BTDevice item, BTSpeakerCallback callback);

    void deleteHistory(DeviceItem device, BTDevice item, BTSpeakerCallback callback);

    void startDiscovery(DeviceItem device, BTDevice item, BTSpeakerCallback callback);

    void getDiscoveryResult(DeviceItem device, BTDevice item, BTSpeakerCallback callback);

    void connect(DeviceItem device, BTDevice item, BTSpeakerCallback callback);

    void disconnect(DeviceItem device, BTDevice item, BTSpeakerCallback callback);

    void getPairStatus(DeviceItem device, BTDevice item, BTSpeakerCallback callback);
}
