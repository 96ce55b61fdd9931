package com.galsaza.api.alexa;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.HttpClient2;

/**
 * The speaker request that returns its Alexa profile (see AlexaApi.parseProfile).
 */
public class AlexaProfileRequest {

    public static String create(DeviceItem device) {
        return HttpClient2.getBaseUrl(device) + "getAlexaProfile";
    }
}
