package com.galsaza.service.online_service.discovery;

/**
 * The DNS-SD service the speakers announce themselves under.
 */
public class OnlineServiceConstants {
    /** Instance part of the browsed type. */
    public static final String SERVICE_NAME = "_speakerlink";
    /** Protocol and domain, as DNS-SD gives them. */
    public static final String REG_TYPE = "_tcp.local.";
    /** Splits REG_TYPE into protocol and domain. */
    public static final String REG_TYPE_SEPARATOR = "\\.";
}
