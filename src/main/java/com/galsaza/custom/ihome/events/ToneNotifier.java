/*
 * Shared Observable that sends observers a ToneEvent carrying value 1 or 2, one method for each.
 */
package com.galsaza.custom.ihome.events;

import com.galsaza.custom.ihome.events.payload.ToneEvent;

import java.util.Observable;

public class ToneNotifier extends Observable {
    private static ToneNotifier instance = new ToneNotifier();

    public ToneNotifier() {
    }

    /**
     * The field is initialized when the class loads, so callers of this method share one instance
     * and one observer list.
     */
    public static ToneNotifier getInstance(){
        if(instance == null){
            instance = new ToneNotifier();
        }
        return instance;
    }

    public void sendToneOne(){
        setChanged();
        ToneEvent e = new ToneEvent();
        e.value = 1;
        notifyObservers(e);
    }
    public void sendToneTwo(){
        setChanged();
        ToneEvent e = new ToneEvent();
        e.value = 2;
        notifyObservers(e);
    }
}
