package com.galsaza.model.vtuner;

/**
 * One entry of a vTuner list; type is the list's item type, e.g. "Station" or "Dir".
 */
public class VTunerItem {

    public String type = "";
}
