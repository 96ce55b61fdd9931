/*
 * Tells a caller whether a request that returns no data succeeded.
 */
package com.galsaza.api.vtuner;

public interface ActionCallback {
    void onSuccess();

    void onError(Throwable e);
}
