/*
 * Adapts a Future to the DerivativeTradableWrapper price interface by forwarding each call to the
 * future.
 */
package com.dalrolio.capital.model.derivatives;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

/**
 * Wraps the Future class
 */
public class FutureWrapper extends DerivativeTradableWrapper {

    /**
     * Same object as the inherited tradable field, kept with its Future type so calls need no
     * cast.
     */
    public final Future future;

    public FutureWrapper(Future future) {
        super(future);
        this.future = future;
    }

    public BaseAsset getBaseAsset() {
        return future.getBaseAsset();
    }

    public Float getBidWithImplied() {
        return future.getBidWithImplied();
    }

    public Float getAskWithImplied() {
        return future.getAskWithImplied();
    }

    /**
     * Side-dependent prices go through the action's tw member with the future, both here and in
     * getSamePriceWithImplied.
     */
    public Float getOppositePriceWithImplied(BuySell action) {
        return action.tw.getOppositePriceWithImplied(future);
    }

    public Float getSamePriceWithImplied(BuySell action) {
        return action.tw.getSamePriceWithImplied(future);
    }
}
