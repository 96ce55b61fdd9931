package com.galsaza.model.action;

/**
 * Payload of the drag-UI actions: which device changed, and its volume where that changed.
 */
public class DragData {
    public String uuid = "";
    public int volume = 0;
}
