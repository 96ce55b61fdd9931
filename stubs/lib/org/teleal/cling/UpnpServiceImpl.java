// Stand-in for Cling's UpnpServiceImpl: wires the registry, the router and the SSDP control point together.
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;
import org.teleal.cling.transport.Router;

public class UpnpServiceImpl implements UpnpService {

    private final Registry registry;
    private final Router router;
    private final ControlPoint controlPoint;

    public UpnpServiceImpl(RegistryListener... listeners) {
        registry = new Registry();
        for (RegistryListener listener : listeners) {
            registry.addListener(listener);
        }
        router = new Router(registry);
        controlPoint = new ControlPoint(router, registry);
    }

    @Override
    public Registry getRegistry() {
        return registry;
    }

    @Override
    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    @Override
    public Router getRouter() {
        return router;
    }

    /**
     * Stops the search thread and waits for it; the registry keeps its devices and listeners.
     */
    @Override
    public void shutdown() {
        controlPoint.shutdown();
    }
}
