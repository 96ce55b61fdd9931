package com.galsaza.model.action;

/**
 * What ActionBroadcaster hands its observers: the action and its payload.
 */
public class ActionEvent {
    private final ActionInfo info;
    private Object data;

    public ActionEvent(ActionInfo info) {
        this.info = info;
    }

    public ActionInfo getInfo() {
        return info;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
