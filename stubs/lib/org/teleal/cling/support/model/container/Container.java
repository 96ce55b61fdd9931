// Stand-in for Cling's Container (DIDL-Lite): a folder of a content directory.
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.WriteStatus;

public class Container extends DIDLObject {

    private final Integer childCount;
    private boolean restricted;
    private WriteStatus writeStatus;

    public Container(String id, String parentID, String title, String creator, DIDLObject.Class clazz, Integer childCount) {
        super(id, parentID, title, creator, clazz);
        this.childCount = childCount;
    }

    /** Sets whether the container is restricted (its children can't be changed). */
    public void a(boolean restricted) {
        this.restricted = restricted;
    }

    public void a(WriteStatus writeStatus) {
        this.writeStatus = writeStatus;
    }
}
