/*
 * Receives the result of an asynchronous item load: either the list or the failure.
 */
package com.galsaza.api.vtuner;

import com.galsaza.model.vtuner.VTunerItem;

import java.util.List;

public interface ItemsCallback {
    void onSuccess(List<VTunerItem> items);

    void onError(Throwable e);
}
