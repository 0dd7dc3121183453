/*
 * Base for order guards, holding the GWKeeper they report violations to; start, revert and
 * connected do nothing unless a subclass overrides them.
 */
package com.dorrovan.mmm.utils.guards;

import com.dorrovan.mmm.api.TheOnlyTradingConnection;

public abstract class Guard implements OrderGuard {
    protected final GWKeeper gwKeeper;

    protected Guard(GWKeeper gwKeeper) {
        this.gwKeeper = gwKeeper;
    }

    public void start() {    }
    public void revert() {}
    @Override
    public void connected(TheOnlyTradingConnection tradingConnection) {

    }

}
