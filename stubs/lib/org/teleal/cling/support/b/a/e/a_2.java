// Stand-in for the speaker SDK's source-name constants (bundled under Cling's package).
package org.teleal.cling.support.b.a.e;

public class a_2 {

    /** The device id sent when no speaker is chosen. */
    public static String a = "";
    /** Source and queue name of the phone's own music. */
    public static String b = "MyMusic_RemoteLocal";
    /** Source name of TTPod songs. */
    public static String c = "TTPod";
    /** Queue name of TTPod song lists. */
    public static String d = "TTPodQueue";
}
