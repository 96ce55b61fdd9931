// Stand-in for rxdnssd's shared implementation. No DNS-SD daemon runs here, so browsing finds nothing.
package com.github.druk.rxdnssd;

import rx.Observable;

public abstract class RxDnssdCommon implements RxDnssd {

    /** Completes without a service: there is no daemon to ask. */
    @Override
    public Observable<BonjourService> browse(String regType, String domain) {
        return Observable.empty();
    }

    /** Without a daemon nothing can be resolved; services pass on as they come (browse gives none). */
    @Override
    public Observable.Transformer<BonjourService, BonjourService> resolve() {
        return unchanged();
    }

    /** Without a daemon no records can be read; services pass on as they come (browse gives none). */
    @Override
    public Observable.Transformer<BonjourService, BonjourService> queryRecords() {
        return unchanged();
    }

    private static Observable.Transformer<BonjourService, BonjourService> unchanged() {
        return new Observable.Transformer<BonjourService, BonjourService>() {
            @Override
            public Observable<BonjourService> call(Observable<BonjourService> services) {
                return services;
            }
        };
    }
}
