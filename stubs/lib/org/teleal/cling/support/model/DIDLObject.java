// Stand-in for Cling's DIDLObject (DIDL-Lite content directory model): the fields every item and container shares.
package org.teleal.cling.support.model;

public abstract class DIDLObject {

    protected final String id;
    protected final String parentID;
    protected final String title;
    protected final String creator;
    protected final Class clazz;

    protected DIDLObject(String id, String parentID, String title, String creator, Class clazz) {
        this.id = id;
        this.parentID = parentID;
        this.title = title;
        this.creator = creator;
        this.clazz = clazz;
    }

    /** The UPnP class, e.g. "object.container" or "object.item.audioItem.musicTrack". */
    public static class Class {

        private final String value;

        public Class(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
