/*
 * Builds a DNS-SD service record from the speakers' service name and type and passes it to
 * BonjourBrowser2, so the browser knows which names to look for. Constructing a helper does the
 * whole job.
 */
package com.galsaza.service.online_service.bonjour;

import android.content.Context;

import com.github.druk.rxdnssd.BonjourService;
import com.galsaza.service.online_service.discovery.OnlineServiceConstants;

import java.util.Collections;

/**
 * Sets BonjourBrowser2 up to browse for the speakers' DNS-SD service.
 */
public class BonjourHelper {

    public BonjourHelper(Context context) {
        BonjourService speakers = new BonjourService(OnlineServiceConstants.SERVICE_NAME,
                OnlineServiceConstants.REG_TYPE, null, 0, Collections.<String, String>emptyMap(), false);
        BonjourBrowser2.getInstance().updateServiceNames(speakers);
    }
}
