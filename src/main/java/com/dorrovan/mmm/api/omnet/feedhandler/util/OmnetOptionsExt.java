/*
 * Immutable holder for the symbol, market and commodity values that describe a base asset's
 * options.
 */
package com.dorrovan.mmm.api.omnet.feedhandler.util;

public class OmnetOptionsExt {

    public final String symbol;
    public final long market;
    public final long commodity;

    public OmnetOptionsExt(String symbol, long market, long commodity) {
        this.symbol = symbol;
        this.market = market;
        this.commodity = commodity;
    }
}
