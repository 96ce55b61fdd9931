package com.galsaza.model.vtuner;

/**
 * A vTuner list entry of type "Station".
 */
public class VTunerStation extends VTunerItem {

    public long stationId;
}
