package config;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sets up the outside libraries before the application touches them.
 */
public class LibraryLoader {

    // java.util.logging holds loggers weakly; these references keep the levels set below.
    private static Logger upnpLogger;
    private static Logger upnpCommonLogger;

    /**
     * The UPnP library logs every datagram and SOAP message at INFO through java.util.logging; only
     * its warnings are kept. Nothing it logs goes to the app log that feedback uploads.
     */
    public static void init() {
        upnpLogger = Logger.getLogger("org.teleal.cling");
        upnpLogger.setLevel(Level.WARNING);
        upnpCommonLogger = Logger.getLogger("org.teleal.common");
        upnpCommonLogger.setLevel(Level.WARNING);
    }
}
