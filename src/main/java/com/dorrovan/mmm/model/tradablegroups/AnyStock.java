/*
 * A stock group that qualifies and is interested in any non-null tradable reporting itself as a
 * stock, with no further filter.
 */
package com.dorrovan.mmm.model.tradablegroups;

import com.dalrolio.capital.model.entity.Tradable;

public class AnyStock extends StockGroup {

    public AnyStock() {
    }

    @Override
    public boolean isQualified(Tradable tradable) {
        return (tradable != null && tradable.isStock());
    }

    @Override
    public boolean isInterested(Tradable tradable) {
        return (tradable != null && tradable.isStock());
    }
}
