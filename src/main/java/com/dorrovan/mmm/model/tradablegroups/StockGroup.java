/*
 * Base for stock groups; fixes the tradable type to stock for every subclass.
 */
package com.dorrovan.mmm.model.tradablegroups;

import com.dalrolio.capital.model.enums.TradableType;

public abstract class StockGroup extends TradableGroup {

    protected StockGroup() {
        super(TradableType.stock);
    }
}
