/*
 * Immutable Fixnetix extension of a tradable naming its level-1 exchange and, optionally, its
 * level-2 exchange.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.util;

import com.dalrolio.capital.model.entity.TradableExt;

public class FNXTradableExt implements TradableExt {
    public final FNXExchange level1Exchange;
    public final FNXExchange level2Exchange;

    /**
     * Leaves level2Exchange null.
     */
    public FNXTradableExt(final FNXExchange level1Exchange) {
        this(level1Exchange, null);
    }

    public FNXTradableExt(final FNXExchange level1Exchange, final FNXExchange level2Exchange) {
        this.level1Exchange = level1Exchange;
        this.level2Exchange = level2Exchange;
    }
}
