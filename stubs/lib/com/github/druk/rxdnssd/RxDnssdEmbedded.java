// Stand-in for rxdnssd's RxDnssdEmbedded (the bundled DNS-SD daemon); see RxDnssdCommon.
package com.github.druk.rxdnssd;

public class RxDnssdEmbedded extends RxDnssdCommon {
}
