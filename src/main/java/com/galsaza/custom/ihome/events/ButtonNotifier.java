/*
 * Shared Observable that notifies registered observers with a TextEvent whose value is 6 and whose
 * text is left empty.
 */
package com.galsaza.custom.ihome.events;

import com.galsaza.custom.ihome.events.payload.TextEvent;

import java.util.Observable;

public class ButtonNotifier extends Observable {
    private static ButtonNotifier instance = new ButtonNotifier();

    public ButtonNotifier() {
    }

    public static ButtonNotifier getInstance(){
        if(instance == null){
            instance = new ButtonNotifier();
        }
        return instance;
    }

    public void sendButtonSix(){
        // Observable ignores notifyObservers unless setChanged was called first.
        setChanged();
        TextEvent e = new TextEvent();
        e.value = 6;
        notifyObservers(e);
    }
}
