package com.galsaza.model.source;

/**
 * The region the source list is built for. Setting it rebuilds the channel table's entries with
 * that region's rows.
 */
public class CountryConfig {

    public enum CountryCode {
        Country_error, Country_cn, Country_us, Country_europe, Country_other
    }

    private static CountryCode country = CountryCode.Country_error;

    public static void reset() {
        country = CountryCode.Country_error;
    }

    public static void setCountry(CountryCode code) {
        country = code;
        ChannelTable.getInstance().entriesForCountry(country);
    }
}
