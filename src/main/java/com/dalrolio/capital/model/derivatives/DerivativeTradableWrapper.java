/*
 * Base for adapters that give different derivative tradables one price interface. The wrapped
 * Tradable is kept in a public final field, and subclasses supply the base asset, the implied bid
 * and ask, and same- or opposite-side prices for a BuySell.
 */
package com.dalrolio.capital.model.derivatives;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

/**
 * Common interface over derivative tradables, wrapping a Tradable
 * through an abstract layer.
 */
public abstract class DerivativeTradableWrapper {

    public final Tradable tradable;

    public DerivativeTradableWrapper(Tradable tradable) {
        this.tradable = tradable;
    }

    public abstract BaseAsset getBaseAsset();

    public abstract Float getBidWithImplied();

    public abstract Float getAskWithImplied();

    public abstract Float getOppositePriceWithImplied(BuySell action);

    public abstract Float getSamePriceWithImplied(BuySell action);
}
