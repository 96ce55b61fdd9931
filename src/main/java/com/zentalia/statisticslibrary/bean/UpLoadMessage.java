package com.zentalia.statisticslibrary.bean;

/**
 * The statistics service's answer to an upload request: where to put the log file, and the
 * confirmation ID the user is shown.
 */
public class UpLoadMessage {
    private String url;
    private String confirmationID;

    public String getUrl() {
        return url;
    }

    public String getConfirmationID() {
        return confirmationID;
    }
}
