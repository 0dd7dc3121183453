/*
 * Attaches trading-side extensions to each tradable handed in: stocks get the shared default
 * price-and-position calculator, options get the shared normalized vega properties, and every
 * tradable's online position gets an amount fix looked up by its id. It also builds a range value
 * guard for a stock, bound to the guard manager singleton.
 */
package com.dorrovan.mmm.model;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.SimplePosition;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.util.TradableExtFactory;
import com.dorrovan.mmm.modules.basket.so.DefaultStockPriceAndPositionCalculator;
import com.dorrovan.mmm.utils.guards.GuardManager;
import com.dorrovan.mmm.utils.guards.value.StockRangeValueGuard;
import com.dorrovan.mmm.utils.vv.NormalizedVegaProperties;

public class TradableTradingExtFactory implements TradableExtFactory {

    @Override
    public void createTradableExt(Tradable tradable) {
        if (tradable.isStock()) {
            ((Stock) tradable).setAveragePriceAdapter(DefaultStockPriceAndPositionCalculator.defaultPriceAndPositionCalculator);

            // Only stocks on the TA or Safex exchanges get a money multiplier of 0.01; stocks on
            // other exchanges, and non-stocks, keep whatever multiplier they already have.
            if (tradable.getExchange() == Exchange.TA || tradable.getExchange() == Exchange.Safex) {
                tradable.setMoneyMultiplier(0.01f);
            }
        }

        SimplePosition onlinePosition = tradable.getPosition().getOnlinePosition();
        // Runs for every tradable, stock or not, and sets the registry's value for this id without
        // checking it.
        onlinePosition.setAmountFix(StaticPositionFixRegistry.getPositionFix(tradable.getId()));

        if (tradable.isOption()) {
            ((StockOption) tradable).setNormalizedVegaProperties(NormalizedVegaProperties.getInstance());
        }
    }

    @Override
    public StockRangeValueGuard createStockValueGuard(Stock stock) {
        return new StockRangeValueGuard(stock, GuardManager.getInstance());
    }
}
