/*
 * Default no-op extension: createTradableExt leaves the tradable untouched and
 * createStockValueGuard returns null, so callers get no guard.
 */
package com.dalrolio.capital.util;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.guard.ValueGuard;

public class TradableWithoutExtFactory implements TradableExtFactory {

    @Override
    public void createTradableExt(Tradable tradable) {

    }

    @Override
    public ValueGuard<Stock> createStockValueGuard(Stock stock) {
        return null;
    }
}
