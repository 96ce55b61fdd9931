/*
 * Publishes app-wide UI and device events to observers through java.util.Observable. Each notify
 * method marks the object changed, wraps a fixed action string in an ActionInfo inside an
 * ActionEvent, attaches a payload and hands the event to every registered observer, so observers
 * tell events apart by that string. The five slave and device methods attach an empty string, and
 * the eight methods taking DragData attach that object. All callers share the one instance from
 * getInstance.
 */
package com.galsaza.model.action;

import java.util.Observable;

public class ActionBroadcaster extends Observable {

    /**
     * Created on the first getInstance call and then reused, so every caller registers with and
     * notifies the same observer list.
     */
    private static ActionBroadcaster instance;

    private ActionBroadcaster() {
    }

    public static ActionBroadcaster getInstance() {
        if (instance == null) {
            instance = new ActionBroadcaster();
        }
        return instance;
    }

    public void notifySlaveAdded() {
        // Observable.notifyObservers does nothing unless setChanged was called first, so this call
        // must precede it in every notify method; notifyObservers clears the flag afterwards.
        setChanged();
        ActionInfo info = new ActionInfo();
        info.action = "Action_Slave_Added";
        ActionEvent event = new ActionEvent(info);
        // Events without a payload carry an empty string rather than null.
        event.setData("");
        // Observers run synchronously on the calling thread, each receiving this ActionEvent as
        // its update argument.
        notifyObservers(event);
    }

    public void notifySlaveRemoved() {
        setChanged();
        ActionInfo info = new ActionInfo();
        info.action = "Action_Slave_Removed";
        ActionEvent event = new ActionEvent(info);
        event.setData("");
        notifyObservers(event);
    }

    public void notifyDeviceAdded() {
        setChanged();
        ActionInfo info = new ActionInfo();
        info.action = "Action_Device_Added";
        ActionEvent event = new ActionEvent(info);
        event.setData("");
        notifyObservers(event);
    }

    public void notifyDeviceRemoved() {
        setChanged();
        ActionInfo info = new ActionInfo();
        info.action = "Action_Device_Removed";
        ActionEvent event = new ActionEvent(info);
        event.setData("");
        notifyObservers(event);
    }

    public void notifyDeviceStatusUpdated() {
        setChanged();
        ActionInfo info = new ActionInfo();
        // Observers compare against this literal exactly, so any change to its spelling must be
        // matched by every observer that tests for it.
        info.action = "Action_Device__Update_Status";
        ActionEvent event = new ActionEvent(info);
        event.setData("");
        notifyObservers(event);
    }

    public void notifyDragUIAll(DragData data) {
        setChanged();
        ActionInfo info = new ActionInfo();
        info.action = "Action_Update_DragUI_All";
        ActionEvent event = new ActionEvent(info);
        event.setData(data);
        notifyObservers(event);
    }

    public void notifyDragUIVolume(DragData data) {
        setChanged();
        ActionInfo info = new ActionInfo();
        info.action = "Action_Update_DragUI_Volume";
        ActionEvent event = new ActionEvent(info);
        event.setData(data);
        notifyObservers(event);
    }

    public void notifyDragUIGroupVolume(DragData data) {
        setChanged();
        ActionInfo info = new ActionInfo();
        info.action = "Action_Update_DragUI_Group_Volume";
        ActionEvent event = new ActionEvent(info);
        event.setData(data);
        notifyObservers(event);
    }

    public void notifyDragUIChannel(DragData data) {
        setChanged();
        ActionInfo info = new ActionInfo();
        info.action = "Action_Update_DragUI_Channel";
        ActionEvent event = new ActionEvent(info);
        event.setData(data);
        notifyObservers(event);
    }
    
    /**
     * Unlike the other action strings this one lacks the Action_ prefix, and observers must match
     * it as written.
     */
    public void notifyFirmwareUpdate(DragData data) {
        setChanged();
        ActionInfo info = new ActionInfo();
        info.action = "Update_Firmware_Fabriq";
        ActionEvent event = new ActionEvent(info);
        event.setData(data);
        notifyObservers(event);
    }

    public void notifyDragUIAlbumCover(DragData data) {
        setChanged();
        ActionInfo info = new ActionInfo();
        info.action = "Action_Update_DragUI_AlbumCover";
        ActionEvent event = new ActionEvent(info);
        event.setData(data);
        notifyObservers(event);
    }

    public void notifyDragUISlaveRemoved(DragData data) {
        setChanged();
        ActionInfo info = new ActionInfo();
        info.action = "Action_Update_DragUI_Slave_Removed";
        ActionEvent event = new ActionEvent(info);
        event.setData(data);
        notifyObservers(event);
    }

    public void notifyDragUISlaveAdded(DragData data) {
        setChanged();
        ActionInfo info = new ActionInfo();
        info.action = "Action_Update_DragUI_Slave_Add";
        ActionEvent event = new ActionEvent(info);
        event.setData(data);
        notifyObservers(event);
    }
}
