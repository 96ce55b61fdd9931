/*
 * Browses DNS-SD for a single service type through RxDnssd, resolving each result and querying its
 * records, then passes every emitted BonjourService to UpnpSearchResponder for parsing and UPnP
 * injection. updateServiceNames must run before startDiscovery, because the browse reads the
 * serviceName and domain fields it sets. Browsing runs on the io scheduler and results arrive on
 * the Android main thread, so handleService runs there; stopDiscovery ends the stored
 * subscription.
 */
package com.galsaza.service.online_service.bonjour;

import com.github.druk.rxdnssd.BonjourService;
import com.github.druk.rxdnssd.RxDnssd;
import com.galsaza.app.WAApplication;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.service.online_service.registry.DeviceRegistry;
import com.galsaza.service.online_service.model.BonjourDevice;
import com.galsaza.service.online_service.discovery.OnlineServiceConstants;
import com.galsaza.service.online_service.discovery.UpnpSearchResponder;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BonjourBrowser2 {
    /**
     * Created on the first getInstance call, with no locking.
     */
    private static BonjourBrowser2 instance;


    protected String serviceName;

    protected String domain;

    protected RxDnssd rxDnssd;

    protected Subscription browseSubscription;

    public static BonjourBrowser2 getInstance() {
        if (instance == null) {
            instance = new BonjourBrowser2();
        }
        return instance;
    }

    // Splits the service's reg type into the browse type and the domain used by startDiscovery().
    public void updateServiceNames(BonjourService service) {
        String regType = service.getRegType();
        // split takes a regex, and the reg type must contain the separator; otherwise strs has one
        // element and strs[1] throws ArrayIndexOutOfBoundsException.
        String[] strs = regType.split(OnlineServiceConstants.REG_TYPE_SEPARATOR);
        // For example, service name "A" with first part "x" gives "A.x.".
        String name = service.getServiceName() + "." + strs[0] + ".";
        String domainStr = strs[1] + ".";
        serviceName = name;
        domain = domainStr;
    }

    public void startDiscovery() {
        rxDnssd = WAApplication.getDnssd(WAApplication.instance.getApplicationContext());
        browseSubscription = rxDnssd.browse(serviceName, domain)
                .compose(rxDnssd.resolve())
                .compose(rxDnssd.queryRecords())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(serviceFoundAction, errorAction);
    }

    /**
     * Only the message is logged, but under RxJava an error still terminates the subscription, so
     * browsing stays stopped until startDiscovery runs again.
     */
    protected final Action1<Throwable> errorAction = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            logError(throwable);
        }

        private void logError(Throwable throwable) {
            AppLogger.error("NSD-SERVICE", "ErrorAction throwable: " + throwable.getMessage());
        }
    };


    private final Action1<BonjourService> serviceFoundAction = new Action1<BonjourService>() {
        @Override
        public void call(BonjourService service) {
            onServiceFound(service);
        }

        private void onServiceFound(BonjourService service) {
            handleService(service);
        }
    };


    private void handleService(BonjourService bonjourService) {
        BonjourDevice bonjourDevice = UpnpSearchResponder.getInstance().parseService(bonjourService);
        if (bonjourDevice != null) {
            // Lost services are never added to the registry, but the search response below is
            // still sent for them.
            if (!bonjourService.isLost()) {
                if (!DeviceRegistry.getInstance().contains(bonjourDevice)) {
                    String deviceInfo = "recv Bonjour Data=" + bonjourService.toString();
                    AppLogger.info("NSD-SERVICE", deviceInfo);
                    DeviceRegistry.getInstance().add(bonjourDevice);
                }
            }
            String deviceInfo2 = "Bonjour Search OnLine" + bonjourDevice.toString();
            AppLogger.info("NSD-SERVICE", deviceInfo2);
            // Sent for every parsed device, including lost and already-registered ones.
            UpnpSearchResponder.getInstance().sendSearchResponse(bonjourDevice);
        }

    }

    public void stopDiscovery() {
        AppLogger.info("NSD-SERVICE", "stopDiscovery Manager");
        // Null until startDiscovery has run once.
        if (browseSubscription != null) {
            browseSubscription.unsubscribe();
        }
    }
}
