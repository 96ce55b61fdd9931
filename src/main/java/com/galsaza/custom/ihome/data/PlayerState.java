/*
 * Groups input and output SourcePair objects, AudioSettings and a b_2 instance, all created with
 * the state so none starts null.
 */
package com.galsaza.custom.ihome.data;

import org.teleal.cling.support.b.a.b.a.b_2;

public class PlayerState {
    public SourcePair inputPair = new SourcePair();
    public SourcePair outputPair = new SourcePair();
    public AudioSettings settings = new AudioSettings();
    public b_2 playbackInfo = new b_2();
}
