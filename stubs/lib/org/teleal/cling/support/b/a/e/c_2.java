// Stand-in for the speaker SDK's playback settings (bundled under Cling's package): the chosen stream quality.
package org.teleal.cling.support.b.a.e;

public class c_2 {

    /** The stream quality the app picked (QualityPreferences), read when choosing a track URL. */
    public static org.teleal.cling.support.b.a.d.a_2 a = org.teleal.cling.support.b.a.d.a_2.HIGH_DEFINITION;
}
