// Stand-in for the speaker SDK's source classification (bundled under Cling's package): which service a track source or play medium names.
package org.teleal.cling.support.b.a.e;

/** Each test is false for null. */
public class b_2 {

    /** The source type of the phone's own music. */
    public static String b = a_2.b;

    /** Lists the app queues itself: the phone's music and TTPod. */
    public static boolean a(String source) {
        return e(source) || b(source);
    }

    /** TTPod songs and song lists. */
    public static boolean b(String source) {
        return contains(source, a_2.c);
    }

    public static boolean c(String source) {
        return contains(source, "TuneIn");
    }

    public static boolean d(String source) {
        return contains(source, "vTuner");
    }

    /** The phone's own music. */
    public static boolean e(String source) {
        return contains(source, a_2.b);
    }

    public static boolean f(String source) {
        return contains(source, "Qingtingfm");
    }

    /** Songs on a USB disk in the speaker. */
    public static boolean g(String source) {
        return contains(source, "USBDiskQueue");
    }

    /** Douban, whose tracks are liked and unliked rather than kept as favourites. */
    public static boolean h(String source) {
        return contains(source, "Douban");
    }

    public static boolean i(String source) {
        return contains(source, "iHeartRadio");
    }

    /** QQ music played through QPlay. */
    public static boolean j(String source) {
        return contains(source, "QPLAY");
    }

    /** Music pushed to the speaker over Ali RPC. */
    public static boolean k(String source) {
        return contains(source, "ALIRPC");
    }

    public static boolean l(String source) {
        return contains(source, "Ximalaya");
    }

    private static boolean contains(String source, String name) {
        return source != null && source.toUpperCase().contains(name.toUpperCase());
    }
}
