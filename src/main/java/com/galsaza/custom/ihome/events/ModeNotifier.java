/*
 * Shared Observable through which McuResponseParser announces MCU updates. Observers get a
 * SourceEvent whose value is 1 for channel mode, 2 for RGB and 3 for brightness.
 */
package com.galsaza.custom.ihome.events;

import com.galsaza.custom.ihome.events.payload.SourceEvent;

import java.util.Observable;

/**
 * 1. 通道模式 MCU+PAS+CLM+00x&
 * 2. RGB值  MCU+PAS+RGB+VAL
 * 3. 亮度   MCU+PAS+BRN+
 */
public class ModeNotifier extends Observable {
    private static ModeNotifier instance = new ModeNotifier();

    /**
     * The constructor is public, but observers added to another instance never see events sent
     * through getInstance.
     */
    public ModeNotifier() {
    }

    public static ModeNotifier getInstance(){
        if(instance == null){
            instance = new ModeNotifier();
        }
        return instance;
    }

    public void sendModeOne(){
        setChanged();
        SourceEvent e = new SourceEvent();
        e.value = 1;
        notifyObservers(e);
    }

    public void sendModeTwo(){
        setChanged();
        SourceEvent e = new SourceEvent();
        e.value = 2;
        notifyObservers(e);
    }

    public void sendModeThree(){
        setChanged();
        SourceEvent e = new SourceEvent();
        e.value = 3;
        notifyObservers(e);
    }
}
