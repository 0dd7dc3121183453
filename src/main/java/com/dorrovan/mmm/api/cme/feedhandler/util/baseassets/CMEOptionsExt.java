/*
 * Immutable pairing of an options symbol with its channel id, with the same shape as
 * CMEFuturesExt.
 */
package com.dorrovan.mmm.api.cme.feedhandler.util.baseassets;

public class CMEOptionsExt {
    final public String symbol;
    final public int channelId;

    public CMEOptionsExt(String symbol, int channelId) {
        this.symbol = symbol;
        this.channelId = channelId;
    }
}
