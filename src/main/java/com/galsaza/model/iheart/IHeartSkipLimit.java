package com.galsaza.model.iheart;

/**
 * Skips left on a custom station: today's overall allowance and this station's.
 */
public class IHeartSkipLimit {

    public int dailyLimit;

    public int stationLimit;
}
