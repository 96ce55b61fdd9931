/*
 * The callbacks the discovery presenter makes on its page: show and hide for the loading, scanning
 * and connecting indicators, pairing, the connect outcome, and the found devices as an untyped
 * Object.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.view;

public interface BTDiscoveryView {
    void showLoading();

    void hideLoading();

    void showScanning();

    void hideScanning();

    void showConnecting();

    void hideConnecting();

    void showPairing();

    void showConnected();

    void showConnectFailed();

    void showDiscoveryResult(Object devices);
}
