// Stand-in for Cling's Res (DIDL-Lite): one resource of an item, its MIME type, size, URL and duration.
package org.teleal.cling.support.model;

public class Res {

    private final org.teleal.a.c.e mimeType;
    private final Long size;
    private final String value;
    private String duration;

    public Res(org.teleal.a.c.e mimeType, Long size, String value) {
        this.mimeType = mimeType;
        this.size = size;
        this.value = value;
    }

    /** Sets the duration, "h:mm:ss". */
    public void a(String duration) {
        this.duration = duration;
    }

    public org.teleal.a.c.e getMimeType() {
        return mimeType;
    }

    @Override
    public String toString() {
        return value + " [" + mimeType + ", " + size + " bytes, " + duration + "]";
    }
}
