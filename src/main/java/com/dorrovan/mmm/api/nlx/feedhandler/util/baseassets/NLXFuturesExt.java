/*
 * Holds the futures symbol used for an NLX base asset.
 */
package com.dorrovan.mmm.api.nlx.feedhandler.util.baseassets;

public class NLXFuturesExt {

    public final String symbol;

    public NLXFuturesExt(String futuresSymbol) {
        this.symbol = futuresSymbol;
    }

}
