/*
 * Receives connection events, decoded replies, warnings and errors from UartClient.
 */
package com.galsaza.uart;

public interface UartListener {
    void onConnected();

    void onDataReceived(String data);

    void onWarning(String info);

    void onError(Exception e);
}
