package com.galsaza.model;

import java.io.Serializable;

/**
 * One entry of the side menu of music sources: its icon, title and tag, and which group it
 * belongs to.
 */
public class SavedSource implements Serializable {

    public enum ItemType {
        /** A plain source entry. */
        TYPE_SOURCE,
        /** The divider before the speaker's own inputs. */
        TYPE_SEPERATOR_GROUP,
        /** An input of the speaker (line-in, Bluetooth, ...) that switches its mode. */
        TYPE_PLM_SWITCHMODE_GROUP
    }

    public final int iconRes;
    public final String title;
    private final String tag;
    public ItemType itemType = ItemType.TYPE_SOURCE;

    public SavedSource(int iconRes, String title, String tag) {
        this.iconRes = iconRes;
        this.title = title;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }
}
