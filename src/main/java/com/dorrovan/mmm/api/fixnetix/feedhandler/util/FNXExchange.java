/*
 * Pairs feed source IDs with exchanges and keeps a static map from srcID to constant, filled once
 * at class load. Both the level-1 and level-2 sources resolve to Eurex.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.util;

import com.dalrolio.capital.model.enums.Exchange;

import java.util.HashMap;
import java.util.Map;

public enum FNXExchange {
    Eurex_L1("EUR", Exchange.Eurex),
    Eurex_L2("EUR2", Exchange.Eurex),
    ;

    public final String srcID;
    public final Exchange exchange;
    /**
     * Looking up an unlisted srcID returns null from this map.
     */
    public static final Map<String, FNXExchange> exchangesBySrcId = new HashMap<String, FNXExchange>();

    FNXExchange(final String srcID, final Exchange exchange) {
        this.srcID = srcID;
        this.exchange = exchange;
    }

    static {
        for (FNXExchange exchange : values()) {
            exchangesBySrcId.put(exchange.srcID, exchange);
        }
    }
}
