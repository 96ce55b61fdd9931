/*
 * Callback pair for an async result: a data string, or an exception.
 */
package com.zentalia.statisticslibrary.model;

public interface OnUpLoadLogListener {
    void onSuccess(String data);

    void onFaile(Exception exception);
}
