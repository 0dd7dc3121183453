/*
 * Immutable pairing of a futures symbol with its channel id; the symbol keys the decorator's map.
 */
package com.dorrovan.mmm.api.cme.feedhandler.util.baseassets;

public class CMEFuturesExt {
    final public String symbol;
    final public int channelId;

    public CMEFuturesExt(String symbol, int channelId) {
        this.symbol = symbol;
        this.channelId = channelId;
    }
}
