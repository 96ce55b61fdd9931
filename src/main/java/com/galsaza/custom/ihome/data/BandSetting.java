/*
 * One audio band; min, max and step default to -1 and the default value to 50.
 */
package com.galsaza.custom.ihome.data;

public class BandSetting {
    public String name;
    public int minValue = -1;
    public int maxValue = -1;
    public int defaultValue = 50;
    public int value;
    public int stepValue = -1;
}
