/*
 * Groups five BandSetting objects for bass, treble, balance, surround and loudness, each created
 * with the settings so none starts null.
 */
package com.galsaza.custom.ihome.data;

public class AudioSettings {
    public BandSetting bassSetting = new BandSetting();
    public BandSetting trebleSetting = new BandSetting();
    public BandSetting balanceSetting = new BandSetting();
    public BandSetting surroundSetting = new BandSetting();
    public BandSetting loudnessSetting = new BandSetting();
}
