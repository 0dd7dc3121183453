/*
 * Extension hook that adds extra setup to a newly built Tradable and supplies a ValueGuard for a
 * Stock.
 */
package com.dalrolio.capital.util;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.guard.ValueGuard;

public interface TradableExtFactory {
    void createTradableExt( Tradable tradable);
    ValueGuard<Stock> createStockValueGuard(Stock stock);
}
