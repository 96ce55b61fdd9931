/*
 * The callbacks the history presenter makes on its page; showHistory passes the device list as an
 * untyped Object.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.view;

public interface BTHistoryView {
    void showLoading();

    void hideLoading();

    void showDisconnecting();

    void onConnected();

    void reloadHistory();

    void showHistory(Object history);
}
