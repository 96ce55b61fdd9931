// Stand-in for Cling's AndroidUpnpService (the bound service's interface): only what the app calls.
package org.teleal.cling.android;

import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface AndroidUpnpService {

    UpnpService get();

    Registry getRegistry();

    ControlPoint getControlPoint();

    /**
     * The control point under the name ConnectingFragment calls it by.
     */
    default ControlPoint c() {
        return getControlPoint();
    }
}
