package com.zentalia.statisticslibrary.bean;

/**
 * The event stream's reply to a put: how many of the records it refused.
 */
public class EventBackData {
    private int FailedPutCount;

    public int getFailedPutCount() {
        return FailedPutCount;
    }
}
