// Stand-in for rxdnssd's RxDnssdBindable (the system's DNS-SD daemon); see RxDnssdCommon.
package com.github.druk.rxdnssd;

import android.content.Context;

public class RxDnssdBindable extends RxDnssdCommon {

    public RxDnssdBindable(Context context) {
    }
}
