/*
 * Shared Observable that sends observers a ButtonEvent carrying value 10 or 11, one method for
 * each.
 */
package com.galsaza.custom.ihome.events;

import com.galsaza.custom.ihome.events.payload.ButtonEvent;

import java.util.Observable;

public class SourceNotifier extends Observable {
    private static SourceNotifier instance = new SourceNotifier();

    public SourceNotifier() {
    }

    public static SourceNotifier getInstance(){
        if(instance == null){
            instance = new SourceNotifier();
        }
        return instance;
    }

    public void sendSourceTen(){
        // setChanged must come first, or Observable delivers nothing; notifyObservers then clears
        // the flag again.
        setChanged();
        ButtonEvent e = new ButtonEvent();
        e.value = 10;
        notifyObservers(e);
    }

    public void sendSourceEleven(){
        setChanged();
        ButtonEvent e = new ButtonEvent();
        e.value = 11;
        notifyObservers(e);
    }
}
