package com.galsaza.model.d;

/**
 * The vendor's Alexa splash switch: status 1 shows the Alexa set-up splash, 0 skips it.
 */
public class SplashStatus {

    private int status = 0;

    private int useHost = 0;

    private String percent = "";

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUseHost(int useHost) {
        this.useHost = useHost;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
