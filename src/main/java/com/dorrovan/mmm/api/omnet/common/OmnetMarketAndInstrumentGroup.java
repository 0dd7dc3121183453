/*
 * Value key of country, market and instrument group; equals and hashCode both use all three
 * fields, so instances work as hash-map keys.
 */
package com.dorrovan.mmm.api.omnet.common;

public class OmnetMarketAndInstrumentGroup {
    public final int country;
    public final int market;
    public final int instrumentGroup;

    /**
     * Arguments come in market, instrumentGroup, country order, unlike the field declarations.
     */
    public OmnetMarketAndInstrumentGroup(int market, int instrumentGroup, int country) {
        this.market = market;
        this.instrumentGroup = instrumentGroup;
        this.country = country;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OmnetMarketAndInstrumentGroup that = (OmnetMarketAndInstrumentGroup) o;

        if (instrumentGroup != that.instrumentGroup) return false;
        if (market != that.market) return false;
        if (country != that.country) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Example: market 1, group 2, country 3 gives (1*31 + 2)*31 + 3 = 1026.
        int result = market;
        result = 31 * result + instrumentGroup;
        result = 31 * result + country;
        return result;
    }

    @Override
    public String toString() {
        return "OmnetMarketAndInstrumentGroup{" +
                "country=" + country +
                ", market=" + market +
                ", instrumentGroup=" + instrumentGroup +
                '}';
    }
}
