// Stand-in for rxdnssd's RxDnssd (DNS-SD for RxJava 1, not served by any registry): only what the app calls.
package com.github.druk.rxdnssd;

import rx.Observable;

public interface RxDnssd {

    Observable<BonjourService> browse(String regType, String domain);

    Observable.Transformer<BonjourService, BonjourService> resolve();

    Observable.Transformer<BonjourService, BonjourService> queryRecords();
}
