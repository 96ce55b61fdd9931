// Stand-in for Cling's WriteStatus (DIDL-Lite): whether a content directory object may be changed.
package org.teleal.cling.support.model;

public enum WriteStatus {
    WRITABLE, NOT_WRITABLE, UNKNOWN, MIXED
}
